package unnamed

import com.dradavia.coodiag.ui.screens.report.runAction

/*
 * Merged click lambda class that holds a callback; the tag selects the body.
 * Tag 12: ReportScreen's back action.
 * */
class ci(private val callback: Function0<*>, private val tag: Int) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (tag) {
            12 -> runAction(callback as () -> Unit)
            else -> throw IllegalStateException("No lambda body for tag $tag")
        }
    }
}
