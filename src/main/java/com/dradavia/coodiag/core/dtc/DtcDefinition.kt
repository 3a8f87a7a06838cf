package com.dradavia.coodiag.core.dtc

/**
 * Only code and English name are required; other languages' names, descriptions and repair hints
 * default to empty strings.
 */
data class DtcDefinition(
    val code: String,
    val nameEn: String,
    val nameDe: String = "",
    val nameFr: String = "",
    val nameEs: String = "",
    val nameIt: String = "",
    val descriptionEn: String = "",
    val descriptionDe: String = "",
    val descriptionFr: String = "",
    val descriptionEs: String = "",
    val descriptionIt: String = "",
    val repairHintEn: String = "",
    val repairHintDe: String = "",
    val repairHintFr: String = "",
    val repairHintEs: String = "",
    val repairHintIt: String = ""
)
