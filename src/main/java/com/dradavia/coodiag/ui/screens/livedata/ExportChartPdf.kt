/*
 * Saves the recorded chart samples as a PDF on the IO dispatcher, then resets the chart export
 * state to idle and sets a localized saved-or-failed status message.
 */
package com.dradavia.coodiag.ui.screens.livedata

import android.content.Context
import com.dradavia.coodiag.R
import com.dradavia.coodiag.core.livedata.LiveDataChartSample
import com.dradavia.coodiag.core.livedata.LiveDataRecordingStore
import androidx.compose.runtime.MutableState

private suspend fun exportChartPdf(
    context: Context,
    samples: List<LiveDataChartSample>,
    isEnglish: Boolean,
    chartState: MutableState<LiveExportState>,
    statusText: MutableState<String>
) {
    val saved = saveChartPdf(context, samples, isEnglish)
    // The recording is cleared even when saving failed, so the samples are lost after either
    // outcome.
    LiveDataRecordingStore.INSTANCE.clear()
    chartState.value = LiveExportState.IDLE
    statusText.value = if (saved) {
        context.getString(R.string.live_data_chart_saved)
    } else {
        context.getString(R.string.live_data_export_failed)
    }
}
