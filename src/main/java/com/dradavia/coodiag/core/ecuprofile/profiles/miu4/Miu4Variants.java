package com.dradavia.coodiag.core.ecuprofile.profiles.miu4;

import com.dradavia.coodiag.core.ecuprofile.EcuVariantId;

/**
 * Variant selector for the MIU4 profile. Miu4FamilyProfile calls it only after a confirmed MIU4
 * fingerprint, with the search text before spaces and NUL characters are stripped.
 */
public final class Miu4Variants {
    public static final Miu4Variants INSTANCE = new Miu4Variants();

    private Miu4Variants() {
    }

    /**
     * The first match wins. Text naming the GTS 310 picks that variant; any other MIU4 identity
     * marker (calibration family 5835Mxxx, the deep identity markers) or a Vespa / Piaggio marker
     * picks the 310 series; anything else stays unknown.
     */
    public final EcuVariantId selectVariant(String searchText) {
        String normalized = Miu4Definitions.INSTANCE.normalizeSearchText(searchText);
        if (normalized.contains("GTS310")) {
            return EcuVariantId.MIU4_VESPA_GTS310;
        }
        if (Miu4Definitions.INSTANCE.hasMiu4CalibrationFamily(normalized)
                || Miu4Definitions.INSTANCE.hasMiu4DeepIdentityMarker(normalized)
                || normalized.contains("VESPA")
                || normalized.contains("PIAGGIO")) {
            return EcuVariantId.MIU4_VESPA_310_SERIES;
        }
        return EcuVariantId.MIU4_VESPA_UNKNOWN;
    }
}
