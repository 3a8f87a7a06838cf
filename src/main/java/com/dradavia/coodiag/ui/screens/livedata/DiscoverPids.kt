/*
 * Suspends while the manager runs its supported-PID discovery, returning the manager's result
 * unchanged.
 */
package com.dradavia.coodiag.ui.screens.livedata

import com.dradavia.coodiag.core.livedata.GenericLiveDataManager

internal suspend fun discoverPids(manager: GenericLiveDataManager) =
    manager.discoverSupportedPids()
