package com.dradavia.coodiag.ui.screens.livedata

import com.dradavia.coodiag.core.livedata.GenericLiveDataManager

/**
 * Suspends while reading live data for just the one given PID, passed as a single-element set.
 */
internal suspend fun pollSelectedPidValues(manager: GenericLiveDataManager, pidToPoll: String) =
    manager.readSelectedLiveData(setOf(pidToPoll))
