package unnamed

import com.dradavia.coodiag.ui.screens.report.ktmVinLookupSection

/*
 * Merged report list item class (scope, composer, changed); the tag selects the body.
 * Tag 0: the manufacturer lookup progress item.
 * */
class ProgressContent(private val tag: Int, private val isEnglish: Boolean) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        when (tag) {
            0 -> ktmVinLookupSection(isEnglish)
            else -> throw IllegalStateException("No lambda body for tag $tag")
        }
        return Unit
    }
}
