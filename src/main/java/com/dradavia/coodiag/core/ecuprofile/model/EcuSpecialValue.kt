package com.dradavia.coodiag.core.ecuprofile.model

/**
 * In displayValue, value "12.5" with unit "V" gives "12.5 V", and a blank unit gives just "12.5".
 */
data class EcuSpecialValue(
    val key: String,
    val nameEn: String,
    val nameDe: String,
    val value: String,
    val unit: String = "",
    val rawResponse: String = "",
    val source: String = "",
    val group: String = "",
    val report: Boolean = true,
) {
    /** Value and unit joined by a space, skipping blank parts. */
    val displayValue: String get() =
        listOf(value, unit).filter { !it.isBlank() }.joinToString(" ")
}
