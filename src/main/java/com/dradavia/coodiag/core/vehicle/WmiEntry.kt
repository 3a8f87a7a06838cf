/*
 * Pairs a WMI code with its manufacturer and an optional brand hint that defaults to empty.
 */
package com.dradavia.coodiag.core.vehicle

data class WmiEntry(
    val wmi: String,
    val manufacturer: String,
    val brandHint: String = "",
)
