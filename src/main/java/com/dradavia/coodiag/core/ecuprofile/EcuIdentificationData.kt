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
     * Rebuilt on each read; empty fields still add separating spaces. selectedMotorcycle,
     * adapterName and transportName are left out.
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
     * The first three characters of the trimmed, uppercased VIN; a shorter VIN yields fewer
     * characters.
     */
    val vinWmi: String
        get() = vin.trim().uppercase().take(3)
}
