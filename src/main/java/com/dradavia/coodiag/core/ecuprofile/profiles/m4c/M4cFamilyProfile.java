package com.dradavia.coodiag.core.ecuprofile.profiles.m4c;

import com.dradavia.coodiag.core.dtc.DtcDefinition;
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId;
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyProfile;
import com.dradavia.coodiag.core.ecuprofile.EcuIdentificationData;
import com.dradavia.coodiag.core.ecuprofile.EcuProfileMatchResult;
import com.dradavia.coodiag.core.ecuprofile.EcuVariantId;
import com.dradavia.coodiag.core.ecuprofile.model.EcuServiceFunctionDefinition;
import com.dradavia.coodiag.core.livedata.LiveDataPid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.CollectionUtils;
import unnamed.IterableSizeUtils;
import unnamed.ListUtils;
import unnamed.MatchScore;
import unnamed.StringConcatUtils;
import unnamed.StringContainsUtils;
import unnamed.StringReplaceUtils;

public final class M4cFamilyProfile implements EcuFamilyProfile {

    public static final M4cFamilyProfile INSTANCE = new M4cFamilyProfile();

    private static final EcuFamilyId familyId = EcuFamilyId.M4C;

    private static final String displayName = "Vitesco M4C";

    private static final boolean usbReadWriteSupported = false;

    private static final List<EcuVariantId> supportedVariants =
            M4cVariants.INSTANCE.getAll();

    private static final List<DtcDefinition> dtcDefinitions =
            M4cDtcDatabase.INSTANCE.getFamilyDefinitions();

    private static final List<LiveDataPid> liveDataDefinitions =
            M4cDefinitions.INSTANCE.getLiveDataDefinitions();

    private static final List<EcuServiceFunctionDefinition> serviceFunctions =
            M4cDefinitions.INSTANCE.getServiceFunctions();

    private M4cFamilyProfile() {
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
    public boolean getUsbReadWriteSupported() {
        return usbReadWriteSupported;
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

    /**
     * Scores the identification evidence; the M4C family is only selected when a strong identity
     * is present and the score reaches at least 80 points.
     */
    @Override
    public EcuProfileMatchResult match(EcuIdentificationData data) {
        final EcuIdentificationData id = data;
        final String responseText = id.getNormalizedSearchText();
        final String upperText = StringReplaceUtils.replace(responseText, "\u0000", "", false).toUpperCase(Locale.ROOT);
        final String normalized = StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(
                upperText, " ", "", false), "-", "", false), "_", "", false);
        final String ecuNames = StringReplaceUtils.replace(CollectionUtils.joinToString(
                id.getEcuNames(),
                " ",
                null,
                null,
                null,
                62
        ), "\u0000", "", false).toUpperCase(Locale.ROOT);
        final String calibrations = StringReplaceUtils.replace(CollectionUtils.joinToString(
                id.getCalibrationIds(),
                " ",
                null,
                null,
                null,
                62
        ), "\u0000", "", false).toUpperCase(Locale.ROOT);
        final String softwareIds = StringReplaceUtils.replace(CollectionUtils.joinToString(
                id.getSoftwareIds(),
                " ",
                null,
                null,
                null,
                62
        ), "\u0000", "", false).toUpperCase(Locale.ROOT);
        final String rawHintsUpper = StringReplaceUtils.replace(CollectionUtils.joinToString(
                id.getRawResponses(),
                " ",
                null,
                null,
                null,
                62
        ), "\u0000", "", false).toUpperCase(Locale.ROOT);
        final String ecuTypeHints = StringConcatUtils.concat(ecuNames, " ", softwareIds, " ", rawHintsUpper);
        final String confirmedApplicationHints =
                StringConcatUtils.concat(calibrations, " ", softwareIds, " ", rawHintsUpper);
        final List<String> reasons = new ArrayList<>();
        final MatchScore score = new MatchScore();
        boolean ktmFamilyHint = (ListUtils.matches(id.getVinWmi(), "VBK")

                || ListUtils.matches(id.getVinWmi(), "ZDC")

                || ListUtils.matches(id.getVinWmi(), "ZD4")

                || StringContainsUtils.contains(upperText, "KTM", false)

                || StringContainsUtils.contains(upperText, "HUSQVARNA", false)

                || StringContainsUtils.contains(upperText, "HQV", false)

                || StringContainsUtils.contains(upperText, "GASGAS", false));
        // True when the trimmed VIN consists only of '0' characters and is at least six characters long
        String trimmedVin = StringContainsUtils.trim(id.getVin()).toString();
        boolean vinAllZeros = true;
        for (int index = 0; index < trimmedVin.length(); index++) {
            if (trimmedVin.charAt(index) != '0') {
                vinAllZeros = false;
                break;
            }
        }
        boolean vinZeroFilled = vinAllZeros && StringContainsUtils.trim(id.getVin()).toString().length() >= 6;
        boolean m4cHardwareName = StringContainsUtils.contains(ecuNames, "M4C", false) && (StringContainsUtils.contains(
                ecuNames,
                "VITESCO",
                false) || StringContainsUtils.contains(ecuNames, "CONTINENTAL", false));
        boolean m4cConfirmedEcuType = containsAnyMarker(
                ecuTypeHints,
                M4cDefinitions.INSTANCE.getConfirmedEcuTypeMarkers()
        );
        List<String> software = CollectionUtils.concat(id.getCalibrationIds(), id.getSoftwareIds());
        List<String> readableSoftwareValues = new ArrayList<>(IterableSizeUtils.sizeOf(software));
        for (Object item$iv : software) {
            readableSoftwareValues.add(StringContainsUtils.trim(StringReplaceUtils.replace(
                    (String) item$iv,
                    "\u0000",
                    "",
                    false
            )).toString().toUpperCase(Locale.ROOT));
        }
        boolean categoryMatch = false;
        searchValues:
        for (String value : readableSoftwareValues) {
            List<String> markers = M4cDefinitions.INSTANCE.getConfirmedApplicationMarkers();
            if (markers != null && markers.isEmpty()) {
                continue;
            }
            for (String marker : markers) {
                if (ListUtils.matches(value, marker.toUpperCase(Locale.ROOT))) {
                    categoryMatch = true;
                    break searchValues;
                }
            }
        }
        boolean softwarePrefixMatch = containsAnyMarker(
                confirmedApplicationHints,
                M4cDefinitions.INSTANCE.getConfirmedApplicationPrefixes()
        );
        boolean applicationMatch = categoryMatch || softwarePrefixMatch;
        boolean rejectedCalibration = containsAnyMarker(
                calibrations,
                M4cDefinitions.INSTANCE.getRejectedAutoDetectionMarkers()
        );
        boolean sheetKnownCalibration = StringContainsUtils.contains(
                normalized,
                "431T481SMR260507",
                false) || StringContainsUtils.contains(
                normalized,
                "431T481SMR",
                false) || StringContainsUtils.contains(normalized, "T481SMR260507", false) || StringContainsUtils.contains(
                normalized,
                "T481SMR",
                false);
        boolean knownCvn = StringContainsUtils.contains(normalized, "DF9E9AD1", false);
        boolean knownPerformanceSet = StringContainsUtils.contains(
                normalized,
                "BFBEB113",
                false) && StringContainsUtils.contains(normalized, "8001A000", false);
        boolean knownRuntimeEngineControl = StringContainsUtils.contains(
                normalized,
                "ECMENGINECONTROL",
                false);
        boolean knownCb431 = StringContainsUtils.contains(
                normalized,
                "CB431000KTCB4310",
                false) || StringContainsUtils.contains(
                normalized,
                "CB431010CB4310",
                false) || StringContainsUtils.contains(normalized, "KTCB4403100", false);
        boolean knownKtmTbiHexFingerprint = sheetKnownCalibration && knownCvn && knownPerformanceSet && knownRuntimeEngineControl && vinZeroFilled;
        boolean uds62F110Present = StringContainsUtils.contains(normalized, "62F110", false);
        boolean uds62F111Present = StringContainsUtils.contains(normalized, "62F111", false);
        boolean ktmTbiModelHint = (StringContainsUtils.contains(upperText, "SX-F", false)

                || StringContainsUtils.contains(normalized, "SXF", false)

                || StringContainsUtils.contains(upperText, "EXC-F", false)

                || StringContainsUtils.contains(normalized, "EXCF", false)

                || StringContainsUtils.contains(upperText, "TBI", false));
        if (m4cHardwareName) {
            M4cFamilyProfile.addEvidence(
                    score,
                    reasons,
                    15,
                    "Mode 09 ECU name contains a Vitesco M4C hint"
            );
        }
        if (m4cConfirmedEcuType) {
            M4cFamilyProfile.addEvidence(
                    score,
                    reasons,
                    80,
                    "Confirmed OEM M4C ECU type (Vitesco/SAG variant identity)"
            );
        }
        if (categoryMatch) {
            M4cFamilyProfile.addEvidence(
                    score,
                    reasons,
                    90,
                    "Exact confirmed M4C application/software marker"
            );
        } else if (softwarePrefixMatch) {
            M4cFamilyProfile.addEvidence(
                    score,
                    reasons,
                    55,
                    "Confirmed M4C application/software family prefix"
            );
        }
        if (m4cConfirmedEcuType && applicationMatch) {
            M4cFamilyProfile.addEvidence(
                    score,
                    reasons,
                    20,
                    "M4C ECU type and application are mutually consistent"
            );
        }
        if (m4cHardwareName && applicationMatch) {
            M4cFamilyProfile.addEvidence(
                    score,
                    reasons,
                    20,
                    "Mode 09 M4C ECU name and confirmed application are mutually consistent"
            );
        }
        if (uds62F110Present && m4cConfirmedEcuType) {
            M4cFamilyProfile.addEvidence(
                    score,
                    reasons,
                    15,
                    "Positive UDS F110 response confirms M4C ECU type"
            );
        }
        if (uds62F111Present && applicationMatch) {
            M4cFamilyProfile.addEvidence(
                    score,
                    reasons,
                    10,
                    "Positive UDS F111 response confirms M4C application"
            );
        }
        if (knownKtmTbiHexFingerprint) {
            M4cFamilyProfile.addEvidence(
                    score,
                    reasons,
                    98,
                    "Confirmed M4C prototype 431T481SMR Mode09/CVN/PID fingerprint"
            );
        }
        if (!knownKtmTbiHexFingerprint && sheetKnownCalibration && knownCvn && knownPerformanceSet) {
            M4cFamilyProfile.addEvidence(
                    score,
                    reasons,
                    90,
                    "M4C prototype 431T481SMR calibration/CVN/PID fingerprint"
            );
        }
        if (knownCb431) {
            M4cFamilyProfile.addEvidence(
                    score,
                    reasons,
                    20,
                    "M4C prototype CB431/CB440 marker"
            );
        }
        if (ktmFamilyHint && ktmTbiModelHint) {
            M4cFamilyProfile.addEvidence(
                    score,
                    reasons,
                    10,
                    "KTM/HQV/GASGAS offroad TBI model hint"
            );
        }
        if (StringContainsUtils.contains(upperText, "NO_APPLICATION", false) && m4cConfirmedEcuType) {
            M4cFamilyProfile.addEvidence(
                    score,
                    reasons,
                    10,
                    "M4C NO_APPLICATION boot variant marker"
            );
        }
        boolean strongIdentity = !rejectedCalibration && (m4cConfirmedEcuType || categoryMatch || m4cHardwareName && softwarePrefixMatch || knownKtmTbiHexFingerprint || sheetKnownCalibration && knownCvn && knownPerformanceSet);
        if (rejectedCalibration) {
            reasons.add(
                    "Blocked: calibration " + CollectionUtils.joinToString(
                            id.getCalibrationIds(),
                            null,
                            null,
                            null,
                            null,
                            63
                    ) + " is not a confirmed M4C software identity"
            );
        } else if (m4cHardwareName && !strongIdentity) {
            reasons.add(
                    "Blocked: generic Mode 09 M4C/Vitesco ECU name without confirmed F110 ECU type, F111/application software or prototype fingerprint"
            );
        } else if (!strongIdentity && score.score > 0) {
            reasons.add("Blocked: M4C hints are insufficient or inconsistent for automatic family selection");
        }
        int finalScore = Math.min(score.score, 100);
        boolean identified = finalScore >= 80 && strongIdentity;
        EcuVariantId variant = identified ? M4cVariants.INSTANCE.selectVariant(responseText) : EcuVariantId.GENERIC;
        return new EcuProfileMatchResult(
                identified ? EcuFamilyId.M4C : EcuFamilyId.GENERIC_OBD,
                variant,
                identified ? this.getDisplayName() : EcuFamilyId.GENERIC_OBD.getDisplayName(),
                identified ? variant.getDisplayName() : EcuVariantId.GENERIC.getDisplayName(),
                identified ? finalScore : 0,
                identified,
                false,
                !reasons.isEmpty() ? CollectionUtils.toList(CollectionUtils.distinctItems(reasons)) : ListUtils.listOf("No confirmed Vitesco M4C identity matched"),
                64,
                null
        );
    }

    private static final boolean containsAnyMarker(String text, List<String> markers) {
        if (markers != null && markers.isEmpty()) {
            return false;
        }
        Iterator<String> iterator = markers.iterator();
        while (iterator.hasNext()) {
            if (StringContainsUtils.contains(text, iterator.next(), true)) {
                return true;
            }
        }
        return false;
    }

    private static final void addEvidence(MatchScore $this$addEvidence, List<String> reasons, int points, String reason) {
        if (points <= 0) {
            return;
        }
        $this$addEvidence.score += points;
        reasons.add(reason);
    }
}
