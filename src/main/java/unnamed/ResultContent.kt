package unnamed

import com.dradavia.coodiag.core.diagnosis.GenericObdDiagnosticResult
import com.dradavia.coodiag.ui.screens.report.monitorStatusBlock

/*
 * Merged report list item class (scope, composer, changed) that holds a diagnosis result; the tag selects the body.
 * Tag 2: the monitor status item.
 * */
class ResultContent(private val tag: Int, private val result: GenericObdDiagnosticResult) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        when (tag) {
            2 -> monitorStatusBlock(result)
            else -> throw IllegalStateException("No lambda body for tag $tag")
        }
        return Unit
    }
}
