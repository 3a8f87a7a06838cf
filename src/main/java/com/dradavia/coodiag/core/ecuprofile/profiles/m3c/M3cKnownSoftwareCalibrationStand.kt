/*
 * Describes one known software and calibration stand for a variant and vehicle candidate, where
 * every descriptive field defaults to empty text, and derives searchable identification markers
 * from those fields.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m3c

data class M3cKnownSoftwareCalibrationStand(
    val variantId: String,
    val vehicleCandidate: String,
    val vinIfKnown: String = "",
    val mode09Calid: String = "",
    val mode09Cvn: String = "",
    val swFamily: String = "",
    val calibrationBlock: String = "",
    val kmCalibration: String = "",
    val hardware: String = "",
    val partMarker: String = "",
    val applicationSupplierMarker: String = "",
    val bootApplicationId: String = "",
    val programmingDatasetMarkers: String = "",
    val confidence: String = "",
    val notes: String = "",
) {
    /**
     * Splits the marker fields on slash, semicolon or comma, trims each piece, drops pieces
     * shorter than three characters so empty fields vanish, and removes duplicates in first-seen
     * order; variantId, vehicleCandidate, confidence and notes are left out.
     */
    val identificationMarkers: List<String>
        get() = listOf(
            vinIfKnown,
            mode09Calid,
            mode09Cvn,
            swFamily,
            calibrationBlock,
            kmCalibration,
            hardware,
            partMarker,
            applicationSupplierMarker,
            bootApplicationId,
            programmingDatasetMarkers
        ).flatMap { it.split("/", ";", ",") }
            .map { it.trim() }
            .filter { it.length >= 3 }
            .distinct()
}
