/*
 * Holds monitor status; the defaults mean unavailable, MIL off, zero DTCs, empty raw response and
 * no monitors.
 */
package com.dradavia.coodiag.core.obd

data class ObdMonitorStatus(
    val available: Boolean = false,
    val milOn: Boolean = false,
    val dtcCount: Int = 0,
    val ignitionType: String = "",
    val rawResponse: String = "",
    val monitors: List<ObdMonitorItem> = emptyList()
)
