// Stand-in for the androidx.compose.runtime API that the source-shaped screens call (remember, state,
// effects, locals), running on the stand-in composer in unnamed/ComposerImpl.kt.
package androidx.compose.runtime

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import unnamed.Composer
import unnamed.ComposerCompanion
import unnamed.ComposerImpl
import unnamed.Recomposer

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.TYPE, AnnotationTarget.TYPE_PARAMETER, AnnotationTarget.PROPERTY_GETTER)
annotation class Composable

@Retention(AnnotationRetention.BINARY)
annotation class Stable

@Retention(AnnotationRetention.BINARY)
annotation class Immutable

interface RememberObserver {
    fun onRemembered()
    fun onForgotten()
    /**
     * onAbandoned has an empty default here, whereas Compose's interface leaves it to the
     * implementer.
     */
    fun onAbandoned() {}
}

interface State<out T> {
    val value: T
}

interface MutableState<T> : State<T> {
    override var value: T
    operator fun component1(): T
    operator fun component2(): (T) -> Unit
}

private class SnapshotMutableState<T>(initial: T) : MutableState<T> {
    @Volatile private var current: T = initial
    override var value: T
        get() = current
        set(v) {
            if (current != v) {
                current = v
                Recomposer.invalidate()
            }
        }
    override fun component1(): T = value
    override fun component2(): (T) -> Unit = { value = it }
}

fun <T> mutableStateOf(value: T): MutableState<T> = SnapshotMutableState(value)

operator fun <T> State<T>.getValue(thisObj: Any?, property: KProperty<*>): T = value

operator fun <T> MutableState<T>.setValue(thisObj: Any?, property: KProperty<*>, value: T) {
    this.value = value
}

/** A CompositionLocal: [current] is the value provided around the caller, else the default. */
open class CompositionLocal<T> internal constructor(private val defaultFactory: (ComposerImpl) -> T) {
    internal fun defaultValue(composer: ComposerImpl): T = defaultFactory(composer)
    val current: T get() = ComposerImpl.requireCurrent().consume(this)
}

/**
 * Both factories build the same kind of local here, whereas in Compose only compositionLocalOf
 * tracks its readers so that a change recomposes just them.
 */
fun <T> staticCompositionLocalOf(defaultFactory: () -> T): CompositionLocal<T> = CompositionLocal { defaultFactory() }

fun <T> compositionLocalOf(defaultFactory: () -> T): CompositionLocal<T> = CompositionLocal { defaultFactory() }

private inline fun <T> rememberKeyed(keys: Array<out Any?>, calculation: () -> T): T {
    val composer = ComposerImpl.requireCurrent()
    composer.startGroup(ComposerImpl.callSite())
    var changed = false
    for (key in keys) changed = composer.changed(key) or changed
    var value = composer.rememberedValue()
    if (changed || value === ComposerCompanion.EMPTY) {
        value = calculation()
        composer.updateRememberedValue(value)
    }
    composer.endGroup()
    @Suppress("UNCHECKED_CAST")
    return value as T
}

fun <T> remember(calculation: () -> T): T = rememberKeyed(emptyArray(), calculation)
fun <T> remember(key1: Any?, calculation: () -> T): T = rememberKeyed(arrayOf(key1), calculation)
fun <T> remember(key1: Any?, key2: Any?, calculation: () -> T): T = rememberKeyed(arrayOf(key1, key2), calculation)
fun <T> remember(key1: Any?, key2: Any?, key3: Any?, calculation: () -> T): T = rememberKeyed(arrayOf(key1, key2, key3), calculation)
fun <T> remember(vararg keys: Any?, calculation: () -> T): T = rememberKeyed(keys, calculation)

/** Runs [content] in a group keyed by [keys], so that what it remembers moves with the keys. */
fun <T> key(vararg keys: Any?, content: () -> T): T {
    val composer = ComposerImpl.requireCurrent()
    composer.startGroup(listOf(ComposerImpl.callSite()) + keys.toList())
    try { return content() } finally { composer.endGroup() }
}

private fun mainScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

private class LaunchedEffectImpl(private val block: suspend CoroutineScope.() -> Unit) : RememberObserver {
    private var job: Job? = null
    private val scope = mainScope()
    // Each effect runs in its own SupervisorJob on Dispatchers.Main, not in the composition's
    // coroutine context as in Compose, and forgetting it cancels that whole scope.
    override fun onRemembered() { job = scope.launch(block = block) }
    override fun onForgotten() { scope.cancel() }
}

fun LaunchedEffect(vararg keys: Any?, block: suspend CoroutineScope.() -> Unit) {
    rememberKeyed(keys) { LaunchedEffectImpl(block) }
}

fun LaunchedEffect(key1: Any?, block: suspend CoroutineScope.() -> Unit) {
    rememberKeyed(arrayOf(key1)) { LaunchedEffectImpl(block) }
}

fun LaunchedEffect(key1: Any?, key2: Any?, block: suspend CoroutineScope.() -> Unit) {
    rememberKeyed(arrayOf(key1, key2)) { LaunchedEffectImpl(block) }
}

interface DisposableEffectResult {
    fun dispose()
}

class DisposableEffectScope {
    inline fun onDispose(crossinline onDisposeEffect: () -> Unit): DisposableEffectResult =
        object : DisposableEffectResult {
            override fun dispose() { onDisposeEffect() }
        }
}

private class DisposableEffectImpl(private val effect: DisposableEffectScope.() -> DisposableEffectResult) : RememberObserver {
    private var result: DisposableEffectResult? = null
    override fun onRemembered() { result = DisposableEffectScope().effect() }
    override fun onForgotten() { result?.dispose(); result = null }
}

fun DisposableEffect(key1: Any?, effect: DisposableEffectScope.() -> DisposableEffectResult) {
    rememberKeyed(arrayOf(key1)) { DisposableEffectImpl(effect) }
}

fun DisposableEffect(key1: Any?, key2: Any?, effect: DisposableEffectScope.() -> DisposableEffectResult) {
    rememberKeyed(arrayOf(key1, key2)) { DisposableEffectImpl(effect) }
}

/** The scope of rememberCoroutineScope, also remembered by hand by composer-passing callers: cancelled when the composition forgets it. */
private class CompositionCoroutineScope(context: CoroutineContext) : CoroutineScope, RememberObserver {
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main + context
    override fun onRemembered() {}
    override fun onForgotten() = cancel()
}

fun createCompositionCoroutineScope(coroutineContext: CoroutineContext, composer: Composer): CoroutineScope =
    CompositionCoroutineScope(coroutineContext)

fun rememberCoroutineScope(): CoroutineScope = rememberKeyed(emptyArray()) { CompositionCoroutineScope(EmptyCoroutineContext) }

/** The receiver of a produceState producer. */
interface ProduceStateScope : CoroutineScope

/** Publishes the produced value into the state. */
class ProduceStateScopeImpl internal constructor(private val state: MutableState<*>, override val coroutineContext: CoroutineContext) : ProduceStateScope {
    /**
     * The producer publishes through setValue here, whereas in Compose the scope is itself the
     * MutableState, with a value property and awaitDispose.
     */
    @Suppress("UNCHECKED_CAST")
    fun setValue(value: Any?) {
        (state as MutableState<Any?>).value = value
    }
}
