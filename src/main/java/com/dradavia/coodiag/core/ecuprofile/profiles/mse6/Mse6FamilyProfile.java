/*
 * Scores identification data against one engine-controller family. The VIN WMI and substring
 * markers in the normalized marker text each add a fixed weight and a reason through addMatch, and
 * the sum is capped at 100. A match needs at least 55 points plus one strong marker. Only after a
 * match is the variant picked, by Mse6Variants; an unmatched result gets GENERIC. The static
 * fields are read once at class load, and match keeps no state between calls.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.mse6;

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
 * Family profile for the UAES / Bosch China MSE6.0 (CFMOTO 450 to 700, KOVE 450, VOGE DS625 /
 * DS800), matched from the markers that Mse6Variants knows; the variant comes from Mse6Variants.
 */
public final class Mse6FamilyProfile implements EcuFamilyProfile {
    public static final Mse6FamilyProfile INSTANCE = new Mse6FamilyProfile();

    private static final EcuFamilyId familyId = EcuFamilyId.UAES_MSE6;
    private static final String displayName = EcuFamilyId.UAES_MSE6.getDisplayName();
    /**
     * The variants Mse6Variants.selectVariant can return.
     */
    private static final List<EcuVariantId> supportedVariants = Collections.unmodifiableList(Arrays.asList(
            EcuVariantId.MSE6_CFMOTO_700_SERIES, EcuVariantId.MSE6_CFMOTO_450MT, EcuVariantId.MSE6_CFMOTO_450_SERIES,
            EcuVariantId.MSE6_KOVE_450_RALLY, EcuVariantId.MSE6_KOVE_UNKNOWN, EcuVariantId.MSE6_VOGE_DS625,
            EcuVariantId.MSE6_VOGE_DS800_SERIES, EcuVariantId.MSE6_VOGE_UNKNOWN, EcuVariantId.MSE6_UAES_UNKNOWN));
    private static final List<DtcDefinition> dtcDefinitions = Mse6DtcDatabase.INSTANCE.getFamilyDefinitions();
    /**
     * The live-data list is built once here by Mse6LiveDataProfile at class initialization, not on
     * each call.
     */
    private static final List<LiveDataPid> liveDataDefinitions = Mse6LiveDataProfile.INSTANCE.liveDataDefinitions();

    private Mse6FamilyProfile() {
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
        String normalized = EcuFamilyProfiles.markerText(identification);
        // The WMI is compared by exact equality, so the three WMI checks below add at most 20
        // points together.
        String wmi = identification.getVinWmi();
        List<String> reasons = new ArrayList<>();
        int score = 0;

        boolean familyMarker = normalized.contains("MSE6");
        // Several markers accept two or three spellings, and any one of them sets the flag.
        boolean cfmoto450Calibration = normalized.contains("CF450") || normalized.contains("CF2450");
        boolean cfmoto700Marker = normalized.contains("CF700") || normalized.contains("700SR") || normalized.contains("700MT");
        // Both parts may sit anywhere in the text and apart from each other.
        boolean kove450 = normalized.contains("KOVE") && normalized.contains("450");
        boolean vogeDs625Calibration = normalized.contains("8814LX25801BLXMT");
        boolean vogeDs800Marker = normalized.contains("8814LX28001ALXMT") || normalized.contains("KEL800") || normalized.contains("F05H000256");

        if (wmi.equals("LCE")) {
            score += addMatch(reasons, 20, "VIN WMI LCE / CFMOTO");
        }
        if (wmi.equals("LZP")) {
            score += addMatch(reasons, 20, "VIN WMI LZP / KOVE");
        }
        if (wmi.equals("LLC")) {
            score += addMatch(reasons, 20, "VIN WMI LLC / Loncin VOGE");
        }
        if (familyMarker) {
            score += addMatch(reasons, 35, "MSE6.0 ECU family marker");
        }
        if (normalized.contains("UAES")) {
            score += addMatch(reasons, 20, "UAES supplier marker");
        }
        // A calibration hit at 55 reaches the threshold on its own, and it is strong, so it
        // matches with no other marker.
        if (cfmoto450Calibration) {
            score += addMatch(reasons, 55, "CFMOTO 450 MSE6 calibration marker CF450 / CF2450");
        }
        if (cfmoto700Marker) {
            score += addMatch(reasons, 40, "CFMOTO 700 MSE6 marker");
        }
        if (kove450) {
            score += addMatch(reasons, 45, "KOVE 450 MSE6 marker");
        }
        if (vogeDs625Calibration) {
            score += addMatch(reasons, 55, "VOGE DS625 MSE6 calibration marker 8814LX25801BLXMT");
        }
        if (vogeDs800Marker) {
            score += addMatch(reasons, 55, "VOGE DS800 MSE6 calibration/hardware marker");
        }

        // KOVE 450 text only adds points: the KOVE 450 Rally also exists with MSE8.
        boolean strongIdentity = familyMarker || cfmoto450Calibration || cfmoto700Marker
                || vogeDs625Calibration || vogeDs800Marker;
        // Example: WMI 20 + supplier 20 + the two-part marker at 45 = 85. None of these is strong,
        // so the result is blocked with this reason.
        if (!strongIdentity && score >= 55) {
            reasons.add("Blocked: supplier/VIN evidence without confirmed MSE6 identity");
        }
        // With one WMI and every marker the weights sum to 325 (20 + 35 + 20 + 55 + 40 + 45 + 55 +
        // 55); the cap reports 100.
        int finalScore = Math.min(score, 100);
        // Family marker 35 + supplier 20 = 55 matches right at the threshold. The family marker
        // alone, at 35, does not.
        boolean matched = finalScore >= 55 && strongIdentity;
        // The variant is chosen from the text before the space and NUL stripping.
        EcuVariantId variant = matched ? Mse6Variants.INSTANCE.selectVariant(identification.getNormalizedSearchText()) : EcuVariantId.GENERIC;
        return EcuFamilyProfiles.matchResult(matched, familyId, displayName, variant, finalScore, reasons, "No UAES MSE6 marker matched");
    }
}
