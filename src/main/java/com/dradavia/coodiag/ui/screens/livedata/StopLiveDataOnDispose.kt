/*
 * Compose dispose callback that marks live data as no longer running in the shared runtime
 * session.
 */
package com.dradavia.coodiag.ui.screens.livedata

import androidx.compose.runtime.DisposableEffectResult
import com.dradavia.coodiag.core.session.ObdRuntimeSession

private object StopLiveDataOnDispose : DisposableEffectResult {
    override fun dispose() {
        ObdRuntimeSession.INSTANCE.setLiveDataRunning(false)
    }
}
