/*
 * Scores the identification text against six fixed markers and turns the point sum into a match
 * result. match builds the text once with EcuFamilyProfiles.markerText, adds each hit's points and
 * reason through addMatch, lifts a confirmed reference combination to 96, caps the sum at 100, and
 * accepts only at 55 or more with a CALID, VIN pattern or family marker among the hits. The
 * getters return the same fixed lists on every call.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.cfmoto800nk;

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
 * Family profile for the CFMOTO 800NK with Bosch ME17.8.10. It is matched from the Mode 09
 * reference markers that Cfmoto800NkDiagnosticReader records (VIN prefix LCEPEYLL, CALID
 * 8811CF27991A6KW7, CVN 4FD54AD7, ECU name ECM-EngineControl). The package holds no DTC table, so
 * DTC names come from the generic database, and live data uses the generic mode 01 PIDs.
 */
public final class Cfmoto800NkFamilyProfile implements EcuFamilyProfile {
    public static final Cfmoto800NkFamilyProfile INSTANCE = new Cfmoto800NkFamilyProfile();

    private static final EcuFamilyId familyId = EcuFamilyId.CFMOTO_800NK_ME17_8_10;
    private static final String displayName = EcuFamilyId.CFMOTO_800NK_ME17_8_10.getDisplayName();
    private static final List<EcuVariantId> supportedVariants = Collections.unmodifiableList(Arrays.asList(
            EcuVariantId.CFMOTO_800NK_SERIES_ME17_8_10, EcuVariantId.CFMOTO_800NK_ME17_8_10_UNKNOWN));
    private static final List<DtcDefinition> dtcDefinitions = Collections.emptyList();
    /**
     * Built once when the class loads, as an unmodifiable copy of the generic PID list.
     */
    private static final List<LiveDataPid> liveDataDefinitions = EcuFamilyProfiles.genericLiveDataDefinitions();

    private Cfmoto800NkFamilyProfile() {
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
        // Trimmed and upper-cased, so a padded or lower-case VIN still passes the prefix check.
        String vin = identification.getVin().trim().toUpperCase(Locale.ROOT);
        List<String> reasons = new ArrayList<>();
        int score = 0;

        // Unlike the VIN, the WMI is compared exactly as getVinWmi returns it, with no trimming or
        // case folding.
        boolean lceWmi = identification.getVinWmi().equals("LCE");
        // The prefix is also searched in the marker text, so a VIN that only shows up there, for
        // example written with spaces, still counts.
        boolean vinPattern = vin.startsWith("LCEPEYLL") || normalized.contains("LCEPEYLL");
        boolean calibrationId = normalized.contains("8811CF27991A6KW7");
        boolean cvnMarker = normalized.contains("4FD54AD7");
        // Both spellings are tried because markerText removes spaces but keeps dots and hyphens.
        boolean familyMarker = normalized.contains("ME17.8.10") || normalized.contains("ME17810");
        boolean ecmName = normalized.contains("ECM-ENGINECONTROL") || normalized.contains("ECMENGINECONTROL");

        if (lceWmi) {
            score += addMatch(reasons, 20, "VIN WMI LCE / CFMOTO");
        }
        if (vinPattern) {
            score += addMatch(reasons, 35, "CFMOTO 800NK VIN pattern LCEPEYLL");
        }
        if (calibrationId) {
            score += addMatch(reasons, 55, "Mode 09 CALID 8811CF27991A6KW7 CFMOTO 800NK marker");
        }
        if (cvnMarker) {
            score += addMatch(reasons, 15, "Mode 09 CVN 4FD54AD7 CFMOTO 800NK marker");
        }
        if (familyMarker) {
            score += addMatch(reasons, 35, "Bosch ME17.8.10 ECU family marker");
        }
        if (ecmName) {
            score += addMatch(reasons, 10, "Mode 09 ECU name ECM-EngineControl");
        }
        // The confirmed reference set lifts the score to 96.
        if (score < 96 && calibrationId && (vinPattern || cvnMarker)) {
            // Since score is below 96 here, the points passed are always positive, so addMatch
            // records the reason. Example: CALID 55 plus CVN 15 gives 70, and this adds 26 to
            // reach 96; CALID, VIN pattern and WMI already give 110 and skip the lift.
            score += addMatch(reasons, 96 - score, "Mode 09 VIN/CALID/CVN identify CFMOTO 800NK ME17.8.10");
        }

        boolean strongIdentity = calibrationId || vinPattern || familyMarker;
        if (!strongIdentity && score >= 55) {
            reasons.add("Blocked: CFMOTO/ECM evidence without confirmed CFMOTO 800NK ME17.8.10 identity");
        }
        // All six markers together sum to 170, so the cap keeps the reported score at 100 at most.
        int finalScore = Math.min(score, 100);
        boolean matched = finalScore >= 55 && strongIdentity;
        // A match backed by CALID or VIN pattern is the series variant. A match that rests only on
        // the family marker, for example family marker 35 plus WMI 20 giving exactly 55, is the
        // unknown variant.
        EcuVariantId variant = !matched ? EcuVariantId.GENERIC
                : (calibrationId || vinPattern) ? EcuVariantId.CFMOTO_800NK_SERIES_ME17_8_10
                : EcuVariantId.CFMOTO_800NK_ME17_8_10_UNKNOWN;
        // On no match, matchResult reports the generic family at 0 but keeps the collected
        // reasons, each once; with no hit at all, only the no-match text is returned.
        return EcuFamilyProfiles.matchResult(matched, familyId, displayName, variant, finalScore, reasons, "No CFMOTO 800NK ME17.8.10 marker matched");
    }
}
