/*
 * Chains a name tiebreak after another comparator: a nonzero result from the previous comparator
 * wins, and only ties fall through to comparing localizedPidName for the chosen language.
 */
package com.dradavia.coodiag.ui.screens.livedata

import com.dradavia.coodiag.core.livedata.LiveDataPid

private class LocalizedNameComparator(
    private val previous: Comparator<LiveDataPid>,
    private val isEnglish: Boolean
) : Comparator<LiveDataPid> {
    override fun compare(a: LiveDataPid, b: LiveDataPid): Int {
        previous.compare(a, b).takeIf { it != 0 }?.let { return it }
        return compareValues(localizedPidName(a, isEnglish), localizedPidName(b, isEnglish))
    }
}
