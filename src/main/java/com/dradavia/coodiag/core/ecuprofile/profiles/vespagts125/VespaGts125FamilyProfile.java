/*
 * Scores identification data against one engine-controller family using the predicate helpers of
 * VespaGts125Definitions, over text that class normalizes itself instead of the shared markerText.
 * Each marker adds a weight and a reason through addMatch. Some weights count only together with
 * the WMI check, two combined fingerprints lift the score to 100 or 98, and the total is capped at
 * 100. A match needs 55 points and a strong identity, and the matched variant then depends only on
 * the GP05 check.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.vespagts125;

import static com.dradavia.coodiag.core.ecuprofile.EcuFamilyProfiles.addMatch;

import com.dradavia.coodiag.core.dtc.DtcDefinition;
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId;
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyProfile;
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyProfiles;
import com.dradavia.coodiag.core.ecuprofile.EcuIdentificationData;
import com.dradavia.coodiag.core.ecuprofile.EcuProfileMatchResult;
import com.dradavia.coodiag.core.ecuprofile.EcuVariantId;
import com.dradavia.coodiag.core.livedata.LiveDataPid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Family profile for the VESPA GTS 125 Bosch EMS, matched from the markers and fingerprints of
 * VespaGts125Definitions. The package holds no DTC table, so DTC names come from the generic
 * database.
 */
public final class VespaGts125FamilyProfile implements EcuFamilyProfile {
    public static final VespaGts125FamilyProfile INSTANCE = new VespaGts125FamilyProfile();

    private static final EcuFamilyId familyId = EcuFamilyId.VESPA_GTS_125_BOSCH_EMS;
    private static final String displayName = VespaGts125Definitions.familyName;
    private static final List<EcuVariantId> supportedVariants = Collections.unmodifiableList(Arrays.asList(
            EcuVariantId.VESPA_GTS_125_GP05_BOSCH_EMS, EcuVariantId.VESPA_GTS_125_BOSCH_EMS_UNKNOWN));
    private static final List<DtcDefinition> dtcDefinitions = Collections.emptyList();
    private static final List<LiveDataPid> liveDataDefinitions = VespaGts125Definitions.INSTANCE.getLiveDataDefinitions();

    private VespaGts125FamilyProfile() {
    }

    @Override
    public EcuFamilyId getFamilyId() {
        return familyId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public List<EcuVariantId> getSupportedVariants() {
        return supportedVariants;
    }

    @Override
    public List<DtcDefinition> getDtcDefinitions() {
        return dtcDefinitions;
    }

    @Override
    public List<LiveDataPid> getLiveDataDefinitions() {
        return liveDataDefinitions;
    }

    @Override
    public EcuProfileMatchResult match(EcuIdentificationData identification) {
        VespaGts125Definitions definitions = VespaGts125Definitions.INSTANCE;
        // The text is normalized again by VespaGts125Definitions, so every helper check below sees
        // its form of the text.
        String normalized = definitions.normalizeSearchText(identification.getNormalizedSearchText());
        List<String> reasons = new ArrayList<>();
        int score = 0;

        boolean zapWmi = identification.getVinWmi().equals("ZAP");
        // The VIN helper receives both the raw VIN and the normalized text.
        boolean vinPattern = definitions.hasGts125VinPattern(identification.getVin(), normalized);
        boolean gp05 = definitions.hasGp05Marker(normalized);
        boolean gpCalibrationFamily = definitions.hasGpCalibrationFamily(normalized);
        boolean cvnMarker = normalized.contains("1B0F10B9");
        boolean ecmName = definitions.hasEcmEngineControl(normalized);
        boolean mode09Matrix = definitions.hasVespaGts125Mode09Matrix(identification);
        boolean pidFingerprint = definitions.hasVespaGts125PidFingerprint(normalized);
        boolean partialPidEvidence = definitions.hasPartialVespaGts125PidEvidence(normalized);

        if (zapWmi) {
            score += addMatch(reasons, 25, "VIN WMI ZAP / Piaggio Vespa");
        }
        if (vinPattern) {
            score += addMatch(reasons, 30, "Confirmed VESPA GTS 125 VIN pattern ZAPMD34");
        }
        // The else-if makes the two calibration checks exclusive: the wider family adds 10 only
        // when the specific marker is absent.
        if (gp05) {
            score += addMatch(reasons, 45, "Mode 09 CALID GP05 VESPA GTS 125 marker");
        } else if (gpCalibrationFamily) {
            score += addMatch(reasons, 10, "GPxx calibration family marker");
        }
        if (cvnMarker) {
            score += addMatch(reasons, 15, "Mode 09 CVN 1B0F10B9 VESPA GTS 125 marker");
        }
        if (ecmName) {
            score += addMatch(reasons, 15, "Mode 09 ECU name ECM-EngineControl");
        }
        // The matrix and the PID masks count only together with a ZAP WMI.
        if (mode09Matrix && zapWmi) {
            score += addMatch(reasons, 15, "Mode 09 support matrix 02/04/06/08/0A");
        }
        // An exact PID fingerprint outranks partial evidence, so at most one of the two adds
        // points, and neither does without the WMI.
        if (pidFingerprint && zapWmi) {
            score += addMatch(reasons, 30, "Mode 01 PID masks match VESPA GTS 125 Bosch EMS fingerprint");
        } else if (partialPidEvidence && zapWmi) {
            score += addMatch(reasons, 10, "Partial VESPA GTS 125 Bosch EMS PID mask evidence");
        }
        // Example without the WMI: VIN pattern 30 + GP05 45 = 75, and the fingerprint adds
        // nothing, so 25 is added to reach 100. With the WMI the sum is already 130, so this step
        // is skipped.
        if (score < 100 && vinPattern && gp05 && pidFingerprint) {
            score += addMatch(reasons, 100 - score, "VIN + GP05 + exact PID masks identify VESPA GTS 125 Bosch EMS");
        }
        boolean boschEmsFingerprint = zapWmi && ecmName && mode09Matrix && pidFingerprint && (gp05 || gpCalibrationFamily);
        // Example: WMI 25 + ECU name 15 + matrix 15 + fingerprint 30 + family marker 10 = 95, so 3
        // is added to reach 98. This runs after the lift to 100 and adds only when the score is
        // below 98, so it never lowers a score.
        if (score < 98 && boschEmsFingerprint) {
            score += addMatch(reasons, 98 - score, "ZAP + ECM-EngineControl + Mode09 matrix + exact PID masks identify VESPA GTS 125 Bosch EMS");
        }

        // The combined fingerprint counts as strong, although each of its parts is weak on its
        // own.
        boolean strongIdentity = vinPattern || gp05 || cvnMarker || boschEmsFingerprint;
        if (!strongIdentity && score >= 55) {
            reasons.add("Blocked: ZAP/ECM/PID evidence without confirmed VESPA GTS 125 Bosch EMS identity");
        }
        // With every marker the weights reach 175 (25 + 30 + 45 + 15 + 15 + 15 + 30), so the cap
        // takes effect.
        int finalScore = Math.min(score, 100);
        boolean matched = finalScore >= 55 && strongIdentity;
        // A match without the GP05 marker reports the unknown variant, for example one made
        // through the VIN pattern, or through the combined fingerprint with the family marker.
        EcuVariantId variant = !matched ? EcuVariantId.GENERIC
                : gp05 ? EcuVariantId.VESPA_GTS_125_GP05_BOSCH_EMS
                : EcuVariantId.VESPA_GTS_125_BOSCH_EMS_UNKNOWN;
        return EcuFamilyProfiles.matchResult(matched, familyId, displayName, variant, finalScore, reasons, "No VESPA GTS 125 Bosch EMS marker matched");
    }
}
