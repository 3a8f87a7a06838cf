/*
 * Saves the recorded samples as CSV on the IO dispatcher, then resets the log export state to idle
 * and sets a localized saved-or-failed status message.
 */
package com.dradavia.coodiag.ui.screens.livedata

import android.content.Context
import com.dradavia.coodiag.R
import com.dradavia.coodiag.core.livedata.LiveDataChartSample
import com.dradavia.coodiag.core.livedata.LiveDataRecordingStore
import androidx.compose.runtime.MutableState

private suspend fun exportCsv(
    context: Context,
    samples: List<LiveDataChartSample>,
    isEnglish: Boolean,
    logState: MutableState<LiveExportState>,
    statusText: MutableState<String>
) {
    val saved = saveCsv(context, samples, isEnglish)
    // The recording is cleared even when saving failed, so the samples are lost after either
    // outcome.
    LiveDataRecordingStore.INSTANCE.clear()
    logState.value = LiveExportState.IDLE
    statusText.value = if (saved) {
        context.getString(R.string.live_data_log_saved)
    } else {
        context.getString(R.string.live_data_export_failed)
    }
}
