/*
 * Decides whether identification data belongs to the KTM INDIA 125 / 390 Bosch EMS family by
 * scoring markers found in the VIN WMI, the VIN and the normalized identification text. match
 * computes boolean markers and, through addMatch, adds fixed points and an evidence line for each
 * one. It may raise the score to a floor when a full fingerprint is present. It reports this
 * family only when the score is at least 60 and vehicle evidence is confirmed, and only then asks
 * KtmIndia125390Variants for a variant. Otherwise the generic OBD family and variant are returned.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.ktmindia;

import com.dradavia.coodiag.core.dtc.DtcDefinition;
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId;
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyProfile;
import com.dradavia.coodiag.core.ecuprofile.EcuIdentificationData;
import com.dradavia.coodiag.core.ecuprofile.EcuProfileMatchResult;
import com.dradavia.coodiag.core.ecuprofile.EcuVariantId;
import com.dradavia.coodiag.core.livedata.LiveDataPid;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import unnamed.CollectionUtils;
import unnamed.EmptyLists;
import unnamed.ListUtils;
import unnamed.MatchScore;
import unnamed.StringContainsUtils;
import unnamed.StringReplaceUtils;

/**
 * Family profile for the KTM INDIA 125 / 390 Bosch EMS.
 */
public final class KtmIndia125390FamilyProfile implements EcuFamilyProfile {
    public static final KtmIndia125390FamilyProfile INSTANCE = new KtmIndia125390FamilyProfile();

    private KtmIndia125390FamilyProfile() {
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
    public EcuProfileMatchResult match(EcuIdentificationData input) {
        String normalizedSearchText = input.getNormalizedSearchText();
        // Spaces and NUL characters are removed before upper-casing, so "ECM-Engine Control"
        // becomes "ECM-ENGINECONTROL" and marker checks do not depend on spacing.
        String normalized = StringReplaceUtils.replace(
                StringReplaceUtils.replace(normalizedSearchText, " ", "", false), "\0", "", false)
                .toUpperCase(Locale.ROOT);
        // The hyphen-free copy also accepts "ECMENGINECONTROL" as the ECU name.
        String normalizedCompact = StringReplaceUtils.replace(normalized, "-", "", false);
        String vin = StringContainsUtils.trim(input.getVin()).toString().toUpperCase(Locale.ROOT);
        List<String> evidence = new ArrayList<>();
        MatchScore score = new MatchScore();

        boolean vbkWmi = ListUtils.areEqual(input.getVinWmi(), "VBK");
        boolean husqvarnaWmi = ListUtils.areEqual(input.getVinWmi(), "ZDC") || ListUtils.areEqual(input.getVinWmi(), "ZD4");
        boolean brandMarker = vbkWmi
                || husqvarnaWmi
                || StringContainsUtils.contains(normalized, "GASGAS", false)
                || StringContainsUtils.contains(normalized, "KTM", false)
                || StringContainsUtils.contains(normalized, "HUSQVARNA", false)
                || StringContainsUtils.contains(normalized, "HQV", false);
        boolean ecmName = StringContainsUtils.contains(normalized, "ECM-ENGINECONTROL", false)
                || StringContainsUtils.contains(normalizedCompact, "ECMENGINECONTROL", false);
        // The exact fingerprint needs all four PID mask values, while pidMaskHint needs just one;
        // only one of the two adds points below.
        boolean pidMaskExact = StringContainsUtils.contains(normalized, "BE3EA813", false)
                && StringContainsUtils.contains(normalized, "8005A001", false)
                && StringContainsUtils.contains(normalized, "6BD88041", false)
                && StringContainsUtils.contains(normalized, "00100001", false);
        boolean pidMaskHint = StringContainsUtils.contains(normalized, "BE3EA813", false)
                || StringContainsUtils.contains(normalized, "8005A001", false)
                || StringContainsUtils.contains(normalized, "6BD88041", false)
                || StringContainsUtils.contains(normalized, "00100001", false);
        // All eight Mode 09 info types must be listed; if any one is missing, this is false.
        boolean modeSupportMatrix = input.getSupportedInfoTypes().contains("02")
                && input.getSupportedInfoTypes().contains("04")
                && input.getSupportedInfoTypes().contains("06")
                && input.getSupportedInfoTypes().contains("08")
                && input.getSupportedInfoTypes().contains("0A")
                && input.getSupportedInfoTypes().contains("0B")
                && input.getSupportedInfoTypes().contains("0F")
                && input.getSupportedInfoTypes().contains("15");
        boolean calibrationId = StringContainsUtils.contains(normalized, "KM963EU259600300", false)
                || StringContainsUtils.contains(normalized, "KM963EU2596003", false);
        boolean vinPattern = StringReplaceUtils.startsWith(vin, false, "VBKJ2J404")
                || StringContainsUtils.contains(normalized, "VBKJ2J404", false);
        boolean cvnMarker = StringContainsUtils.contains(normalized, "D60FADDF", false);
        // The pattern is KM, three digits, two letters, then digits. "KM963EU2596003" fits, so
        // whenever calibrationId is true this is true as well and adds its 10 points.
        boolean calibrationFamily = Pattern.compile("KM\\d{3}[A-Z]{2}\\d+").matcher(normalized).find();
        boolean boschEmsFingerprint = brandMarker
                && ecmName
                && modeSupportMatrix
                && pidMaskExact
                && (calibrationId || calibrationFamily);

        if (vbkWmi) {
            addMatch(score, evidence, 15, "VIN WMI VBK / KTM group");
        }
        if (husqvarnaWmi) {
            addMatch(score, evidence, 10, "VIN WMI Husqvarna candidate");
        }
        if (vinPattern) {
            addMatch(score, evidence, 30, "Confirmed KTM INDIA 125/390 VIN pattern VBKJ2J404");
        }
        if (calibrationId) {
            addMatch(score, evidence, 45, "Mode 09 CALID KM963EU259600300 KTM INDIA 125/390 marker");
        }
        if (cvnMarker) {
            addMatch(score, evidence, 15, "Mode 09 CVN D60FADDF KTM INDIA marker");
        }
        if (ecmName) {
            addMatch(score, evidence, 15, "Mode 09 ECU name ECM-EngineControl");
        }
        if (modeSupportMatrix) {
            addMatch(score, evidence, 15, "Mode 09 support matrix 02/04/06/08/0A/0B/0F/15");
        }
        if (pidMaskExact) {
            addMatch(score, evidence, 30, "Mode 01 PID masks match KTM INDIA Bosch EMS fingerprint");
        } else if (pidMaskHint) {
            addMatch(score, evidence, 10, "Partial KTM INDIA Bosch EMS PID mask evidence");
        }
        if (calibrationFamily) {
            addMatch(score, evidence, 10, "KMxxx calibration family marker");
        }
        if (score.score < 100 && calibrationId && vinPattern && pidMaskExact) {
            addMatch(score, evidence, 100 - score.score, "VIN + KM963 + exact PID masks identify KTM INDIA 125/390 Bosch EMS");
        }
        // Raises a fully fingerprinted ECU to 98. Example: the brand comes only from the text
        // "KTM", so the ECU name (15), support matrix (15), exact masks (30) and a KMxxx
        // calibration (10) give 70, and 28 is added to reach 98.
        if (score.score < 98 && boschEmsFingerprint) {
            addMatch(score, evidence, 98 - score.score, "KTM/HQV/GASGAS + ECM-EngineControl + Mode09 matrix + exact PID masks identify KTM INDIA Bosch EMS");
        }

        boolean hasVehicleEvidence = vinPattern || calibrationId || boschEmsFingerprint;
        // The blocked note only explains a high score that will not match; it does not change the
        // score, and the decision is made below.
        if ((!hasVehicleEvidence || !brandMarker && !calibrationId) && score.score >= 55) {
            evidence.add("Blocked: KTM/ECM/PID evidence without confirmed KTM INDIA 125/390 Bosch EMS identity");
        }
        // Points can add up past 100, e.g. VIN 30 + CALID 45 + exact masks 30 + KMxxx 10 = 115, so
        // the reported value is capped.
        int match = Math.min(score.score, 100);
        // Score alone is not enough. The calibration ID plus its KMxxx points gives 55 and fails.
        // Adding the CVN marker gives 70 and matches, since calibrationId also counts as brand
        // evidence.
        boolean matched = match >= 60 && hasVehicleEvidence && (brandMarker || calibrationId);
        // Variant selection gets the original search text, not the copy stripped of spaces and
        // NULs.
        EcuVariantId variant = matched ? KtmIndia125390Variants.INSTANCE.selectVariant(normalizedSearchText) : EcuVariantId.GENERIC;
        // Repeated evidence lines are collapsed through a set, and an empty list is replaced by a
        // single explanatory line.
        return new EcuProfileMatchResult(
                matched ? EcuFamilyId.KTM_INDIA_125_390_BOSCH_EMS : EcuFamilyId.GENERIC_OBD,
                variant,
                matched ? getDisplayName() : EcuFamilyId.GENERIC_OBD.getDisplayName(),
                matched ? variant.getDisplayName() : EcuVariantId.GENERIC.getDisplayName(),
                matched ? match : 0,
                matched,
                false,
                !evidence.isEmpty()
                        ? CollectionUtils.toList(CollectionUtils.toMutableSet(evidence))
                        : ListUtils.singletonListOf("No KTM INDIA 125/390 Bosch EMS marker matched"),
                64,
                null
        );
    }

    /**
     * Zero or negative points add neither score nor an evidence line.
     */
    private static void addMatch(MatchScore score, List<String> evidence, int points, String reason) {
        if (points <= 0) return;
        score.score += points;
        evidence.add(reason);
    }

    private static final EcuFamilyId familyId = EcuFamilyId.KTM_INDIA_125_390_BOSCH_EMS;
    private static final String displayName = "KTM INDIA 125 / 390";
    /**
     * These lists are read once at class load from KtmIndia125390Variants and
     * KtmIndia125390Definitions, so they are shared with those singletons.
     */
    private static final List<EcuVariantId> supportedVariants = KtmIndia125390Variants.INSTANCE.getAll();
    /**
     * The family supplies no DTC definitions of its own.
     */
    private static final List<DtcDefinition> dtcDefinitions = EmptyLists.EMPTY_LIST;
    private static final List<LiveDataPid> liveDataDefinitions = KtmIndia125390Definitions.INSTANCE.getLiveDataDefinitions();
}
