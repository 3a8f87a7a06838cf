// Stand-in for the hidden-name Compose runtime effect helpers (EffectsKt, SnapshotStateKt.mutableStateOf,
// rememberSaveable, produceState's scope and launch lambda), called with a composer by hand.
package unnamed

import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/** The scope of createCompositionCoroutineScope: cancelled when the composition forgets it. */
private class CompositionCoroutineScope : CoroutineScope, RememberObserver {
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main
    override fun onRemembered() {}
    override fun onForgotten() = cancel()
}

/** EffectsKt: DisposableEffect, LaunchedEffect (blocks are suspend CoroutineScope.() -> Unit lambdas) and rememberCoroutineScope's scope. */
object g00 {
    @JvmStatic fun f(key1: Any?, effect: (DisposableEffectScope) -> DisposableEffectResult, composer: Composer) = DisposableEffect(key1, effect)

    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun h(composer: Composer, block: Any, key1: Any?) = LaunchedEffect(key1, block = block as suspend CoroutineScope.() -> Unit)

    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun i(keys: Array<Any?>, block: Any, composer: Composer) = LaunchedEffect(*keys, block = block as suspend CoroutineScope.() -> Unit)

    @JvmStatic fun s(composer: Composer): CoroutineScope = CompositionCoroutineScope()
}

/** SnapshotStateKt.mutableStateOf. */
object j60 {
    @JvmStatic fun <T> r(value: T): MutableState<T> = mutableStateOf(value)
}

/** RememberSaveableKt.rememberSaveable(inputs, init): remembered while the inputs stay the same (no saved-state registry here). */
object u70 {
    @JvmStatic fun t(inputs: Array<Any?>, init: () -> Any?, composer: Composer): Any? = remember(*inputs, calculation = init)
}

/** ProduceStateScope: the receiver of a produceState producer. */
interface kk0 : CoroutineScope

/** ProduceStateScopeImpl: publishes the produced value into the state. */
class lk0 internal constructor(private val state: MutableState<*>, override val coroutineContext: CoroutineContext) : kk0 {
    @Suppress("UNCHECKED_CAST")
    fun setValue(value: Any?) {
        (state as MutableState<Any?>).value = value
    }
}

/** produceState's launch lambda: runs the producer with the state as its scope (tag 10). */
class g(private val producer: Any, private val state: MutableState<*>, continuation: Continuation<*>?, tag: Int) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        val body = producer as suspend kk0.() -> Unit
        lk0(state, scope.coroutineContext).body()
    }
}
