package com.dradavia.coodiag.core.ecuprofile.profiles.m4c

/**
 * E.g. "P0301A" yields "P0301"; "X1234" or "P01" is returned unchanged.
 */
data class M4cOemDtcEntry(
    val udsDtc: String,
    val displayCode: String,
    val text: String,
    val level: Int,
) {

    /** First five characters of the display code when it starts with a P/C/B/U system letter. */
    val obdCode: String
        get() = if (displayCode.length >= 5 && displayCode.first() in setOf('P', 'C', 'B', 'U'))
            displayCode.take(5)
        else
            displayCode

}
