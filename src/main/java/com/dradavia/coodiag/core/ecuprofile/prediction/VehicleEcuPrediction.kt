package com.dradavia.coodiag.core.ecuprofile.prediction

import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId

/**
 * Immutable, explainable ECU prediction for a vehicle.
 *
 * The prediction is advisory for candidate checking, but hard
 * compatibility blocking still rejects any family that is known to be wrong for
 * a strong vehicle prediction.
 */
data class VehicleEcuPrediction(
    val vin: String = "",
    val vehicleModel: String = "",
    val modelYear: Int? = null,
    val source: EcuPredictionSource = EcuPredictionSource.NONE,
    val confidence: Int = 0,
    val candidates: List<PredictedEcuCandidate> = emptyList(),
    val expectedFamilyIds: List<EcuFamilyId> = emptyList(),
    val blockedFamilyIds: List<EcuFamilyId> = emptyList(),
    val diagnosticPaths: List<String> = emptyList(),
    val supportingRecordCount: Int = 0,
    val exactVinCatalogMatch: Boolean = false,
    val hardBlockingApplied: Boolean = false,
    /** Live query/identification is still required; prediction never activates a profile alone. */
    val requiresActiveConfirmation: Boolean = true,
    val reasons: List<String> = emptyList()
) {
    /** The names the prediction engine uses for the fields above; `reportable` has no field and is not kept. */
    constructor(
        vin: String = "", vehicleModel: String = "", modelYear: Int? = null,
        source: EcuPredictionSource = EcuPredictionSource.NONE, confidencePercent: Int = 0,
        catalogCandidates: List<PredictedEcuCandidate> = emptyList(), expectedFamilies: List<EcuFamilyId> = emptyList(),
        blockedFamilies: List<EcuFamilyId> = emptyList(), diagnosticPaths: List<String> = emptyList(),
        trainingRecordCount: Int = 0, exactMatch: Boolean, hardBlocking: Boolean = false,
        diagnosticNotes: List<String> = emptyList(), reportable: Boolean = false,
    ) : this(vin, vehicleModel, modelYear, source, confidencePercent, catalogCandidates, expectedFamilies,
        blockedFamilies, diagnosticPaths, trainingRecordCount, exactMatch, hardBlocking, reasons = diagnosticNotes)

    /**
     * Both conditions are required: a prediction with family lists but no candidates counts as
     * unavailable, so the guard ignores its block list too.
     */
    val available: Boolean get() = source != EcuPredictionSource.NONE && candidates.isNotEmpty()

    fun expects(familyId: EcuFamilyId): Boolean = expectedFamilyIds.contains(familyId)

    fun blocks(familyId: EcuFamilyId): Boolean = blockedFamilyIds.contains(familyId)

    /**
     * distinct() keeps first-seen order, so the summary lists types in candidate order without
     * repeats.
     */
    val expectedCatalogEcuTypes: List<String>
        get() = candidates.map { it.catalogEcuType }.distinct()

    val liveEvidence: List<String>
        get() = candidates.flatMap { it.liveEvidence }.distinct()

    fun summary(): String = if (!available) {
        "No ECU prediction available"
    } else {
        "${source.name} ${confidence}%; expected_types=${expectedCatalogEcuTypes.joinToString("|")}; " +
            "expected_families=${expectedFamilyIds.joinToString("|") { it.stableId }}; " +
            "blocked_families=${blockedFamilyIds.joinToString("|") { it.stableId }}; " +
            "active_confirmation_required=$requiresActiveConfirmation"
    }

    companion object {
        /**
         * Same as the default constructor: source NONE and no candidates, so available is false.
         */
        val NONE = VehicleEcuPrediction()
    }
}
