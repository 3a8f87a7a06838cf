/*
 * Scores identification data against one engine-controller family. Most markers found in the
 * normalized marker text or the VIN WMI add a fixed weight and a reason line through addMatch, and
 * the total is capped at 100. A match needs both at least 55 points and one strong identity
 * marker. The profile is a single instance whose family id, name, variant, DTC and live-data lists
 * are read once into static fields. match keeps no state between calls, and a matched result
 * carries the variant chosen by Me17Lc8cVariants.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.me17lc8c;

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
import java.util.List;

/**
 * Family profile for the KTM/HQV LC8c with Bosch ME17.9.21, matched from the strong markers of
 * Me17Lc8cDefinitions; the variant comes from Me17Lc8cVariants.
 */
public final class Me17Lc8cFamilyProfile implements EcuFamilyProfile {
    public static final Me17Lc8cFamilyProfile INSTANCE = new Me17Lc8cFamilyProfile();

    private static final EcuFamilyId familyId = EcuFamilyId.BOSCH_ME17_9_21_LC8C;
    private static final String displayName = Me17Lc8cDefinitions.familyName;
    /**
     * These five fields are filled once when the class initializes, and the getters hand out the
     * same objects on every call.
     */
    private static final List<EcuVariantId> supportedVariants = Me17Lc8cVariants.INSTANCE.getAll();
    private static final List<DtcDefinition> dtcDefinitions = Me17Lc8cDtcDatabase.INSTANCE.getFamilyDefinitions();
    private static final List<LiveDataPid> liveDataDefinitions = Me17Lc8cDefinitions.INSTANCE.getLiveDataDefinitions();

    private Me17Lc8cFamilyProfile() {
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
        // Every contains check below runs on this one marker text. Where two spellings are tested,
        // one has separators and the other does not, so either form counts.
        String normalized = EcuFamilyProfiles.markerText(identification);
        List<String> reasons = new ArrayList<>();
        int score = 0;

        boolean vbkWmi = identification.getVinWmi().equals("VBK");
        boolean husqvarnaWmi = identification.getVinWmi().equals("ZDC") || identification.getVinWmi().equals("ZD4");
        boolean familyMarker = normalized.contains("ME17.9.21") || normalized.contains("ME17921");
        // The WMI is the project code Me17Lc8cVariants compares with "VBK".
        EcuVariantId selectedVariant = Me17Lc8cVariants.INSTANCE.selectVariant(normalized, identification.getVinWmi());
        // UNKNOWN from the selector means no variant-specific marker, which keeps both the
        // 55-point step and the lift below off.
        boolean variantSpecificIdentity = selectedVariant != EcuVariantId.ME17_LC8C_UNKNOWN;
        boolean softwareNumber = normalized.contains("10SW116774");
        boolean cvnMarker = normalized.contains("CA4878A2");
        boolean ecmName = normalized.contains("ECM-ENGINECONTROL") || normalized.contains("ECMENGINECONTROL");
        // All four mask strings must appear; three of four add nothing.
        boolean pidMaskPattern = normalized.contains("BFBEA913") && normalized.contains("8005A001")
                && normalized.contains("6BD08051") && normalized.contains("08100001");

        // Each hit adds its fixed weight and a reason line. The two WMI checks exclude each other,
        // since one WMI equals at most one of the codes.
        if (vbkWmi) {
            score += addMatch(reasons, 20, "VIN WMI VBK / KTM group");
        }
        if (husqvarnaWmi) {
            score += addMatch(reasons, 15, "VIN WMI Husqvarna candidate");
        }
        if (familyMarker) {
            score += addMatch(reasons, 35, "Bosch ME17.9.21 ECU family marker");
        }
        if (variantSpecificIdentity) {
            score += addMatch(reasons, 55, "LC8c ME17.9.21 calibration/software marker: " + selectedVariant.getDisplayName());
        }
        if (softwareNumber) {
            score += addMatch(reasons, 30, "Bosch software number 10SW116774");
        }
        if (cvnMarker) {
            score += addMatch(reasons, 15, "Mode 09 CVN CA4878A2 LC8c marker");
        }
        if (ecmName) {
            score += addMatch(reasons, 10, "Mode 09 ECU name ECM-EngineControl");
        }
        if (pidMaskPattern) {
            score += addMatch(reasons, 25, "LC8c ME17.9.21 PID mask pattern");
        }
        // A KTM group VIN together with a variant-specific marker lifts the score to 96.
        if (score < 96 && (vbkWmi || husqvarnaWmi) && variantSpecificIdentity) {
            // Example: WMI at 20 plus the variant marker at 55 gives 75, so 21 is added to reach
            // 96. With the family marker as well the sum is 110, which is past 96, so this step is
            // skipped.
            score += addMatch(reasons, 96 - score, "VIN plus variant-specific markers identify " + selectedVariant.getDisplayName());
        }

        boolean strongIdentity = familyMarker || variantSpecificIdentity || softwareNumber;
        // Without a strong marker the score cannot match. For example, WMI 20 + CVN 15 + ECU name
        // 10 + mask pattern 25 = 70 is at least 55, but it only earns this reason.
        if (!strongIdentity && score >= 55) {
            reasons.add("Blocked: KTM/ECM/PID evidence without confirmed LC8c ME17.9.21 identity");
        }
        // All markers together can reach 190 (20 + 35 + 55 + 30 + 15 + 10 + 25), so the cap keeps
        // the reported score at 100 or below.
        int finalScore = Math.min(score, 100);
        boolean matched = finalScore >= 55 && strongIdentity;
        // An unmatched result reports GENERIC even when the selector found a variant.
        EcuVariantId variant = matched ? selectedVariant : EcuVariantId.GENERIC;
        return EcuFamilyProfiles.matchResult(matched, familyId, displayName, variant, finalScore, reasons, "No LC8c ME17.9.21 marker matched");
    }
}
