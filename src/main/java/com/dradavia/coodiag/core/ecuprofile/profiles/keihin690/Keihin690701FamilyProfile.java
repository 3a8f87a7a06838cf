package com.dradavia.coodiag.core.ecuprofile.profiles.keihin690;

import com.dradavia.coodiag.core.dtc.DtcDefinition;
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId;
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyProfile;
import com.dradavia.coodiag.core.ecuprofile.EcuIdentificationData;
import com.dradavia.coodiag.core.ecuprofile.EcuProfileMatchResult;
import com.dradavia.coodiag.core.ecuprofile.EcuVariantId;
import com.dradavia.coodiag.core.ecuprofile.model.EcuServiceFunctionDefinition;
import com.dradavia.coodiag.core.ecuprofile.profiles.m4c.M4cDefinitions;
import com.dradavia.coodiag.core.livedata.LiveDataPid;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.MatchScore;
import unnamed.StringReplaceUtils;
import unnamed.CollectionUtils;
import unnamed.EqualityUtils;
import unnamed.ListUtils;
import unnamed.StringContainsUtils;

public final class Keihin690701FamilyProfile implements EcuFamilyProfile {
    public static final Keihin690701FamilyProfile INSTANCE = new Keihin690701FamilyProfile();

    private Keihin690701FamilyProfile() {
    }

    private static final EcuFamilyId familyId = EcuFamilyId.KEIHIN_690_701_EUR5;
    private static final String displayName = "690/700/701 SERIES";
    private static final List<EcuVariantId> supportedVariants = Keihin690701Variants.INSTANCE.getAll();
    private static final List<DtcDefinition> dtcDefinitions = Keihin690701DtcDatabase.INSTANCE.getFamilyDefinitions();
    private static final List<LiveDataPid> liveDataDefinitions = Keihin690701Definitions.INSTANCE.getLiveDataDefinitions();
    public static final int $stable = 8;

    // Adds positive points to the score and records the reason.
    private static final void match$add(MatchScore score, List<String> reasons, int points, String reason) {
        if (points <= 0) {
            return;
        }
        score.score += points;
        reasons.add(reason);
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
        return EcuFamilyProfile.super.getServiceFunctions();
    }

    @Override
    public boolean getUsbReadWriteSupported() {
        return EcuFamilyProfile.super.getUsbReadWriteSupported();
    }

    @Override
    public EcuProfileMatchResult match(EcuIdentificationData data) {
        String searchText = data.getNormalizedSearchText();
        String normalized = StringReplaceUtils.replace(StringReplaceUtils.replace(searchText, " ", "", false), "\u0000", "", false).toUpperCase(Locale.ROOT);
        String stripped = StringReplaceUtils.replace(normalized, "-", "", false);
        List<String> reasons = new ArrayList<>();
        MatchScore score = new MatchScore();
        boolean hasVbk = EqualityUtils.areEqual(data.getVinWmi(), "VBK");
        boolean hasHusqvarnaWmi = EqualityUtils.areEqual(data.getVinWmi(), "ZDC") || EqualityUtils.areEqual(data.getVinWmi(), "ZD4");
        boolean ktmHusqvarnaGasgas = hasVbk || hasHusqvarnaWmi || StringContainsUtils.contains(normalized, "KTM", false) || StringContainsUtils.contains(normalized, "HUSQVARNA", false) || StringContainsUtils.contains(normalized, "HQV", false) || StringContainsUtils.contains(normalized, "GASGAS", false);
        // L3e-A3 calibration id together with the ECM-EngineControl ECU name
        boolean l3eA3 = (StringContainsUtils.contains(normalized, "L3E-A3", false) || StringContainsUtils.contains(stripped, "L3EA3", false)) && (StringContainsUtils.contains(normalized, "ECM-ENGINECONTROL", false) || StringContainsUtils.contains(stripped, "ECMENGINECONTROL", false));
        boolean pidMaskPattern = StringContainsUtils.contains(normalized, "BC3EF011", false) || StringContainsUtils.contains(normalized, "80042001", false) || StringContainsUtils.contains(normalized, "C8088049", false) || StringContainsUtils.contains(normalized, "00100000", false);
        boolean ka606Signature = StringContainsUtils.contains(normalized, "KA606EU25R0B13", false) || StringContainsUtils.contains(normalized, "KA606", false) || StringContainsUtils.contains(normalized, "4B41363036455532355230423133", false) || StringContainsUtils.contains(normalized, "A62641031000", false) || StringContainsUtils.contains(normalized, "413632363431303331303030", false) || StringContainsUtils.contains(normalized, "VBKLSX404", false) || StringContainsUtils.contains(normalized, "328D328D", false);
        boolean mode09Full = data.getSupportedInfoTypes().contains("02") && data.getSupportedInfoTypes().contains("04") && data.getSupportedInfoTypes().contains("06") && data.getSupportedInfoTypes().contains("08") && (data.getSupportedInfoTypes().contains("0A") || data.getSupportedInfoTypes().contains("15"));
        boolean keihinMarker = StringContainsUtils.contains(normalized, "KM271EU21M0601", false) || StringContainsUtils.contains(normalized, "KM271", false) || StringContainsUtils.contains(normalized, "61941031000", false) || StringContainsUtils.contains(normalized, "KEIHINTRD", false) || StringContainsUtils.contains(normalized, "EMS_KEIHIN_KTKZ_V1_Z1", false) || StringContainsUtils.contains(normalized, "KMLM0060", false) || StringContainsUtils.contains(normalized, "KEIHIN", false) || ka606Signature || (l3eA3 && ktmHusqvarnaGasgas);
        boolean rawM4cText = StringContainsUtils.contains(normalized, "M4C", false) && (StringContainsUtils.contains(normalized, "VITESCO", false) || StringContainsUtils.contains(normalized, "CONTINENTAL", false));

        List<String> rejectedMarkers = M4cDefinitions.INSTANCE.getRejectedAutoDetectionMarkers();
        boolean rawRejectedMarker = false;
        for (String marker : rejectedMarkers) {
            String searchMarker = StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(marker, " ", "", false), "-", "", false), "_", "", false);
            if (StringContainsUtils.contains(normalized, searchMarker, false) || StringContainsUtils.contains(searchText, marker, true)) {
                rawRejectedMarker = true;
                break;
            }
        }

        // Application identity: confirmed markers first, prefixes only when no marker matched
        boolean confirmedApplication = false;
        List<String> applicationMarkers = M4cDefinitions.INSTANCE.getConfirmedApplicationMarkers();
        for (String marker : applicationMarkers) {
            if (StringContainsUtils.contains(searchText, marker, true)) {
                confirmedApplication = true;
                break;
            }
        }
        if (!confirmedApplication) {
            List<String> applicationPrefixes = M4cDefinitions.INSTANCE.getConfirmedApplicationPrefixes();
            for (String prefix : applicationPrefixes) {
                if (StringContainsUtils.contains(searchText, prefix, true)) {
                    confirmedApplication = true;
                    break;
                }
            }
        }

        boolean confirmedEcuType = false;
        List<String> ecuTypeMarkers = M4cDefinitions.INSTANCE.getConfirmedEcuTypeMarkers();
        for (String marker : ecuTypeMarkers) {
            if (StringContainsUtils.contains(searchText, marker, true)) {
                confirmedEcuType = true;
                break;
            }
        }

        boolean confirmedM4cIdentity = !rawRejectedMarker && (confirmedEcuType || (rawM4cText && confirmedApplication));

        if (StringContainsUtils.contains(normalized, "KTM/HQVKEIHIN", false) || StringContainsUtils.contains(normalized, "KTM/HQVKEIHIN690/701", false)) {
            match$add(score, reasons, 70, "Selected " + displayName + " profile");
        }
        if (hasVbk) {
            match$add(score, reasons, 20, "VIN WMI VBK / KTM Group");
        }
        if (hasHusqvarnaWmi) {
            match$add(score, reasons, 15, "VIN WMI Husqvarna candidate");
        }
        if (StringContainsUtils.contains(normalized, "VBKUSV", false)) {
            match$add(score, reasons, 15, "VBKUSV KTM road/LC4 VIN pattern");
        }
        if (StringContainsUtils.contains(normalized, "KM271EU21M0601", false) || StringContainsUtils.contains(normalized, "KM271", false)) {
            match$add(score, reasons, 35, "KM271 Keihin software marker");
        }
        if (StringContainsUtils.contains(normalized, "61941031000", false)) {
            match$add(score, reasons, 35, "Keihin ECU part 61941031000");
        }
        if (StringContainsUtils.contains(normalized, "KEIHINTRD", false)) {
            match$add(score, reasons, 25, "KEIHINTRD marker");
        }
        if (StringContainsUtils.contains(normalized, "EMS_KEIHIN_KTKZ_V1_Z1", false)) {
            match$add(score, reasons, 25, "EMS_KEIHIN_KTKZ_V1_Z1 marker");
        }
        if (StringContainsUtils.contains(normalized, "KMLM0060", false)) {
            match$add(score, reasons, 20, "KMLM0060 marker");
        }
        if ((StringContainsUtils.contains(normalized, "KA606EU25R0B13", false) || StringContainsUtils.contains(normalized, "KA606", false)) || StringContainsUtils.contains(normalized, "4B41363036455532355230423133", false)) {
            match$add(score, reasons, 35, "KA606 Keihin software/calibration marker");
        }
        if (StringContainsUtils.contains(normalized, "A62641031000", false) || StringContainsUtils.contains(normalized, "413632363431303331303030", false)) {
            match$add(score, reasons, 30, "A62641031000 Keihin ECU part marker");
        }
        if (StringContainsUtils.contains(normalized, "VBKLSX404", false)) {
            match$add(score, reasons, 15, "VBKLSX404 KTM 690/701 VIN pattern");
        }
        if (StringContainsUtils.contains(normalized, "328D328D", false) || StringContainsUtils.contains(normalized, "32 8D 32 8D", false)) {
            match$add(score, reasons, 10, "Mode 09 CVN 328D328D marker");
        }
        if (StringContainsUtils.contains(normalized, "KEIHIN", false)) {
            match$add(score, reasons, 20, "Keihin marker");
        }
        if (StringContainsUtils.contains(normalized, "SMC", false) || StringContainsUtils.contains(normalized, "ENDURO", false) || StringContainsUtils.contains(normalized, "ES700", false) || StringContainsUtils.contains(normalized, "SM700", false)) {
            match$add(score, reasons, 15, "690/700/701 vehicle marker");
        }
        if (StringContainsUtils.contains(normalized, "1290", false) || StringContainsUtils.contains(normalized, "1390", false)) {
            match$add(score, reasons, 10, "1290/1390 Keihin candidate marker");
        }
        if (StringContainsUtils.contains(normalized, "P1690", false) || StringContainsUtils.contains(normalized, "169000", false)) {
            match$add(score, reasons, 15, "UDS 3-byte DTC / P1690 trace marker");
        }
        if (StringContainsUtils.contains(normalized, "L3E-A3", false) || StringContainsUtils.contains(stripped, "L3EA3", false)) {
            match$add(score, reasons, 30, "Mode 09 CALID L3e-A3 Keihin/KTM marker");
        }
        if (StringContainsUtils.contains(normalized, "ECM-ENGINECONTROL", false) || StringContainsUtils.contains(stripped, "ECMENGINECONTROL", false)) {
            match$add(score, reasons, 20, "Mode 09 ECU name ECM-EngineControl");
        }
        if (StringContainsUtils.contains(normalized, "A08EA08E", false)) {
            match$add(score, reasons, 10, "Mode 09 CVN A08EA08E marker");
        }
        if (mode09Full && ktmHusqvarnaGasgas) {
            match$add(score, reasons, 15, "Mode 09 support 02/04/06/08/0A/15 KTM Group candidate");
        }
        if (pidMaskPattern && ktmHusqvarnaGasgas) {
            match$add(score, reasons, 15, "Mode 01 PID mask pattern matches Keihin KTM Group candidate");
        }
        if (data.getSupportedInfoTypes().contains("02") && data.getSupportedInfoTypes().contains("04") && data.getSupportedInfoTypes().contains("06") && ktmHusqvarnaGasgas) {
            match$add(score, reasons, 10, "OBD service matrix KTM Group candidate");
        }
        // Strong combined signatures raise the score to a fixed floor
        if (score.score < 95 && hasVbk && l3eA3) {
            match$add(score, reasons, 95 - score.score, "VBK + L3e-A3 + ECM-EngineControl identify Keihin KTM Group EUR5");
        }
        if (score.score < 90 && ktmHusqvarnaGasgas && l3eA3 && pidMaskPattern) {
            match$add(score, reasons, 90 - score.score, "Mode 09 + PID masks identify Keihin KTM Group EUR5");
        }
        if (score.score < 95 && ka606Signature && ktmHusqvarnaGasgas) {
            match$add(score, reasons, 95 - score.score, "KA606/F187/VIN signature identifies " + displayName + " KEIHIN EUR5");
        }
        if (score.score < 90 && (StringContainsUtils.contains(normalized, "KM271", false) || StringContainsUtils.contains(normalized, "61941031000", false))) {
            match$add(score, reasons, 90 - score.score, "KM271 / 61941031000 identify Keihin 690/701");
        }
        if (score.score < 75 && hasVbk && StringContainsUtils.contains(normalized, "KEIHIN", false)) {
            match$add(score, reasons, 75 - score.score, "VBK + Keihin 690/700/701 candidate");
        }
        if (confirmedM4cIdentity) {
            reasons.add("Blocked: confirmed Vitesco M4C identity present");
        } else if (rawM4cText) {
            reasons.add("Raw Mode 09 M4C/Vitesco text ignored because no confirmed M4C ECU type or application identity is present");
        }
        int finalScore = Math.min(score.score, 100);
        boolean matched = finalScore >= 55 && keihinMarker && !confirmedM4cIdentity;
        EcuVariantId variant = matched ? Keihin690701Variants.INSTANCE.selectVariant(searchText) : EcuVariantId.GENERIC;
        return new EcuProfileMatchResult(matched ? familyId : EcuFamilyId.GENERIC_OBD, variant, matched ? getDisplayName() : EcuFamilyId.GENERIC_OBD.getDisplayName(), matched ? variant.getDisplayName() : EcuVariantId.GENERIC.getDisplayName(), matched ? finalScore : 0, matched, false, !reasons.isEmpty() ? CollectionUtils.toList(CollectionUtils.toMutableSet(reasons)) : ListUtils.singletonList("No Keihin E5b marker matched"), 64, null);
    }
}
