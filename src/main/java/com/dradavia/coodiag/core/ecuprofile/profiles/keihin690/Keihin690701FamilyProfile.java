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

import unnamed.am0;
import unnamed.dx0;
import unnamed.ee;
import unnamed.h00;
import unnamed.ww0;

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
    private static final void match$add(am0 score, List<String> reasons, int points, String reason) {
        if (points <= 0) {
            return;
        }
        score.d += points;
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
        String normalized = dx0.z(dx0.z(searchText, " ", "", false), "\u0000", "", false).toUpperCase(Locale.ROOT);
        String stripped = dx0.z(normalized, "-", "", false);
        List<String> reasons = new ArrayList<>();
        am0 score = new am0();
        boolean hasVbk = h00.c(data.getVinWmi(), "VBK");
        boolean hasHusqvarnaWmi = h00.c(data.getVinWmi(), "ZDC") || h00.c(data.getVinWmi(), "ZD4");
        boolean ktmHusqvarnaGasgas = hasVbk || hasHusqvarnaWmi || ww0.G(normalized, "KTM", false) || ww0.G(normalized, "HUSQVARNA", false) || ww0.G(normalized, "HQV", false) || ww0.G(normalized, "GASGAS", false);
        // L3e-A3 calibration id together with the ECM-EngineControl ECU name
        boolean l3eA3 = (ww0.G(normalized, "L3E-A3", false) || ww0.G(stripped, "L3EA3", false)) && (ww0.G(normalized, "ECM-ENGINECONTROL", false) || ww0.G(stripped, "ECMENGINECONTROL", false));
        boolean pidMaskPattern = ww0.G(normalized, "BC3EF011", false) || ww0.G(normalized, "80042001", false) || ww0.G(normalized, "C8088049", false) || ww0.G(normalized, "00100000", false);
        boolean ka606Signature = ww0.G(normalized, "KA606EU25R0B13", false) || ww0.G(normalized, "KA606", false) || ww0.G(normalized, "4B41363036455532355230423133", false) || ww0.G(normalized, "A62641031000", false) || ww0.G(normalized, "413632363431303331303030", false) || ww0.G(normalized, "VBKLSX404", false) || ww0.G(normalized, "328D328D", false);
        boolean mode09Full = data.getSupportedInfoTypes().contains("02") && data.getSupportedInfoTypes().contains("04") && data.getSupportedInfoTypes().contains("06") && data.getSupportedInfoTypes().contains("08") && (data.getSupportedInfoTypes().contains("0A") || data.getSupportedInfoTypes().contains("15"));
        boolean keihinMarker = ww0.G(normalized, "KM271EU21M0601", false) || ww0.G(normalized, "KM271", false) || ww0.G(normalized, "61941031000", false) || ww0.G(normalized, "KEIHINTRD", false) || ww0.G(normalized, "EMS_KEIHIN_KTKZ_V1_Z1", false) || ww0.G(normalized, "KMLM0060", false) || ww0.G(normalized, "KEIHIN", false) || ka606Signature || (l3eA3 && ktmHusqvarnaGasgas);
        boolean rawM4cText = ww0.G(normalized, "M4C", false) && (ww0.G(normalized, "VITESCO", false) || ww0.G(normalized, "CONTINENTAL", false));

        List<String> rejectedMarkers = M4cDefinitions.INSTANCE.getRejectedAutoDetectionMarkers();
        boolean rawRejectedMarker = false;
        for (String marker : rejectedMarkers) {
            String searchMarker = dx0.z(dx0.z(dx0.z(marker, " ", "", false), "-", "", false), "_", "", false);
            if (ww0.G(normalized, searchMarker, false) || ww0.G(searchText, marker, true)) {
                rawRejectedMarker = true;
                break;
            }
        }

        // Application identity: confirmed markers first, prefixes only when no marker matched
        boolean confirmedApplication = false;
        List<String> applicationMarkers = M4cDefinitions.INSTANCE.getConfirmedApplicationMarkers();
        for (String marker : applicationMarkers) {
            if (ww0.G(searchText, marker, true)) {
                confirmedApplication = true;
                break;
            }
        }
        if (!confirmedApplication) {
            List<String> applicationPrefixes = M4cDefinitions.INSTANCE.getConfirmedApplicationPrefixes();
            for (String prefix : applicationPrefixes) {
                if (ww0.G(searchText, prefix, true)) {
                    confirmedApplication = true;
                    break;
                }
            }
        }

        boolean confirmedEcuType = false;
        List<String> ecuTypeMarkers = M4cDefinitions.INSTANCE.getConfirmedEcuTypeMarkers();
        for (String marker : ecuTypeMarkers) {
            if (ww0.G(searchText, marker, true)) {
                confirmedEcuType = true;
                break;
            }
        }

        boolean confirmedM4cIdentity = !rawRejectedMarker && (confirmedEcuType || (rawM4cText && confirmedApplication));

        if (ww0.G(normalized, "KTM/HQVKEIHIN", false) || ww0.G(normalized, "KTM/HQVKEIHIN690/701", false)) {
            match$add(score, reasons, 70, "Selected " + displayName + " profile");
        }
        if (hasVbk) {
            match$add(score, reasons, 20, "VIN WMI VBK / KTM Group");
        }
        if (hasHusqvarnaWmi) {
            match$add(score, reasons, 15, "VIN WMI Husqvarna candidate");
        }
        if (ww0.G(normalized, "VBKUSV", false)) {
            match$add(score, reasons, 15, "VBKUSV KTM road/LC4 VIN pattern");
        }
        if (ww0.G(normalized, "KM271EU21M0601", false) || ww0.G(normalized, "KM271", false)) {
            match$add(score, reasons, 35, "KM271 Keihin software marker");
        }
        if (ww0.G(normalized, "61941031000", false)) {
            match$add(score, reasons, 35, "Keihin ECU part 61941031000");
        }
        if (ww0.G(normalized, "KEIHINTRD", false)) {
            match$add(score, reasons, 25, "KEIHINTRD marker");
        }
        if (ww0.G(normalized, "EMS_KEIHIN_KTKZ_V1_Z1", false)) {
            match$add(score, reasons, 25, "EMS_KEIHIN_KTKZ_V1_Z1 marker");
        }
        if (ww0.G(normalized, "KMLM0060", false)) {
            match$add(score, reasons, 20, "KMLM0060 marker");
        }
        if ((ww0.G(normalized, "KA606EU25R0B13", false) || ww0.G(normalized, "KA606", false)) || ww0.G(normalized, "4B41363036455532355230423133", false)) {
            match$add(score, reasons, 35, "KA606 Keihin software/calibration marker");
        }
        if (ww0.G(normalized, "A62641031000", false) || ww0.G(normalized, "413632363431303331303030", false)) {
            match$add(score, reasons, 30, "A62641031000 Keihin ECU part marker");
        }
        if (ww0.G(normalized, "VBKLSX404", false)) {
            match$add(score, reasons, 15, "VBKLSX404 KTM 690/701 VIN pattern");
        }
        if (ww0.G(normalized, "328D328D", false) || ww0.G(normalized, "32 8D 32 8D", false)) {
            match$add(score, reasons, 10, "Mode 09 CVN 328D328D marker");
        }
        if (ww0.G(normalized, "KEIHIN", false)) {
            match$add(score, reasons, 20, "Keihin marker");
        }
        if (ww0.G(normalized, "SMC", false) || ww0.G(normalized, "ENDURO", false) || ww0.G(normalized, "ES700", false) || ww0.G(normalized, "SM700", false)) {
            match$add(score, reasons, 15, "690/700/701 vehicle marker");
        }
        if (ww0.G(normalized, "1290", false) || ww0.G(normalized, "1390", false)) {
            match$add(score, reasons, 10, "1290/1390 Keihin candidate marker");
        }
        if (ww0.G(normalized, "P1690", false) || ww0.G(normalized, "169000", false)) {
            match$add(score, reasons, 15, "UDS 3-byte DTC / P1690 trace marker");
        }
        if (ww0.G(normalized, "L3E-A3", false) || ww0.G(stripped, "L3EA3", false)) {
            match$add(score, reasons, 30, "Mode 09 CALID L3e-A3 Keihin/KTM marker");
        }
        if (ww0.G(normalized, "ECM-ENGINECONTROL", false) || ww0.G(stripped, "ECMENGINECONTROL", false)) {
            match$add(score, reasons, 20, "Mode 09 ECU name ECM-EngineControl");
        }
        if (ww0.G(normalized, "A08EA08E", false)) {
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
        if (score.d < 95 && hasVbk && l3eA3) {
            match$add(score, reasons, 95 - score.d, "VBK + L3e-A3 + ECM-EngineControl identify Keihin KTM Group EUR5");
        }
        if (score.d < 90 && ktmHusqvarnaGasgas && l3eA3 && pidMaskPattern) {
            match$add(score, reasons, 90 - score.d, "Mode 09 + PID masks identify Keihin KTM Group EUR5");
        }
        if (score.d < 95 && ka606Signature && ktmHusqvarnaGasgas) {
            match$add(score, reasons, 95 - score.d, "KA606/F187/VIN signature identifies " + displayName + " KEIHIN EUR5");
        }
        if (score.d < 90 && (ww0.G(normalized, "KM271", false) || ww0.G(normalized, "61941031000", false))) {
            match$add(score, reasons, 90 - score.d, "KM271 / 61941031000 identify Keihin 690/701");
        }
        if (score.d < 75 && hasVbk && ww0.G(normalized, "KEIHIN", false)) {
            match$add(score, reasons, 75 - score.d, "VBK + Keihin 690/700/701 candidate");
        }
        if (confirmedM4cIdentity) {
            reasons.add("Blocked: confirmed Vitesco M4C identity present");
        } else if (rawM4cText) {
            reasons.add("Raw Mode 09 M4C/Vitesco text ignored because no confirmed M4C ECU type or application identity is present");
        }
        int finalScore = Math.min(score.d, 100);
        boolean matched = finalScore >= 55 && keihinMarker && !confirmedM4cIdentity;
        EcuVariantId variant = matched ? Keihin690701Variants.INSTANCE.selectVariant(searchText) : EcuVariantId.GENERIC;
        return new EcuProfileMatchResult(matched ? familyId : EcuFamilyId.GENERIC_OBD, variant, matched ? getDisplayName() : EcuFamilyId.GENERIC_OBD.getDisplayName(), matched ? variant.getDisplayName() : EcuVariantId.GENERIC.getDisplayName(), matched ? finalScore : 0, matched, false, !reasons.isEmpty() ? ee.t0(ee.v0(reasons)) : h00.A("No Keihin E5b marker matched"), 64, null);
    }
}
