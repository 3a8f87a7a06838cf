/*
 * Orders PIDs by a fixed rank table matched case-insensitively. For example, "0c" ranks 0 and "0B"
 * ranks 3, while every unlisted code gets 100, and equal ranks compare as zero.
 */
package com.dradavia.coodiag.ui.screens.livedata

import com.dradavia.coodiag.core.livedata.LiveDataPid
import java.util.Locale

private class PidRankComparator : Comparator<LiveDataPid> {
    override fun compare(a: LiveDataPid, b: LiveDataPid): Int =
        compareValues(a.pid.pidRank(), b.pid.pidRank())

    // Preferred display order for well-known PIDs; all others sort after them.
    private fun String.pidRank(): Int = when (uppercase(Locale.US)) {
        "0101", "0C" -> 0
        "0401", "05" -> 1
        "010A", "11" -> 2
        "0404", "0B" -> 3
        "0106", "42" -> 4
        else -> 100
    }
}
