/*
 * Picks one Keihin 690/701 variant from identification text by testing substring markers in a
 * fixed precedence order. It also lists every variant id the family can return. selectVariant
 * upper-cases the text and builds a hyphen-free copy. It returns at the first rule that fires, so
 * an earlier rule wins whenever the text carries markers for several variants.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.keihin690;

import com.dradavia.coodiag.core.ecuprofile.EcuVariantId;

import java.util.List;
import java.util.Locale;

import unnamed.ListUtils;
import unnamed.StringContainsUtils;
import unnamed.StringReplaceUtils;

/**
 * Variant detection for Keihin 690/701 EUR5.
 */
public final class Keihin690701Variants {
    public static final Keihin690701Variants INSTANCE = new Keihin690701Variants();

    private Keihin690701Variants() {
    }

    public final List<EcuVariantId> getAll() {
        return all;
    }

    /**
     * Needs non-null text, since the text is upper-cased directly. Precedence is GasGas markers,
     * then KA606, KTM part or VDD evidence, then 1290/1390, then Husqvarna, then generic KTM
     * markers, and otherwise unknown. For example, "KTM GASGAS ES700" returns the GasGas variant
     * even though it also contains "KTM".
     */
    public final EcuVariantId selectVariant(String normalizedSearchText) {
        String normalized = normalizedSearchText.toUpperCase(Locale.ROOT);
        // The hyphen-free copy lets "L3E-A3" and "L3EA3" pass the same check.
        String normalizedCompact = StringReplaceUtils.replace(normalized, "-", "", false);
        boolean ka606 = StringContainsUtils.contains(normalized, "KA606", false)
                || StringContainsUtils.contains(normalized, "KA606EU25R0B13", false)
                || StringContainsUtils.contains(normalized, "4B41363036455532355230423133", false);
        boolean ktmPart = StringContainsUtils.contains(normalized, "A62641031000", false)
                || StringContainsUtils.contains(normalized, "413632363431303331303030", false);
        // All three groups must be present: the VBKLSX404 prefix, the 328D328D value with or
        // without spaces, and L3E-A3 in either spelling.
        boolean ktmVdd = StringContainsUtils.contains(normalized, "VBKLSX404", false)
                && (StringContainsUtils.contains(normalized, "328D328D", false)
                        || StringContainsUtils.contains(normalized, "32 8D 32 8D", false))
                && (StringContainsUtils.contains(normalized, "L3E-A3", false)
                        || StringContainsUtils.contains(normalizedCompact, "L3EA3", false));

        if (StringContainsUtils.contains(normalized, "GASGAS", false)
                || StringContainsUtils.contains(normalized, "ES700", false)
                || StringContainsUtils.contains(normalized, "SM700", false)
                || StringContainsUtils.contains(normalized, "VBKGDV40", false)) {
            return EcuVariantId.KEIHIN_690_701_GASGAS_700_EUR5;
        }
        if (ka606 || ktmPart || ktmVdd) {
            return EcuVariantId.KEIHIN_690_701_KTM_690_701_KA606_EUR5;
        }
        // This rule is checked before the Husqvarna and generic KTM rules, so "KTM 1290" yields
        // the 1290/1390 candidate rather than a 690 variant.
        if (StringContainsUtils.contains(normalized, "1290", false)
                || StringContainsUtils.contains(normalized, "1390", false)) {
            return EcuVariantId.KEIHIN_1290_1390_EUR5_PLUS_CANDIDATE;
        }
        if (StringContainsUtils.contains(normalized, "HUSQVARNA", false)
                || StringContainsUtils.contains(normalized, "HQV", false)) {
            return EcuVariantId.KEIHIN_690_701_HQV_701_EUR5;
        }
        if (StringContainsUtils.contains(normalized, "KTM", false)
                || StringContainsUtils.contains(normalized, "VBKUSV", false)
                || StringContainsUtils.contains(normalized, "VBKLSX", false)
                || StringContainsUtils.contains(normalized, "L3E-A3", false)
                || StringContainsUtils.contains(normalizedCompact, "L3EA3", false)
                || StringContainsUtils.contains(normalized, "SMC", false)
                || StringContainsUtils.contains(normalized, "ENDURO", false)
                || StringContainsUtils.contains(normalized, "61941031000", false)
                || StringContainsUtils.contains(normalized, "KM271", false)) {
            return EcuVariantId.KEIHIN_690_701_KTM_690_SMC_ENDURO_EUR5;
        }
        // Reached when no marker matches, including for empty text.
        return EcuVariantId.KEIHIN_690_701_UNKNOWN;
    }

    /**
     * Holds all six ids the selector can return; its order is not the selector's precedence order.
     */
    private static final List<EcuVariantId> all = ListUtils.listOf(
            EcuVariantId.KEIHIN_690_701_KTM_690_701_KA606_EUR5,
            EcuVariantId.KEIHIN_690_701_KTM_690_SMC_ENDURO_EUR5,
            EcuVariantId.KEIHIN_690_701_HQV_701_EUR5,
            EcuVariantId.KEIHIN_690_701_GASGAS_700_EUR5,
            EcuVariantId.KEIHIN_1290_1390_EUR5_PLUS_CANDIDATE,
            EcuVariantId.KEIHIN_690_701_UNKNOWN
    );
}
