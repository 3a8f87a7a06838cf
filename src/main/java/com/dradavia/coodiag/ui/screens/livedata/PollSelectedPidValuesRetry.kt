package com.dradavia.coodiag.ui.screens.livedata

import com.dradavia.coodiag.core.livedata.GenericLiveDataManager

/**
 * Performs the same single-PID read as pollSelectedPidValues, returning the manager's result
 * unchanged.
 */
internal suspend fun pollSelectedPidValuesRetry(manager: GenericLiveDataManager, pidToPoll: String) =
    manager.readSelectedLiveData(setOf(pidToPoll))
