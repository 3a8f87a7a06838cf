/*
 * Runs the export manager's CSV save on the IO dispatcher so the caller's thread is not blocked,
 * and hands its Boolean success result straight back to the suspended caller.
 */
package com.dradavia.coodiag.ui.screens.livedata

import android.content.Context
import com.dradavia.coodiag.core.livedata.LiveDataChartSample
import com.dradavia.coodiag.core.livedata.LiveDataExportManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveCsv(
    context: Context,
    samples: List<LiveDataChartSample>,
    isEnglish: Boolean
): Boolean = withContext(Dispatchers.IO) {
    LiveDataExportManager.INSTANCE.saveCsvToDownloads(context, samples, isEnglish)
}
