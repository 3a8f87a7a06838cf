package unnamed

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dradavia.coodiag.core.diagnosis.GenericObdDiagnosticResult
import com.dradavia.coodiag.ui.screens.report.prepareReportEffect
import com.dradavia.coodiag.ui.screens.report.reportSaveAction
import kotlinx.coroutines.CoroutineScope

/*
 * Merged click lambda class of ReportScreen's export row; the tag selects the body.
 * Tag 0: share the report as PDF; tag 1: save the report PDF to Downloads.
 * */
class ReportExportAction(
    private val diagnosis: GenericObdDiagnosticResult?,
    private val manufacturerLookupInProgress: Boolean,
    private val context: Context,
    private val scope: CoroutineScope,
    private val blockingWorkMessageState: MutableState<*>,
    private val tag: Int,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (tag) {
            0 -> prepareReportEffect(diagnosis, manufacturerLookupInProgress, context, scope, blockingWorkMessageState as MutableState<String?>)
            1 -> reportSaveAction(diagnosis, manufacturerLookupInProgress, context, scope, blockingWorkMessageState as MutableState<String?>)
            else -> throw IllegalStateException("No lambda body for tag $tag")
        }
    }
}
