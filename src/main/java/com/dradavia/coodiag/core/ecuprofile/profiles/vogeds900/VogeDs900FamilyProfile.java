/*
 * Scores identification data against one engine-controller family. The VIN, its WMI and fixed
 * substrings in the normalized marker text each add a weight and a reason through addMatch. A
 * calibration id confirmed by the VIN pattern or the CVN lifts the score to 96, and the total is
 * capped at 100. A match needs 55 points and one strong marker. The variant is the series one when
 * the calibration, VIN or hardware marker hit, unknown otherwise, and GENERIC when unmatched.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.vogeds900;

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
import java.util.Locale;

/**
 * Family profile for the VOGE DS900 with Bosch MED17.8.10. It is matched from the reference
 * markers that VogeDs900DiagnosticReader records (VIN prefix LLCVPX1A, CALID 8814LX28502CLXMT, CVN
 * 223DED04, MED17.8.10 / MED17810, Q8814/LX2850.2, F01R00D3F6, F01RB0D3F6, GC0103A619, KEL900).
 * The package holds no DTC table, so DTC names come from the generic database, and live data uses
 * the generic mode 01 PIDs.
 */
public final class VogeDs900FamilyProfile implements EcuFamilyProfile {
    public static final VogeDs900FamilyProfile INSTANCE = new VogeDs900FamilyProfile();

    private static final EcuFamilyId familyId = EcuFamilyId.VOGE_DS900_MED17_8_10;
    private static final String displayName = EcuFamilyId.VOGE_DS900_MED17_8_10.getDisplayName();
    private static final List<EcuVariantId> supportedVariants = Collections.unmodifiableList(Arrays.asList(
            EcuVariantId.VOGE_DS900_SERIES_MED17_8_10, EcuVariantId.VOGE_DS900_MED17_8_10_UNKNOWN));
    private static final List<DtcDefinition> dtcDefinitions = Collections.emptyList();
    /**
     * This is the shared generic list from EcuFamilyProfiles, taken once at class initialization.
     */
    private static final List<LiveDataPid> liveDataDefinitions = EcuFamilyProfiles.genericLiveDataDefinitions();

    private VogeDs900FamilyProfile() {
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
        // The VIN is trimmed and upper-cased, so the prefix test ignores case and surrounding
        // spaces. The prefix is also accepted anywhere in the marker text.
        String vin = identification.getVin().trim().toUpperCase(Locale.ROOT);
        List<String> reasons = new ArrayList<>();
        int score = 0;

        boolean llcWmi = identification.getVinWmi().equals("LLC");
        boolean vinPattern = vin.startsWith("LLCVPX1A") || normalized.contains("LLCVPX1A");
        // Either the full calibration id or its short dotted form sets the flag.
        boolean calibrationId = normalized.contains("8814LX28502CLXMT") || normalized.contains("LX2850.2");
        boolean cvnMarker = normalized.contains("223DED04");
        boolean familyMarker = normalized.contains("MED17.8.10") || normalized.contains("MED17810");
        boolean boschPart = normalized.contains("F01R00D3F6") || normalized.contains("F01RB0D3F6");
        boolean hardwareMarker = normalized.contains("GC0103A619") || normalized.contains("KEL900");
        boolean uaes = normalized.contains("UAES");

        if (llcWmi) {
            score += addMatch(reasons, 20, "VIN WMI LLC / Loncin VOGE");
        }
        if (vinPattern) {
            score += addMatch(reasons, 35, "VOGE DS900 VIN pattern LLCVPX1A");
        }
        // The calibration id at 55 reaches the threshold by itself and is strong, so it matches
        // with no other marker.
        if (calibrationId) {
            score += addMatch(reasons, 55, "Mode 09 CALID 8814LX28502CLXMT VOGE DS900 marker");
        }
        if (cvnMarker) {
            score += addMatch(reasons, 15, "Mode 09 CVN 223DED04 VOGE DS900 marker");
        }
        if (familyMarker) {
            score += addMatch(reasons, 35, "Bosch MED17.8.10 ECU family marker");
        }
        if (boschPart) {
            score += addMatch(reasons, 30, "Bosch MED17.8.10 part number F01R00D3F6 / F01RB0D3F6");
        }
        if (hardwareMarker) {
            score += addMatch(reasons, 20, "VOGE DS900 GC0103A619 / KEL900 marker");
        }
        if (uaes) {
            score += addMatch(reasons, 10, "UAES supplier marker");
        }
        // The confirmed reference set lifts the score to 96.
        if (score < 96 && calibrationId && (vinPattern || cvnMarker)) {
            // Example: calibration 55 + CVN 15 = 70, so 26 is added to reach 96. Calibration 55 +
            // VIN prefix 35 + WMI 20 = 110 skips this step.
            score += addMatch(reasons, 96 - score, "Mode 09 VIN/CALID/CVN identify VOGE DS900 MED17.8.10");
        }

        // The WMI, CVN and supplier checks are weak, so a match rests on at least one of the five
        // checks named here.
        boolean strongIdentity = calibrationId || vinPattern || familyMarker || boschPart || hardwareMarker;
        if (!strongIdentity && score >= 55) {
            reasons.add("Blocked: VOGE/UAES evidence without confirmed VOGE DS900 MED17.8.10 identity");
        }
        // All markers together reach 220, so the cap takes effect.
        int finalScore = Math.min(score, 100);
        boolean matched = finalScore >= 55 && strongIdentity;
        // Example: family marker 35 + part number 30 = 65 matches. With no calibration, VIN or
        // hardware hit, it reports the unknown variant.
        EcuVariantId variant = !matched ? EcuVariantId.GENERIC
                : (calibrationId || vinPattern || hardwareMarker) ? EcuVariantId.VOGE_DS900_SERIES_MED17_8_10
                : EcuVariantId.VOGE_DS900_MED17_8_10_UNKNOWN;
        return EcuFamilyProfiles.matchResult(matched, familyId, displayName, variant, finalScore, reasons, "No VOGE DS900 MED17.8.10 marker matched");
    }
}
