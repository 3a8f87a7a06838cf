/*
 * Builds the report data, renders it to a PDF and saves it to Downloads, logging each stage to the
 * session event log. The three steps run on the IO dispatcher, the logged outcome depends only on
 * whether a URI came back, and the overlay message is cleared at the end.
 */
package com.dradavia.coodiag.ui.screens.report

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dradavia.coodiag.R
import com.dradavia.coodiag.core.report.PdfReportGenerator
import com.dradavia.coodiag.core.report.ReportDataBuilder
import com.dradavia.coodiag.core.report.ReportFileManager
import com.dradavia.coodiag.core.session.DiagnosticSessionStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ReportPdfSaveAction {
    suspend fun run(
        context: Context,
        workOverlayMessage: MutableState<String?>
    ) {
        DiagnosticSessionStore.addEvent(context.getString(R.string.report_save_selected))

        val savedUri = withContext(Dispatchers.IO) {
            val reportData = ReportDataBuilder.INSTANCE.build()

            val generatedFile = PdfReportGenerator.generate(
                context = context,
                data = reportData
            )

            ReportFileManager.INSTANCE.savePdfToDownloads(
                context,
                generatedFile
            )
        }

        // A null URI is the only failure signal checked here.
        if (savedUri != null) {
            DiagnosticSessionStore.addEvent(context.getString(R.string.report_saved_downloads))
        } else {
            DiagnosticSessionStore.addEvent(context.getString(R.string.report_save_failed))
        }

        workOverlayMessage.value = null
    }
}
