package com.dradavia.coodiag.core.ecuprofile.profiles.mse9;

import com.dradavia.coodiag.core.ecuprofile.EcuVariantId;

import java.util.List;
import java.util.Locale;

import unnamed.ListUtils;
import unnamed.StringReplaceUtils;
import unnamed.StringContainsUtils;

public final class Mse9Variants {

    public static final Mse9Variants INSTANCE = new Mse9Variants();

    private Mse9Variants() {
    }

    public final EcuVariantId selectVariant(String uploadedText) {
        final String normalized = StringReplaceUtils.replace(
                StringReplaceUtils.replace(uploadedText.toUpperCase(Locale.ROOT), " ", "", false), "\u0000", "", false);

        final List<String> series675Markers = ListUtils.listOf(new String[]{
                "CF3675",
                "8811CF3675",
                "F05H0001M4",
                "F01R00D2WF",
                "WC0211B421",
                "WC0211B40HT0",
                "675SR",
                "8811CF3700016GUH",
                "F01RB0D2WB",
                "WC0211B896",
                "WC0211B897",
                "E767DDAD"
        });

        for (String key : series675Markers) {
            if (StringContainsUtils.contains(normalized, key, false)) {
                return EcuVariantId.MSE9_CFMOTO_675_SERIES;
            }
        }

        final List<String> series1000Markers = ListUtils.listOf(new String[]{
                "CFMOTO209506WX0",
                "209506WX0",
                "LCEPEZL69",
                "9A014414",
                "D5768CB4",
                "F01RB0H497",
                "F01R00D2NS",
                "WC0101ACA1",
                "6WXV-001000-2200",
                "292MX",
                "HW.0.00.01",
                "SW.0.00.02",
                "SW.0.00.04",
                "1000MT",
                "1000MTX",
                "CFMOTO1000"
        });

        for (String key : series1000Markers) {
            if (StringContainsUtils.contains(normalized, key, false)) {
                return EcuVariantId.MSE9_CFMOTO_1000_SERIES;
            }
        }

        return EcuVariantId.MSE9_CFMOTO_UNKNOWN;
    }
}
