/*
 * Decides whether an ECU belongs to the MIU4 family and exposes that family's fixed profile data.
 * The static block fills the profile fields once from Miu4DtcDatabase and Miu4Definitions, and the
 * getters only return them. match normalizes the identification text and adds weighted points for
 * each marker through addScore. It then lifts the total to fixed floors when strong combinations
 * appear, and accepts the family only when the capped score reaches 55 and a confirmed fingerprint
 * exists. Otherwise it reports the generic OBD family and variant with a score of zero.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.miu4;

import com.dradavia.coodiag.core.dtc.DtcDefinition;
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId;
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyProfile;
import com.dradavia.coodiag.core.ecuprofile.EcuIdentificationData;
import com.dradavia.coodiag.core.ecuprofile.EcuProfileMatchResult;
import com.dradavia.coodiag.core.ecuprofile.EcuVariantId;
import com.dradavia.coodiag.core.ecuprofile.model.EcuServiceFunctionDefinition;
import com.dradavia.coodiag.core.livedata.LiveDataPid;

import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionUtils;
import unnamed.EmptyLists;
import unnamed.ListUtils;
import unnamed.MatchScore;
import unnamed.StringContainsUtils;

public final class Miu4FamilyProfile implements EcuFamilyProfile {

    public static final Miu4FamilyProfile INSTANCE = new Miu4FamilyProfile();

    private static final EcuFamilyId familyId;

    private static final String displayName;

    private static final List<EcuVariantId> supportedVariants;

    private static final List<DtcDefinition> dtcDefinitions;

    private static final List<LiveDataPid> liveDataDefinitions;

    private static final List<EcuServiceFunctionDefinition> serviceFunctions;

    public static final int $stable;

    private Miu4FamilyProfile() {
    }

    static {
        familyId = EcuFamilyId.MAGNETI_MARELLI_MIU4;

        displayName = "VESPA 310 SERIES MIU4";

        // Variants this profile can report; match picks one through Miu4Variants, and only after a
        // positive match.
        supportedVariants = ListUtils.listOf(new EcuVariantId[]{EcuVariantId.MIU4_VESPA_310_SERIES, EcuVariantId.MIU4_VESPA_GTS310, EcuVariantId.MIU4_VESPA_UNKNOWN});

        dtcDefinitions = Miu4DtcDatabase.INSTANCE.getFamilyDefinitions();

        // Reuses the filtered PID list built in Miu4Definitions' static block, so reading it here
        // triggers that class's initialization first.
        liveDataDefinitions = Miu4Definitions.INSTANCE.getLiveDataDefinitions();

        // No service functions are offered for this family.
        serviceFunctions = EmptyLists.EMPTY;

        $stable = 8;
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
    public List<EcuServiceFunctionDefinition> getServiceFunctions() {
        return serviceFunctions;
    }

    @Override
    public boolean getUsbReadWriteSupported() {
        // Delegates to the interface default instead of choosing a value here.
        return EcuFamilyProfile.super.getUsbReadWriteSupported();
    }

    /**
     * Points of zero or less change nothing and add no reason, so each recorded reason matches a
     * real increase of the shared total.
     */
    private static final void addScore(MatchScore matchScore, List<String> reasons, int points, String reason) {
        if (points <= 0) {
            return;
        }
        matchScore.score += points;
        reasons.add(reason);
    }

    @Override
    public EcuProfileMatchResult match(EcuIdentificationData identification) {
        // The identification's normalized text is upper-cased again and stripped of spaces and NUL
        // characters, so a marker such as MIUX0000 still matches when it was written with a space.
        String normalizedText = Miu4Definitions.INSTANCE.normalizeSearchText(identification.getNormalizedSearchText());
        ArrayList reasons = new ArrayList();
        // Mutable holder passed to the static addScore so every step adds to one running total.
        MatchScore total = new MatchScore();
        boolean hasZapWmi = ListUtils.equalsValue(identification.getVinWmi(), "ZAP");
        // Either word alone counts as the same 20-point marker.
        boolean hasVespaMarker = StringContainsUtils.contains(normalizedText, "VESPA", false) || StringContainsUtils.contains(normalizedText, "PIAGGIO", false);
        boolean hasCalibrationFamily = Miu4Definitions.INSTANCE.hasMiu4CalibrationFamily(normalizedText);
        boolean hasDeepIdentityMarker = Miu4Definitions.INSTANCE.hasMiu4DeepIdentityMarker(normalizedText);
        boolean hasMode09Matrix = Miu4Definitions.INSTANCE.hasMiu4Mode09Matrix(identification);
        boolean hasMode01PidFingerprint = Miu4Definitions.INSTANCE.hasMiu4Mode01PidFingerprint(normalizedText);
        boolean hasConfirmedQuickFingerprint = Miu4Definitions.INSTANCE.hasConfirmedQuickMiu4Fingerprint(identification, normalizedText);
        if (hasZapWmi) {
            addScore(total, reasons, 35, "VIN WMI ZAP / Piaggio Vespa");
        }
        if (hasVespaMarker) {
            addScore(total, reasons, 20, "Vespa / Piaggio marker");
        }
        if (hasCalibrationFamily) {
            addScore(total, reasons, 30, "Vespa MIU4 calibration family 5835Mxxx");
        }
        // These substring checks overlap hasMiu4DeepIdentityMarker, so the same marker can add
        // points here and also unlock the 100 floor further down.
        if (StringContainsUtils.contains(normalizedText, "CM341002", false) || StringContainsUtils.contains(normalizedText, "3CM341002", false)) {
            addScore(total, reasons, 25, "Vespa MIU4 spare-part ECU/software marker");
        }
        if (StringContainsUtils.contains(normalizedText, "32M4G1HW519", false)) {
            addScore(total, reasons, 25, "32M4G1HW519 hardware/software marker");
        }
        if (StringContainsUtils.contains(normalizedText, "MIUX0000", false) || StringContainsUtils.contains(normalizedText, "MIU4", false) || StringContainsUtils.contains(normalizedText, "MIUG4", false)) {
            addScore(total, reasons, 30, "MIU4 / MIU G4 family marker");
        }
        if (StringContainsUtils.contains(normalizedText, "MICRO.XC27X5_72", false)) {
            addScore(total, reasons, 20, "Micro.XC27x5_72 MCU marker");
        }
        if (StringContainsUtils.contains(normalizedText, "ITV0016082", false)) {
            addScore(total, reasons, 25, "MIU4 ITV identification marker");
        }
        // Any occurrence of H10 anywhere in the normalized text counts for 10 points.
        if (StringContainsUtils.contains(normalizedText, "H10", false)) {
            addScore(total, reasons, 10, "H10 software/dataset marker");
        }
        // Both fingerprint bonuses count only together with the ZAP WMI.
        if (hasMode09Matrix && hasZapWmi) {
            addScore(total, reasons, 10, "OBD 01/02/03/04/06/07/09 service matrix candidate");
        }
        if (hasMode01PidFingerprint && hasZapWmi) {
            addScore(total, reasons, 30, "Mode 01 PID masks match Vespa MIU4 fingerprint");
        }
        // raise the score to fixed floors once strong evidence combinations are present
        if (total.score < 90 && hasZapWmi && hasCalibrationFamily && hasMode09Matrix) {
            // Example: ZAP, a 5835Mxxx calibration and the Mode 09 matrix give 35 + 30 + 10 = 75,
            // so this step adds 15 to reach 90; the quick fingerprint then holds too, and the next
            // step adds 5 to end at 95.
            addScore(total, reasons, 90 - total.score, "Mode09 VIN ZAP + 5835Mxxx calibration family identify MIU4");
        }
        if (total.score < 95 && hasConfirmedQuickFingerprint) {
            addScore(total, reasons, 95 - total.score, "ZAP + Mode09 matrix + MIU4 calibration/PID fingerprint identify MIU4");
        }
        // A deep marker reaches the 100 floor only when paired with some other family evidence; on
        // its own it adds only its own marker points.
        if (total.score < 100 && hasDeepIdentityMarker && (hasZapWmi || hasVespaMarker || hasCalibrationFamily)) {
            addScore(total, reasons, 100 - total.score, "MIU4 deep identity markers confirmed");
        }
        // Checked last so it never pulls a higher floor down; e.g. ZAP plus hasVespaMarker is 35 +
        // 20 = 55, lifted here to 70, yet without a fingerprint the family is still rejected.
        if (total.score < 70 && hasZapWmi && hasVespaMarker) {
            addScore(total, reasons, 70 - total.score, "ZAP / Piaggio candidate");
        }
        // The same evidence sets that the floor steps reward; a high score built from loose
        // markers alone is not enough to match.
        boolean confirmedFingerprint = hasDeepIdentityMarker || hasConfirmedQuickFingerprint || (hasZapWmi && hasCalibrationFamily && hasMode09Matrix);
        // Records why a score of 55 or more was still rejected; this reason also keeps the
        // no-marker fallback text from appearing.
        if (!confirmedFingerprint && total.score >= 55) {
            reasons.add("Blocked: ZAP/Vespa evidence without confirmed MIU4 ECU fingerprint");
        }
        // Points can add up far past 100 (all marker bonuses together sum to 260), so the total is
        // capped here.
        int resultScore = Math.min(total.score, 100);
        boolean match = resultScore >= 55 && confirmedFingerprint;
        // Variant selection reads the identification's text without the extra space and NUL
        // stripping done above.
        EcuVariantId selectedVariant = match ? Miu4Variants.INSTANCE.selectVariant(identification.getNormalizedSearchText()) : EcuVariantId.GENERIC;
        EcuFamilyId ecuFamilyId = match ? EcuFamilyId.MAGNETI_MARELLI_MIU4 : EcuFamilyId.GENERIC_OBD;
        String displayName2 = match ? getDisplayName() : EcuFamilyId.GENERIC_OBD.getDisplayName();
        String displayName3 = match ? selectedVariant.getDisplayName() : EcuVariantId.GENERIC.getDisplayName();
        // Rejected results report score 0; reasons are copied into an unmodifiable list, or
        // replaced by a single fallback text when none were recorded.
        return new EcuProfileMatchResult(ecuFamilyId, selectedVariant, displayName2, displayName3, match ? resultScore : 0, match, false, !reasons.isEmpty() ? CollectionUtils.unmodifiable(CollectionUtils.copyOf(reasons)) : ListUtils.singletonList("No MIU4 marker matched"), 64, null);
    }
}
