package com.dradavia.coodiag.core.ecuprofile.profiles.mse8;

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
import java.util.Locale;

import unnamed.CollectionUtils;
import unnamed.ListUtils;
import unnamed.MatchScore;
import unnamed.StringContainsUtils;
import unnamed.StringReplaceUtils;

public final class Mse8FamilyProfile implements EcuFamilyProfile {
    private static final boolean usbReadWriteSupported;
    public static final Mse8FamilyProfile INSTANCE;
    private static final EcuFamilyId familyId;
    private static final String displayName;
    private static final List<EcuVariantId> supportedVariants;
    private static final List<DtcDefinition> dtcDefinitions;
    private static final List<LiveDataPid> liveDataDefinitions;
    public static final int $stable = 8;

    private Mse8FamilyProfile() {
    }

    private static final void addMatch(MatchScore score, List evidenceList, int points, String evidenceItem) {
        score.score += points;
        evidenceList.add(evidenceItem);
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public List<DtcDefinition> getDtcDefinitions() {
        return dtcDefinitions;
    }

    @Override
    public EcuFamilyId getFamilyId() {
        return familyId;
    }

    @Override
    public List<LiveDataPid> getLiveDataDefinitions() {
        return liveDataDefinitions;
    }

    @Override
    public List<EcuServiceFunctionDefinition> getServiceFunctions() {
        return EcuFamilyProfile.super.getServiceFunctions();
    }

    @Override
    public List<EcuVariantId> getSupportedVariants() {
        return supportedVariants;
    }

    @Override
    public boolean getUsbReadWriteSupported() {
        return usbReadWriteSupported;
    }

    @Override
    public EcuProfileMatchResult match(EcuIdentificationData identification) {
        EcuVariantId variantId;
        int finalScore;
        boolean accepted;
        identification.getClass();
        String normalized = StringReplaceUtils.replace(StringReplaceUtils.replace(identification.getNormalizedSearchText(), " ", "", false), "\u0000", "", false).toUpperCase(Locale.ROOT);
        normalized.getClass();
        String searchText = identification.getNormalizedSearchText().toUpperCase(Locale.ROOT);
        searchText.getClass();
        ArrayList evidence = new ArrayList();
        MatchScore score = new MatchScore();
        boolean kove450ReferenceSignal = StringContainsUtils.contains(normalized, "89NZF14504ZFMT", false);
        if (StringContainsUtils.contains(normalized, "MSE8", false) || StringContainsUtils.contains(normalized, "MSE8.0", false)) {
            addMatch(score, evidence, 35, "MSE8.0 ECU family marker");
        }
        if (StringContainsUtils.contains(normalized, "UAES", false)) {
            addMatch(score, evidence, 20, "UAES supplier marker");
        }
        if (StringContainsUtils.contains(normalized, "8814YF300F01HJMT", false) || StringContainsUtils.contains(normalized, "YF300", false) || StringContainsUtils.contains(normalized, "790539EA", false)) {
            addMatch(score, evidence, 55, "Rieju Rally 307 R MSE8 Mode09 calibration marker");
        }
        if (StringContainsUtils.contains(normalized, "BE3EB813", false) && StringContainsUtils.contains(normalized, "8005A001", false) && StringContainsUtils.contains(normalized, "68080001", false)) {
            addMatch(score, evidence, 30, "Rieju Rally 307 R MSE8 PID mask pattern");
        }
        if (kove450ReferenceSignal) {
            addMatch(score, evidence, 95, "KOVE 450 Rally confirmed MSE8 calibration 89NZF14504ZFMT");
        }
        if (StringContainsUtils.contains(normalized, "F01R0AD7NF", false) || StringContainsUtils.contains(normalized, "F01R00D1TM", false) || StringContainsUtils.contains(normalized, "ZF450", false) || StringContainsUtils.contains(normalized, "ZF450RALLY", false)) {
            addMatch(score, evidence, 45, "KOVE 450 Rally MSE8 reference marker");
        }
        if (StringContainsUtils.contains(normalized, "BOSCH", false) && StringContainsUtils.contains(normalized, "ECM-ENGINECONTROL", false)) {
            addMatch(score, evidence, 10, "Bosch-style ECM EngineControl marker");
        }
        if (StringContainsUtils.contains(normalized, "8814YF300F01HJMT", false) || StringContainsUtils.contains(normalized, "YF300", false) && StringContainsUtils.contains(normalized, "790539EA", false) || StringContainsUtils.contains(normalized, "BE3EB813", false) && StringContainsUtils.contains(normalized, "8005A001", false) && StringContainsUtils.contains(normalized, "68080001", false)) {
            if (score.score < 95) {
                addMatch(score, evidence, 95 - score.score, "Mode09 calibration/PID masks identify Rieju Rally 307 R MSE8");
            }
        }
        if (kove450ReferenceSignal || StringContainsUtils.contains(normalized, "MSE8", false) && (StringContainsUtils.contains(normalized, "ZF450", false) || StringContainsUtils.contains(normalized, "F01R00D1TM", false) || StringContainsUtils.contains(normalized, "F01R0AD7NF", false))) {
            if (score.score < 90) {
                addMatch(score, evidence, 90 - score.score, "KOVE 450 Rally reference identifies MSE8 family");
            }
        }
        boolean hasAppSpecificIdentity = StringContainsUtils.contains(normalized, "MSE8", false) || StringContainsUtils.contains(normalized, "8814YF300F01HJMT", false) || StringContainsUtils.contains(normalized, "YF300", false) && StringContainsUtils.contains(normalized, "790539EA", false) || kove450ReferenceSignal || StringContainsUtils.contains(normalized, "F01R0AD7NF", false) || StringContainsUtils.contains(normalized, "F01R00D1TM", false);
        if (!hasAppSpecificIdentity && score.score >= 55) {
            evidence.add("Blocked: supplier/generic ECM evidence without confirmed MSE8 identity");
        }
        finalScore = Math.min(score.score, 100);
        accepted = finalScore >= 55 && hasAppSpecificIdentity;
        if (accepted) {
            variantId = kove450ReferenceSignal ? EcuVariantId.MSE8_KOVE_450_RALLY : Mse8Variants.INSTANCE.selectVariant(searchText);
        } else {
            variantId = EcuVariantId.GENERIC;
        }
        return new EcuProfileMatchResult(accepted ? EcuFamilyId.UAES_MSE8 : EcuFamilyId.GENERIC_OBD, variantId, accepted ? getDisplayName() : EcuFamilyId.GENERIC_OBD.getDisplayName(), accepted ? variantId.getDisplayName() : EcuVariantId.GENERIC.getDisplayName(), accepted ? finalScore : 0, accepted, false, !evidence.isEmpty() ? CollectionUtils.toList(CollectionUtils.copyOf(evidence)) : ListUtils.singletonList("No UAES MSE8 marker matched"), 64, null);
    }

    static {
        usbReadWriteSupported = false;
        INSTANCE = new Mse8FamilyProfile();
        familyId = EcuFamilyId.UAES_MSE8;
        displayName = "UAES / Bosch China MSE8.0";
        supportedVariants = ListUtils.listOf(new EcuVariantId[]{EcuVariantId.MSE8_RIEJU_RALLY_307_R, EcuVariantId.MSE8_KOVE_450_RALLY, EcuVariantId.MSE8_UAES_UNKNOWN});
        dtcDefinitions = Mse8DtcDatabase.INSTANCE.getFamilyDefinitions();
        liveDataDefinitions = Mse8Definitions.INSTANCE.getLiveDataDefinitions();
    }
}
