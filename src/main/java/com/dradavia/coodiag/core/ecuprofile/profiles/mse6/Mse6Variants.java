/*
 * Picks an MSE6 variant from a device name by upper-casing it and testing keyword substrings in a
 * fixed order, returning the first match. The order matters because some keywords contain others,
 * so moving a check can change the result for names that hit more than one rule. Names matching no
 * rule get the generic UAES variant.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.mse6;

import com.dradavia.coodiag.core.ecuprofile.EcuVariantId;

import java.util.Locale;

import unnamed.StringContainsUtils;

/**
 * Variant selector for the MSE6 profile: picks a variant from keywords in the given name and
 * falls back to the generic UAES variant.
 */
public final class Mse6Variants {
    public static final Mse6Variants INSTANCE = new Mse6Variants();

    private Mse6Variants() {}

    public final EcuVariantId selectVariant(String deviceName) {
        // Upper-casing lets the upper-case keywords match any input case; a null name throws
        // NullPointerException here.
        String upperCase = deviceName.toUpperCase(Locale.ROOT);
        if (StringContainsUtils.contains(upperCase, "700 SERIES", false) || StringContainsUtils.contains(upperCase, "CF700", false) || StringContainsUtils.contains(upperCase, "700SR", false) || StringContainsUtils.contains(upperCase, "700MT", false)) {
            return EcuVariantId.MSE6_CFMOTO_700_SERIES;
        }
        // This check must stay before the 450 series check, since CF450MT also contains CF450 and
        // would otherwise map to MSE6_CFMOTO_450_SERIES.
        if (StringContainsUtils.contains(upperCase, "450MT", false) || StringContainsUtils.contains(upperCase, "CF450MT", false)) {
            return EcuVariantId.MSE6_CFMOTO_450MT;
        }
        // && binds tighter than ||, so this matches any of the four CF450-style codes, or CFMOTO
        // or LCE together with 8811. LCE 8811 qualifies, but 8811 alone does not.
        if ((StringContainsUtils.contains(upperCase, "CF450", false) || StringContainsUtils.contains(upperCase, "CF2450", false) || StringContainsUtils.contains(upperCase, "8811/CF2450", false) || StringContainsUtils.contains(upperCase, "8811CF2450", false)) || (StringContainsUtils.contains(upperCase, "CFMOTO", false) || StringContainsUtils.contains(upperCase, "LCE", false)) && StringContainsUtils.contains(upperCase, "8811", false)) {
            return EcuVariantId.MSE6_CFMOTO_450_SERIES;
        }
        if (StringContainsUtils.contains(upperCase, "KOVE", false) && StringContainsUtils.contains(upperCase, "450", false)) {
            return EcuVariantId.MSE6_KOVE_450_RALLY;
        }
        // Reached only when the name has KOVE without 450, for example KOVE 800X.
        if (StringContainsUtils.contains(upperCase, "KOVE", false)) {
            return EcuVariantId.MSE6_KOVE_UNKNOWN;
        }
        if (StringContainsUtils.contains(upperCase, "8814LX25801BLXMT", false)) {
            return EcuVariantId.MSE6_VOGE_DS625;
        }
        // VOGE counts here only together with DS800 or 800X, while each of the other three codes
        // matches on its own.
        if (StringContainsUtils.contains(upperCase, "8814LX28001ALXMT", false) || StringContainsUtils.contains(upperCase, "KEL800", false) || StringContainsUtils.contains(upperCase, "F05H000256", false) || (StringContainsUtils.contains(upperCase, "VOGE", false) && (StringContainsUtils.contains(upperCase, "DS800", false) || StringContainsUtils.contains(upperCase, "800X", false)))) {
            return EcuVariantId.MSE6_VOGE_DS800_SERIES;
        }
        // For example, VOGE DS625 without the part code gives MSE6_VOGE_UNKNOWN, and an empty name
        // gives MSE6_UAES_UNKNOWN.
        return StringContainsUtils.contains(upperCase, "VOGE", false) ? EcuVariantId.MSE6_VOGE_UNKNOWN : EcuVariantId.MSE6_UAES_UNKNOWN;
    }

    public static final int $stable = 0;
}
