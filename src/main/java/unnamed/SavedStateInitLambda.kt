package unnamed

import com.dradavia.coodiag.ui.screens.report.newFlagState
import com.dradavia.coodiag.ui.screens.report.newSessionFlagState

/*
 * Merged no-argument lambda class of ReportScreen (rememberSaveable initialisers); the tag selects the body.
 * Tag 24: the raw log's expanded flag; tag 25: the session log's expanded flag.
 * */
class SavedStateInitLambda(private val tag: Int) : () -> Any? {
    override fun invoke(): Any? = when (tag) {
        24 -> newFlagState()
        25 -> newSessionFlagState()
        else -> throw IllegalStateException("No lambda body for tag $tag")
    }
}
