/*
 * Compose dispose callback that acts only when KWP live-data logging was enabled: it writes a
 * finish event to the raw diagnostic log and then uploads the current log tagged LIVE_DATA.
 */
package com.dradavia.coodiag.ui.screens.livedata

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import com.dradavia.coodiag.core.logging.DiagnosticRawLogger
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import com.dradavia.coodiag.core.upload.QdtDiagnosticLogUploader

internal class KwpLogDisposer(
    private val kwpLiveDataLogging: Boolean,
    private val context: Context
) : DisposableEffectResult {
    override fun dispose() {
        if (kwpLiveDataLogging) {
            DiagnosticRawLogger.logEvent("LIVE_DATA_DIAGNOSIS_FINISHED", "Read-only KWP/Keihin LiveData test finished")
            // The connection session id is read when dispose runs, not when the effect started.
            QdtDiagnosticLogUploader.uploadCurrentLog(context, "LIVE_DATA", ObdRuntimeSession.INSTANCE.connectionSessionId.toString())
        }
    }
}
