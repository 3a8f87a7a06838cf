/*
 * Records whether one named monitor is supported and whether it is complete.
 */
package com.dradavia.coodiag.core.obd

data class ObdMonitorItem(
    val name: String,
    val supported: Boolean,
    val complete: Boolean
)
