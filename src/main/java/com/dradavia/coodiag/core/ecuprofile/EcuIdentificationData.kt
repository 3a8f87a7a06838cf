/*
 * Gathers what was read while identifying an ECU: the VIN, the chosen motorcycle, the identifier
 * lists, supported info types and PIDs, raw responses, and the adapter and transport names. Every
 * field defaults to empty. The mask constructor maps bits 0 to 10 onto the eleven parameters in
 * declaration order. Both computed properties are rebuilt on each read, with nothing cached.
 */
package com.dradavia.coodiag.core.ecuprofile

data class EcuIdentificationData(
    val vin: String = "",
    val selectedMotorcycle: String = "",
    val calibrationIds: List<String> = emptyList(),
    val cvns: List<String> = emptyList(),
    val softwareIds: List<String> = emptyList(),
    val ecuNames: List<String> = emptyList(),
    val supportedInfoTypes: List<String> = emptyList(),
    val supportedPids: Set<String> = emptySet(),
    val rawResponses: List<String> = emptyList(),
    val adapterName: String = "",
    val transportName: String = ""
) {
    /**
     * The JVM form of the default-arguments constructor, as the Java code calls it: a set bit n of
     * [mask] gives parameter n its default, as Kotlin's own synthetic constructor does.
     */
    constructor(
        vin: String?, selectedMotorcycle: String?, calibrationIds: List<String>?, cvns: List<String>?,
        softwareIds: List<String>?, ecuNames: List<String>?, supportedInfoTypes: List<String>?,
        supportedPids: Set<String>?, rawResponses: List<String>?, adapterName: String?, transportName: String?,
        mask: Int, marker: Nothing?
    ) : this(
        if (mask and (1 shl 0) != 0) "" else vin!!, if (mask and (1 shl 1) != 0) "" else selectedMotorcycle!!,
        if (mask and (1 shl 2) != 0) emptyList() else calibrationIds!!, if (mask and (1 shl 3) != 0) emptyList() else cvns!!,
        if (mask and (1 shl 4) != 0) emptyList() else softwareIds!!, if (mask and (1 shl 5) != 0) emptyList() else ecuNames!!,
        if (mask and (1 shl 6) != 0) emptyList() else supportedInfoTypes!!,
        if (mask and (1 shl 7) != 0) emptySet() else supportedPids!!, if (mask and (1 shl 8) != 0) emptyList() else rawResponses!!,
        if (mask and (1 shl 9) != 0) "" else adapterName!!, if (mask and (1 shl 10) != 0) "" else transportName!!
    )

    /**
     * Joins the VIN and each collection with single spaces, then uppercases the result.
     * selectedMotorcycle, adapterName and transportName are left out. Empty collections still add
     * a segment, so separators pile up: a VIN of "abc" with everything else empty gives "ABC"
     * followed by seven spaces. PIDs appear in the set's iteration order.
     */
    val normalizedSearchText: String
        get() = listOf(
            vin,
            calibrationIds.joinToString(" "),
            cvns.joinToString(" "),
            softwareIds.joinToString(" "),
            ecuNames.joinToString(" "),
            supportedInfoTypes.joinToString(" "),
            supportedPids.joinToString(" "),
            rawResponses.joinToString(" ")
        ).joinToString(" ").uppercase()

    /**
     * Trims and uppercases before taking up to three characters, so " ab1xyz" gives "AB1". A VIN
     * shorter than three characters gives fewer, and an empty one gives an empty string.
     */
    val vinWmi: String
        get() = vin.trim().uppercase().take(3)
}
