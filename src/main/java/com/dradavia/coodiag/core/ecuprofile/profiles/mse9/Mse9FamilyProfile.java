package com.dradavia.coodiag.core.ecuprofile.profiles.mse9;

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
import unnamed.EmptyLists;
import unnamed.ListUtils;
import unnamed.MatchScore;
import unnamed.StringContainsUtils;
import unnamed.StringReplaceUtils;

/**
 * CFMOTO MSE9 family profile.
 */
public final class Mse9FamilyProfile implements EcuFamilyProfile {
    public static final Mse9FamilyProfile INSTANCE = new Mse9FamilyProfile();

    private static final EcuFamilyId familyId = EcuFamilyId.CFMOTO_1000_MSE9;

    private static final String displayName = "CFMOTO MSE9.0 SERIES";

    private static final List<EcuVariantId> supportedVariants = ListUtils.listOf(new EcuVariantId[]{
            EcuVariantId.MSE9_CFMOTO_675_SERIES,
            EcuVariantId.MSE9_CFMOTO_1000_SERIES,
            EcuVariantId.MSE9_CFMOTO_UNKNOWN
    });

    private static final List<DtcDefinition> dtcDefinitions =
            Mse9DtcDatabase.INSTANCE.getFamilyDefinitions();

    private static final List<LiveDataPid> liveDataDefinitions =
            Mse9Definitions.INSTANCE.getLiveDataDefinitions();

    private static final List<EcuServiceFunctionDefinition> serviceFunctions = EmptyLists.EMPTY;

    public static final int $stable = 8;

    private Mse9FamilyProfile() {
    }

    private static final void addMatch(MatchScore score, List<String> reasons, int weight, String reason) {
        score.score += weight;
        reasons.add(reason);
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
        return serviceFunctions;
    }

    @Override
    public List<EcuVariantId> getSupportedVariants() {
        return supportedVariants;
    }

    @Override
    public EcuProfileMatchResult match(EcuIdentificationData identification) {
        String text = StringReplaceUtils.replace(StringReplaceUtils.replace(identification.getNormalizedSearchText(), " ", "", false), "\u0000", "", false).toUpperCase(Locale.ROOT);
        ArrayList<String> reasons = new ArrayList<>();
        MatchScore score = new MatchScore();

        if (ListUtils.areEqual(identification.getVinWmi(), "LCE")) {
            addMatch(score, reasons, 20, "VIN WMI LCE / CFMOTO");
        }
        if (StringContainsUtils.contains(text, "MSE9", false) || StringContainsUtils.contains(text, "MSE9.0", false)) {
            addMatch(score, reasons, 35, "MSE9.0 ECU family marker");
        }
        if (StringContainsUtils.contains(text, "UAES", false)) {
            addMatch(score, reasons, 10, "UAES supplier marker");
        }

        List<String> cfmoto675Markers = ListUtils.listOf(new String[]{
                "CF3675", "8811CF3675", "F05H0001M4", "F01R00D2WF", "WC0211B421", "WC0211B40HT0", "675SR", "8811CF3700016GUH",
                "F01RB0D2WB", "WC0211B896", "WC0211B897", "E767DDAD"});
        for (String marker : cfmoto675Markers) {
            if (StringContainsUtils.contains(text, marker, false)) {
                int weight = switch (marker) {
                    case "CF3675" -> 40;
                    case "8811CF3675" -> 45;
                    case "F05H0001M4", "F01R00D2WF", "WC0211B421", "F01RB0D2WB", "WC0211B896", "WC0211B897" -> 30;
                    case "675SR" -> 40;
                    case "8811CF3700016GUH" -> 45;
                    default -> 15;
                };
                addMatch(score, reasons, weight, "CFMOTO 675 MSE9 marker " + marker);
            }
        }
        if (StringContainsUtils.contains(text, "EU5+", false) || StringContainsUtils.contains(text, "EU5PLUS", false)) {
            addMatch(score, reasons, 10, "CFMOTO 675 EU5+ marker");
        }

        List<String> cfmoto1000Markers = ListUtils.listOf(new String[]{
                "CFMOTO209506WX0", "209506WX0", "LCEPEZL69", "F01RB0H497", "WC0101ACA1", "6WXV-001000-2200", "292MX", "F01R00D2NS",
                "9A014414", "D5768CB4", "SW.0.00.02", "SW.0.00.04"});
        for (String marker : cfmoto1000Markers) {
            if (StringContainsUtils.contains(text, marker, false)) {
                int weight = switch (marker) {
                    case "CFMOTO209506WX0" -> 45;
                    case "209506WX0" -> 45;
                    case "LCEPEZL69" -> 35;
                    case "F01RB0H497" -> 30;
                    case "WC0101ACA1" -> 30;
                    case "6WXV-001000-2200" -> 25;
                    case "292MX" -> 25;
                    default -> 15;
                };
                addMatch(score, reasons, weight, "CFMOTO 1000 MSE9 marker " + marker);
            }
        }
        if (StringContainsUtils.contains(text, "HW.0.00.01", false) || StringContainsUtils.contains(text, "HW000001", false)) {
            addMatch(score, reasons, 10, "CFMOTO 1000 hardware marker");
        }
        if (StringContainsUtils.contains(text, "L3E-A3", false)) {
            addMatch(score, reasons, 10, "CFMOTO 1000 homologation marker");
        }

        if (StringContainsUtils.contains(text, "ECM-ENGINECONTROL", false) || StringContainsUtils.contains(text, "ECM", false)) {
            addMatch(score, reasons, 10, "ECM marker");
        }
        if (StringContainsUtils.contains(text, "BFBEF913", false) && StringContainsUtils.contains(text, "8005A001", false) && StringContainsUtils.contains(text, "6BD80001", false)) {
            addMatch(score, reasons, 25, "CFMOTO MSE9 PID mask pattern");
        }
        if (StringContainsUtils.contains(text, "00100001", false) || StringContainsUtils.contains(text, "416000100001", false)) {
            addMatch(score, reasons, 10, "CFMOTO MSE9 PID 61-80 support marker");
        }

        Mse9Variants variants = Mse9Variants.INSTANCE;
        EcuVariantId selectedVariant = variants.selectVariant(identification.getNormalizedSearchText());
        boolean variantSpecificIdentity = selectedVariant != EcuVariantId.MSE9_CFMOTO_UNKNOWN;

        // A CFMOTO VIN together with a specific variant lifts the score to 96.
        boolean strongVinVariantMatch =
                ListUtils.areEqual(identification.getVinWmi(), "LCE") &&
                variantSpecificIdentity &&
                score.score < 96;
        if (strongVinVariantMatch) {
            addMatch(score, reasons, 96 - score.score, "VIN plus variant-specific MSE9 markers identify CFMOTO " + selectedVariant.getDisplayName());
        }

        // Without an MSE9 marker or a variant-specific identity the profile stays blocked regardless of the score.
        boolean hasStrongCfmotoIdentity =
                StringContainsUtils.contains(text, "MSE9", false) ||
                        cfmoto675Markers.stream().anyMatch(marker -> StringContainsUtils.contains(text, marker, false)) ||
                        cfmoto1000Markers.stream().anyMatch(marker -> StringContainsUtils.contains(text, marker, false)) ||
                        variantSpecificIdentity;
        if (!hasStrongCfmotoIdentity && score.score >= 55) {
            reasons.add("Blocked: LCE/ECM/PID evidence without confirmed MSE9 identity");
        }

        int finalScore = Math.min(score.score, 100);
        boolean matched = finalScore >= 55 && hasStrongCfmotoIdentity;
        EcuVariantId variant = matched ? selectedVariant : EcuVariantId.GENERIC;
        String familyDisplayName = matched ? switch (variant) {
            case MSE9_CFMOTO_675_SERIES -> "CFMOTO 675 SERIES (MSE9.0)";
            case MSE9_CFMOTO_1000_SERIES -> "CFMOTO 1000 SERIES (MSE9.0)";
            default -> getDisplayName();
        } : EcuFamilyId.GENERIC_OBD.getDisplayName();
        String variantDisplayName = matched ? variant.getDisplayName() : EcuVariantId.GENERIC.getDisplayName();

        return new EcuProfileMatchResult(
                matched ? EcuFamilyId.CFMOTO_1000_MSE9 : EcuFamilyId.GENERIC_OBD,
                variant,
                familyDisplayName,
                variantDisplayName,
                matched ? finalScore : 0,
                matched,
                false,
                reasons.isEmpty() ? ListUtils.singletonList("No CFMOTO MSE9 marker matched") : CollectionUtils.toList(CollectionUtils.toMutableSet(reasons)),
                64,
                null
        );
    }

    @Override
    public boolean getUsbReadWriteSupported() {
        return EcuFamilyProfile.super.getUsbReadWriteSupported();
    }
}
