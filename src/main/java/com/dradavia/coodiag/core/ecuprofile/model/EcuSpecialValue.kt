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
    /**
     * The JVM form of the default-arguments constructor, as the Java code calls it: a set bit n of
     * [mask] gives parameter n its default, as Kotlin's own synthetic constructor does.
     */
    constructor(
        key: String, nameEn: String, nameDe: String, value: String, unit: String?, rawResponse: String?,
        source: String?, group: String?, report: Boolean, mask: Int, marker: Nothing?
    ) : this(
        key, nameEn, nameDe, value, if (mask and (1 shl 4) != 0) "" else unit!!,
        if (mask and (1 shl 5) != 0) "" else rawResponse!!, if (mask and (1 shl 6) != 0) "" else source!!,
        if (mask and (1 shl 7) != 0) "" else group!!, if (mask and (1 shl 8) != 0) true else report
    )

    /** Takes the other names the readers use for the fields above; flags without a field are not kept. */
    constructor(
        key: String? = null, nameEn: String? = null, nameDe: String? = null, value: String? = null,
        rawResponse: String? = null, source: String? = null, group: String? = null,
        id: String? = null, name: String? = null, englishName: String? = null, labelEn: String? = null,
        germanName: String? = null, labelDe: String? = null, shownResult: String? = null,
        rawAnswer: String? = null, rawData: String? = null, rawValue: String? = null, rawMessages: String? = null,
        dataSource: String? = null, requestCode: String? = null, commandName: String? = null,
        command: String? = null, commandUsed: String? = null, pid: String? = null,
        moduleName: String? = null, ecuName: String? = null, address: String? = null, category: String? = null,
        profileName: String? = null, groupEn: String? = null, sourceLabel: String? = null, confidence: String? = null,
        supported: Boolean = true, isPlausible: Boolean = true, positiveResponseLikely: Boolean = true,
        isHealthSummary: Boolean = false,
    ) : this(
        key ?: id ?: "",
        nameEn ?: name ?: englishName ?: labelEn ?: "",
        nameDe ?: germanName ?: labelDe ?: "",
        value ?: shownResult ?: "",
        rawResponse = rawResponse ?: rawAnswer ?: rawData ?: rawValue ?: rawMessages ?: "",
        source = source ?: dataSource ?: requestCode ?: commandName ?: command ?: commandUsed ?: pid ?: "",
        group = group ?: moduleName ?: ecuName ?: address ?: category ?: profileName ?: groupEn ?: sourceLabel ?: confidence ?: "",
    )

    /** Value and unit joined by a space, skipping blank parts. */
    val displayValue: String get() =
        listOf(value, unit).filter { !it.isBlank() }.joinToString(" ")
}
