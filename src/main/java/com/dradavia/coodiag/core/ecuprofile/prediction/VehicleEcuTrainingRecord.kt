/*
 * Immutable value record that groups vehicle identity fields with lists of engine ECU types,
 * software IDs and project codes, where the model year may be null.
 */
package com.dradavia.coodiag.core.ecuprofile.prediction

data class VehicleEcuTrainingRecord(
    val vinSha256: String,
    val vinPrefix: String,
    val modelYear: Int?,
    val brand: String,
    val vehicleModel: String,
    val assignmentConfidence: String,
    val diagnosticPath: String,
    val engineEcuTypes: List<String>,
    val softwareIds: List<String>,
    val projectCodes: List<String>,
)
