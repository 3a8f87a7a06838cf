/*
 * Adjusts ECU profile match results using a vehicle ECU prediction. Both apply methods return
 * their input unchanged when the prediction is not available. applyToCandidate reworks a result
 * for one family. A blocked family is forced unmatched. Other families only gain explanatory
 * reasons. priority orders families for checking. applyToSelected later revokes a chosen
 * non-generic family that the prediction blocks.
 */
package com.dradavia.coodiag.core.ecuprofile.prediction

import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId
import com.dradavia.coodiag.core.ecuprofile.EcuProfileMatchResult
import com.dradavia.coodiag.core.ecuprofile.EcuVariantId

/**
 * Applies ECU prediction as an advisory prior plus a defensive compatibility
 * override. A strong prediction can elevate its expected family, but it never
 * promotes a family that live identification did not independently detect.
 */
object VehicleEcuPredictionGuard {
    fun applyToCandidate(
        result: EcuProfileMatchResult,
        familyId: EcuFamilyId,
        displayName: String,
        prediction: VehicleEcuPrediction
    ): EcuProfileMatchResult {
        // Unavailable means source NONE or no candidates, so NONE never changes a result.
        if (!prediction.available) return result

        if (prediction.blocks(familyId)) {
            // Blocking overrides even a live match: the family and display name stay, but the
            // variant becomes generic, with zero and both flags false.
            return EcuProfileMatchResult(
                familyId,
                EcuVariantId.GENERIC,
                displayName,
                EcuVariantId.GENERIC.displayName,
                0,
                false,
                false,
                listOf(
                    "Blocked by strong VIN/vehicle ECU prediction: expected " +
                        prediction.expectedCatalogEcuTypes.joinToString(" / "),
                    "Profile functions remain disabled because this family is incompatible with the predicted vehicle ECU"
                )
            )
        }

        // Only reasons change here; the matched state still comes from live identification alone.
        val explanations = buildList {
            if (prediction.expects(familyId)) {
                add("VIN/vehicle catalog expects ECU family ${familyId.stableId}; this profile was checked with priority")
                if (result.matched) {
                    add("Live ECU identification independently confirmed the predicted family")
                } else {
                    add("Prediction alone cannot activate the profile; live CALID/software/ECU identity did not confirm it")
                }
            } else if (result.matched && prediction.expectedFamilyIds.isNotEmpty()) {
                // Added only when a live match lands on a family that the prediction does not
                // expect, while some other family is expected.
                add("Live match differs from advisory ECU prediction ${prediction.expectedFamilyIds.joinToString("/") { it.stableId }}")
            }
        }
        // distinct() stops repeated calls from stacking the same explanation.
        return if (explanations.isEmpty()) result else result.copy(reasons = (result.reasons + explanations).distinct())
    }

    /**
     * Lower values are checked first: expected gives 0, unlisted gives 1, blocked gives 2; a
     * family in both lists gets 0.
     */
    fun priority(
        familyId: EcuFamilyId,
        prediction: VehicleEcuPrediction
    ): Int = when {
        prediction.expects(familyId) -> 0
        prediction.blocks(familyId) -> 2
        else -> 1
    }

    /**
     * A prediction can revoke a selected family, but cannot claim confirmation by itself.
     */
    fun applyToSelected(
        result: EcuProfileMatchResult,
        prediction: VehicleEcuPrediction
    ): EcuProfileMatchResult {
        // Generic results and families the prediction does not block pass through unchanged.
        if (!prediction.available || result.isGeneric() || !prediction.blocks(result.familyId)) return result
        val reason = "Selected ECU profile ${result.familyId.stableId} was revoked by strong VIN/vehicle ECU prediction; " +
            "expected ${prediction.expectedCatalogEcuTypes.joinToString(" / ")} and live re-confirmation is required"
        // Unlike candidate blocking, the family itself is replaced by GENERIC_OBD, and earlier
        // reasons are kept ahead of the revocation reason.
        return EcuProfileMatchResult(
            EcuFamilyId.GENERIC_OBD,
            EcuVariantId.GENERIC,
            EcuFamilyId.GENERIC_OBD.displayName,
            EcuVariantId.GENERIC.displayName,
            0,
            false,
            false,
            (result.reasons + reason).distinct()
        )
    }
}
