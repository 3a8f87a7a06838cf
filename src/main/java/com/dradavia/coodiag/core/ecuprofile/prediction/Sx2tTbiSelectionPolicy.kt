package com.dradavia.coodiag.core.ecuprofile.prediction

import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId
import com.dradavia.coodiag.core.manufacturer.ManufacturerLookupStatus
import com.dradavia.coodiag.core.manufacturer.ManufacturerVehicleData
import java.util.Locale

object Sx2tTbiSelectionPolicy {
    private val supportedModelPattern = Regex("\\b(125|150|250|300)\\s+SX\\b")
    private val excludedFourStrokePattern = Regex("\\bSX\\s*[- ]?F\\b|\\bSXF\\b")

    fun fromPrediction(
        prediction: VehicleEcuPrediction,
        vehicleData: ManufacturerVehicleData? = null,
    ): Sx2tTbiSessionSelection {
        if (!prediction.available) return Sx2tTbiSessionSelection.NONE
        if (!prediction.vin.uppercase(Locale.US).startsWith("VBK")) return Sx2tTbiSessionSelection.NONE
        if (!prediction.expects(EcuFamilyId.M4C)) return Sx2tTbiSessionSelection.NONE
        if (prediction.expectedFamilyIds.any { it != EcuFamilyId.M4C }) return Sx2tTbiSessionSelection.NONE
        if (prediction.candidates.any { it.familyId != EcuFamilyId.M4C }) return Sx2tTbiSessionSelection.NONE
        if (prediction.expectedCatalogEcuTypes.none { it.contains("M4C", ignoreCase = true) }) {
            return Sx2tTbiSessionSelection.NONE
        }
        if (prediction.diagnosticPaths.none { it == "UDS" }) return Sx2tTbiSessionSelection.NONE
        if (prediction.confidence < 80) return Sx2tTbiSessionSelection.NONE

        val usableManufacturerData = vehicleData
            ?.takeIf { it.status == ManufacturerLookupStatus.SUCCESS && it.reportable && it.vin == prediction.vin }
        val modelName = usableManufacturerData?.modelName?.takeIf { it.isNotBlank() } ?: prediction.vehicleModel
        if (!isSupportedTwoStrokeSx(modelName)) return Sx2tTbiSessionSelection.NONE
        val modelYear = usableManufacturerData?.modelYear ?: prediction.modelYear
        if (modelYear != null && modelYear < 2024) return Sx2tTbiSessionSelection.NONE

        val source = when {
            prediction.exactVinCatalogMatch -> Sx2tTbiSelectionSource.AUTO_EXACT_VIN
            usableManufacturerData != null && prediction.hardBlockingApplied -> Sx2tTbiSelectionSource.AUTO_MANUFACTURER_AND_CATALOG
            else -> return Sx2tTbiSessionSelection.NONE
        }

        return Sx2tTbiSessionSelection(
            active = true,
            source = source,
            vin = prediction.vin,
            vehicleModel = modelName.trim(),
            modelYear = modelYear,
            predictionConfidence = prediction.confidence,
            expectedEcuTypes = prediction.expectedCatalogEcuTypes,
            reasons = listOf(
                "Vehicle is a supported KTM 2-stroke SX",
                "VIN/catalog prediction expects only Vitesco M4C over UDS",
                "The SX special path is requested for live F110/F111 verification; prediction alone does not unlock functions",
            ),
        )
    }

    internal fun isSupportedTwoStrokeSx(modelName: String): Boolean {
        val normalized = modelName.uppercase(Locale.US).replace(Regex("[^A-Z0-9-]+"), " ").trim()
        if (excludedFourStrokePattern.containsMatchIn(normalized)) return false
        return supportedModelPattern.containsMatchIn(normalized)
    }
}
