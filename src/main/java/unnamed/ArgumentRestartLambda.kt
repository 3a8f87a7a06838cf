package unnamed

import com.dradavia.coodiag.ui.screens.report.ReportScreen

/*
 * Merged restart lambda class, stored in ScopeUpdate.block; the tag selects the body.
 * Tag 2: ReportScreen's restart.
 * */
class ArgumentRestartLambda(private val reportScreenArg: Function0<*>, private val changed: Int, private val tag: Int) : (Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, flags: Int) {
        when (tag) {
            2 -> ReportScreen(reportScreenArg as () -> Unit, composer, RecomposeFlags.updateChangedFlags(changed or 1))
            else -> throw IllegalStateException("No lambda body for tag $tag")
        }
    }
}
