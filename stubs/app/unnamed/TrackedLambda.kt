// Stand-in for androidx.compose.runtime.internal.ComposableLambda / ComposableLambdaImpl: a composable
// lambda held under its key; invoked with (composer, changed) or (scope, composer, changed), it hands on to its block.
package unnamed

/** ComposableLambda: callable as Function2 (composer, changed) and Function3 (scope, composer, changed). */
interface ComposableLambda : Function2<Any?, Any?, Any?>, Function3<Any?, Any?, Any?, Any?>

/** ComposableLambdaImpl(key, block, tracked). */
class TrackedLambda(val key: Int, private val block: Any, val tracked: Boolean) : ComposableLambda {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Any?, changed: Any?): Any? = (Function2::class.java as Class<Function2<Any?, Any?, Any?>>).cast(block).invoke(composer, changed)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? =
        (Function3::class.java as Class<Function3<Any?, Any?, Any?, Any?>>).cast(block).invoke(scope, composer, changed)
}
