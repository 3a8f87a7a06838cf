/*
 * Bundles all the report screen data into one immutable value. The diagnosis, VIN and manufacturer
 * inputs may be null, while the ECU prediction and identity assessment are always present. It also
 * holds lists of DTC rows, grouped special values and ready-made display strings.
 */
package com.dradavia.coodiag.ui.screens.report

import com.dradavia.coodiag.core.diagnosis.GenericObdDiagnosticResult
import com.dradavia.coodiag.core.ecuprofile.prediction.VehicleEcuPrediction
import com.dradavia.coodiag.core.manufacturer.ManufacturerVehicleData
import com.dradavia.coodiag.core.report.ProfileDtcSummaryExtractor
import com.dradavia.coodiag.core.vehicle.DecodedVinInfo
import com.dradavia.coodiag.core.vehicle.VehicleIdentityAssessment

/**
 * As a data class, equality and copy() cover every field, so two presentations are equal only when
 * all their lists, maps and strings are equal.
 */
internal data class ReportScreenPresentation(
    val diagnosis: GenericObdDiagnosticResult?,
    val events: List<String>,
    val decodedVin: DecodedVinInfo?,
    val manufacturerVehicleData: ManufacturerVehicleData?,
    val ecuProfilePrediction: VehicleEcuPrediction,
    val identityAssessment: VehicleIdentityAssessment,
    val profileDtcSummaries: List<ProfileDtcSummaryExtractor.ProfileDtcSummary>,
    val dtcRows: List<ReportDtcPresentation>,
    val initialDtcRows: List<ReportDtcPresentation>,
    val dtcClearEvents: List<String>,
    val specialGroups: List<ReportSpecialGroupPresentation>,
    val summaryValues: Map<String, String>,
    val displayedMotorcycle: String,
    val displayedEcuName: String,
    val identityNote: String
)
