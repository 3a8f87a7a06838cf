/*
 * Groups a frame DTC, its values and raw log lines, and defaults to unavailable with everything
 * empty.
 */
package com.dradavia.coodiag.core.obd

data class ObdFreezeFrameData(
    val available: Boolean = false,
    val frameDtc: String = "",
    val values: List<ObdFreezeFrameValue> = emptyList(),
    val rawLog: List<String> = emptyList()
)
