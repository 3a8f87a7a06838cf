/*
 * Bundles a diagnostic report's inputs into one immutable value; diagnosis, firstSnapshot and
 * sessionLog are required, the rest optional.
 */
package com.dradavia.coodiag.core.report

import com.dradavia.coodiag.core.diagnosis.GenericObdDiagnosticResult
import com.dradavia.coodiag.core.ecuprofile.prediction.VehicleEcuPrediction
import com.dradavia.coodiag.core.livedata.LiveDataValue
import com.dradavia.coodiag.core.manufacturer.ManufacturerVehicleData

/**
 * diagnosis is nullable but has no default, so callers pass null explicitly; ecuProfilePrediction
 * defaults to NONE rather than null.
 */
data class DiagnosticReportData(
    val diagnosis: GenericObdDiagnosticResult?,
    val firstSnapshot: List<LiveDataValue>,
    val sessionLog: List<String>,
    val manufacturerVehicleData: ManufacturerVehicleData? = null,
    val ecuProfilePrediction: VehicleEcuPrediction = VehicleEcuPrediction.NONE,
    val initialDiagnosis: GenericObdDiagnosticResult? = null,
    val latestDtcDiagnosis: GenericObdDiagnosticResult? = null
)
