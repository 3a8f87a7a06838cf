// Stand-in for produceState's hidden-name launch lambda, called by hand with the producer and its state.
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.ProduceStateScopeImpl
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Runs the producer with the state as its scope (tag 10). */
class ProduceStateLaunch(private val producer: Any, private val state: MutableState<*>, continuation: Continuation<*>?, tag: Int) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        val body = producer as suspend ProduceStateScope.() -> Unit
        ProduceStateScopeImpl(state, scope.coroutineContext).body()
    }
}
