/*
 * Picks one ECU family profile for the identification data, falling back to Generic OBD whenever
 * no family is clearly confirmed. evaluateCandidates scores every registered non-generic profile,
 * with the prediction able to block a family or adjust its candidate through
 * VehicleEcuPredictionGuard. match keeps only matched candidates, takes the top one and rejects it
 * when a different family scores too close behind. A catalog prediction alone never produces a
 * match; it only shapes ordering and the fallback reasons.
 */
package com.dradavia.coodiag.core.ecuprofile

import com.dradavia.coodiag.core.ecuprofile.prediction.VehicleEcuPrediction
import com.dradavia.coodiag.core.ecuprofile.prediction.VehicleEcuPredictionGuard

object EcuProfileMatcher {
    /**
     * Minimum confidence lead over a runner-up of another family; for example, 85 against 78 is a
     * lead of 7, so match returns the generic fallback.
     */
    private const val MIN_WINNER_MARGIN = 10

    private fun genericFallback(reasons: List<String>): EcuProfileMatchResult =
        EcuProfileMatchResult(
            familyId = EcuFamilyId.GENERIC_OBD,
            variantId = EcuVariantId.GENERIC,
            profileDisplayName = EcuFamilyId.GENERIC_OBD.displayName,
            variantDisplayName = EcuVariantId.GENERIC.displayName,
            confidence = 0,
            matched = false,
            reasons = reasons,
        )

    /**
     * The list comes back ordered matched first, then by descending confidence, then by prediction
     * priority, then by stableId, so equal scores still get a stable order.
     */
    fun evaluateCandidates(
        data: EcuIdentificationData,
        prediction: VehicleEcuPrediction = VehicleEcuPrediction.NONE,
    ): List<EcuProfileMatchResult> =
        EcuProfileRegistry.INSTANCE.profiles
            .filterNot { it.familyId == EcuFamilyId.GENERIC_OBD }
            .sortedWith(compareBy<EcuFamilyProfile> { VehicleEcuPredictionGuard.priority(it.familyId, prediction) }.thenBy { it.familyId.stableId })
            .map { profile ->
                val raw = if (prediction.blocks(profile.familyId)) {
                    // A blocked family is never passed to profile.match and gets an unmatched,
                    // zero-confidence entry.
                    EcuProfileMatchResult(
                        familyId = profile.familyId,
                        variantId = EcuVariantId.GENERIC,
                        profileDisplayName = profile.displayName,
                        variantDisplayName = EcuVariantId.GENERIC.displayName,
                        confidence = 0,
                        matched = false,
                    )
                } else {
                    profile.match(data)
                }
                // Unmatched results are stamped with this profile's family and name, so each row
                // shows which profile was tried.
                val result = if (raw.matched) raw else raw.copy(
                    familyId = profile.familyId,
                    profileDisplayName = profile.displayName,
                )
                VehicleEcuPredictionGuard.applyToCandidate(result, profile.familyId, profile.displayName, prediction)
            }
            .sortedWith(
                compareByDescending<EcuProfileMatchResult> { it.matched }
                    .thenByDescending { it.confidence }
                    .thenBy { VehicleEcuPredictionGuard.priority(it.familyId, prediction) }
                    .thenBy { it.familyId.stableId },
            )

    fun match(
        data: EcuIdentificationData,
        prediction: VehicleEcuPrediction = VehicleEcuPrediction.NONE,
    ): EcuProfileMatchResult {
        val candidates = evaluateCandidates(data, prediction)
            .filter { it.matched && it.familyId != EcuFamilyId.GENERIC_OBD }
        // Because the candidate list is already sorted, its first entry is the best matched one.
        val winner = candidates.firstOrNull() ?: run {
            val reasons = buildList {
                add("No ECU-family profile was live-confirmed; using Generic OBD fallback")
                if (prediction.available) {
                    add("Expected ECU from VIN/vehicle catalog: " + prediction.expectedCatalogEcuTypes.joinToString(" / "))
                    add("Catalog prediction cannot activate a profile without live CALID/software/ECU identity confirmation")
                }
            }
            return genericFallback(reasons)
        }

        val runnerUp = candidates.getOrNull(1)
        // A runner-up from the same family is not treated as ambiguous.
        if (runnerUp != null && winner.familyId != runnerUp.familyId && (winner.confidence - runnerUp.confidence) < MIN_WINNER_MARGIN) {
            return genericFallback(
                reasons = listOf(
                    "Ambiguous ECU-family match: ${winner.familyId.stableId} ${winner.confidence}%" +
                        " vs ${runnerUp.familyId.stableId} ${runnerUp.confidence}%; using Generic OBD fallback",
                ),
            )
        }
        return winner
    }
}
