/*
 * Builds the report data, renders it to a PDF and hands the file to the share flow, logging
 * progress to the session event log. Data building and rendering run on the IO dispatcher, while
 * sharing runs back on the caller's context.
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

internal class ReportPdfShareAction {
    suspend fun run(
        context: Context,
        workOverlayMessage: MutableState<String?>
    ) {
        DiagnosticSessionStore.addEvent(context.getString(R.string.report_share_selected))

        val generatedFile = withContext(Dispatchers.IO) {
            val reportData = ReportDataBuilder.INSTANCE.build()
            PdfReportGenerator.generate(
                context = context,
                data = reportData
            )
        }

        DiagnosticSessionStore.addEvent(context.getString(R.string.report_share_pdf_created))
        // The overlay is cleared before sharePdf is called rather than after it returns.
        workOverlayMessage.value = null

        ReportFileManager.INSTANCE.sharePdf(
            context,
            generatedFile
        )
    }
}
