/*
 * Holds one diagnostic trouble code with its name, description and repair hint in English, German,
 * French, Spanish and Italian. Only code and nameEn are required, and every other text defaults to
 * an empty string. Both secondary constructors end in the primary one, so each instance carries
 * the same sixteen non-null strings however it was built.
 */
package com.dradavia.coodiag.core.dtc

/**
 * Equality, hashing and copy cover all sixteen strings, so two definitions with the same code but
 * different text are not equal. In the mask constructor, bits 0 and 1 are never read, so code and
 * nameEn are always taken as passed. A clear bit with a null argument throws at its !!: with mask
 * = 1 shl 3, nameFr becomes "" whatever is passed, but a null nameDe throws. The eight-argument
 * constructor leaves the French, Spanish and Italian descriptions and every repair hint at "".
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
) {
    /**
     * The JVM form of the default-arguments constructor, as the Java catalogues call it: a set bit n of
     * [mask] gives parameter n its default, as Kotlin's own synthetic constructor does.
     */
    constructor(
        code: String, nameEn: String, nameDe: String?, nameFr: String?, nameEs: String?, nameIt: String?,
        descriptionEn: String?, descriptionDe: String?, descriptionFr: String?, descriptionEs: String?, descriptionIt: String?,
        repairHintEn: String?, repairHintDe: String?, repairHintFr: String?, repairHintEs: String?, repairHintIt: String?,
        mask: Int, marker: Nothing?
    ) : this(
        code, nameEn, if (mask and (1 shl 2) != 0) "" else nameDe!!, if (mask and (1 shl 3) != 0) "" else nameFr!!,
        if (mask and (1 shl 4) != 0) "" else nameEs!!, if (mask and (1 shl 5) != 0) "" else nameIt!!,
        if (mask and (1 shl 6) != 0) "" else descriptionEn!!, if (mask and (1 shl 7) != 0) "" else descriptionDe!!,
        if (mask and (1 shl 8) != 0) "" else descriptionFr!!, if (mask and (1 shl 9) != 0) "" else descriptionEs!!,
        if (mask and (1 shl 10) != 0) "" else descriptionIt!!, if (mask and (1 shl 11) != 0) "" else repairHintEn!!,
        if (mask and (1 shl 12) != 0) "" else repairHintDe!!, if (mask and (1 shl 13) != 0) "" else repairHintFr!!,
        if (mask and (1 shl 14) != 0) "" else repairHintEs!!, if (mask and (1 shl 15) != 0) "" else repairHintIt!!
    )

    /** The eight-argument form the MIU4 catalogue calls; its null names take their default. */
    constructor(
        code: String, nameEn: String, nameDe: String, nameFr: String?, nameEs: String?, nameIt: String?,
        descriptionEn: String, descriptionDe: String
    ) : this(code, nameEn, nameDe, nameFr ?: "", nameEs ?: "", nameIt ?: "", descriptionEn, descriptionDe)
}
