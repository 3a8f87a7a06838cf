/*
 * Picks an MSE8 variant by upper-casing the search text and testing fixed substrings, Rieju
 * markers before KOVE markers.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.mse8;

import com.dradavia.coodiag.core.ecuprofile.EcuVariantId;

import java.util.Locale;

import unnamed.StringContainsUtils;

public final class Mse8Variants {
    public static final Mse8Variants INSTANCE = new Mse8Variants();
    public static final int $stable = 0;

    private Mse8Variants() {
    }

    public final EcuVariantId selectVariant(String searchText) {
        searchText.getClass();
        String upper = searchText.toUpperCase(Locale.ROOT);
        upper.getClass();
        // Checked first, so text holding both "YF300" and "KOVE" yields the Rieju variant.
        if (StringContainsUtils.contains(upper, "RIEJU", false) || StringContainsUtils.contains(upper, "RALLY307", false) || StringContainsUtils.contains(upper, "307R", false) || StringContainsUtils.contains(upper, "8814YF300F01HJMT", false) || StringContainsUtils.contains(upper, "YF300", false) || StringContainsUtils.contains(upper, "790539EA", false)) {
            return EcuVariantId.MSE8_RIEJU_RALLY_307_R;
        }
        // "MSE8" alone lands here, and "F01R0AD7NF" is not tested, so MSE8_UAES_UNKNOWN comes back
        // only when none of these substrings appear.
        if (StringContainsUtils.contains(upper, "KOVE", false) || StringContainsUtils.contains(upper, "ZF450", false) || StringContainsUtils.contains(upper, "450RALLY", false) || StringContainsUtils.contains(upper, "MSE8", false) || StringContainsUtils.contains(upper, "F01R00D1TM", false)) {
            return EcuVariantId.MSE8_KOVE_450_RALLY;
        }
        // Mse8FamilyProfile passes text with spaces kept, so "MSE 8" matches the family there but
        // not the "MSE8" test here.
        return EcuVariantId.MSE8_UAES_UNKNOWN;
    }
}
