/*
 * Holds one PID reading as text, with English and German names; the unit and raw response default
 * to empty.
 */
package com.dradavia.coodiag.core.obd

data class ObdFreezeFrameValue(
    val pid: String,
    val nameEn: String,
    val nameDe: String,
    val value: String,
    val unit: String = "",
    val rawResponse: String = ""
)
