/*
 * Maps the report screen's state-named inputs to the parameter names of
 * buildReportScreenPresentation and returns its ReportScreenPresentation unchanged. Any of the
 * diagnosis, manufacturer and prediction inputs may be null and are passed through as they are.
 */
package com.dradavia.coodiag.ui.screens.report

import android.content.Context
import com.dradavia.coodiag.core.diagnosis.GenericObdDiagnosticResult
import com.dradavia.coodiag.core.ecuprofile.prediction.VehicleEcuPrediction
import com.dradavia.coodiag.core.manufacturer.ManufacturerVehicleData

internal class ReportPresentationBuilder {
    fun run(
        context: Context,
        quickDiagnosisState: GenericObdDiagnosticResult?,
        fullDiagnosisState: GenericObdDiagnosticResult?,
        latestDtcDiagnosisState: GenericObdDiagnosticResult?,
        manufacturerLookupState: ManufacturerVehicleData?,
        ecuPredictionState: VehicleEcuPrediction?,
        eventLogSnapshot: List<String>,
        isEnglish: Boolean
    ): ReportScreenPresentation {
        // Only the application context is forwarded, whatever context the caller supplies, and
        // isEnglish becomes the english flag.
        return buildReportScreenPresentation(
            context = context.applicationContext,
            initialDiagnosisResult = quickDiagnosisState,
            generalTestResult = fullDiagnosisState,
            moduleDtcScanResult = latestDtcDiagnosisState,
            manufacturerData = manufacturerLookupState,
            prediction = ecuPredictionState,
            logEntries = eventLogSnapshot,
            english = isEnglish
        )
    }
}
