/*
 * Immutable identity verdict holding a status, the raw ECU name with a summary-display flag, a
 * model, a nullable year and a reason.
 */
package com.dradavia.coodiag.core.vehicle

data class VehicleIdentityAssessment(
    val status: VehicleIdentityStatus,
    val rawEcuName: String,
    val showRawEcuNameInSummary: Boolean,
    val manufacturerModelName: String,
    val manufacturerModelYear: Int?,
    val reason: String,
    val m4cProfileVetoRequired: Boolean,
)
