package com.dradavia.coodiag.core.ecuprofile.profiles.ktmindia;

import com.dradavia.coodiag.core.ecuprofile.EcuVariantId;

import java.util.List;
import java.util.Locale;

import unnamed.StringContainsUtils;
import unnamed.StringReplaceUtils;
import unnamed.ListUtils;

/**
 * Supported KTM India 125/390 ECU variants.
 */
public final class KtmIndia125390Variants {
    public static final KtmIndia125390Variants INSTANCE = new KtmIndia125390Variants();
    private static final List<EcuVariantId> all = ListUtils.listOf(new EcuVariantId[]{EcuVariantId.KTM_INDIA_125_390_KM963_BOSCH_EMS, EcuVariantId.KTM_INDIA_125_390_BOSCH_EMS_UNKNOWN});
    public static final int $stable;

    static {
        $stable = 8;
    }

    private KtmIndia125390Variants() {
    }

    /**
     * Ordered supported variants: KM963 first, then the unknown fallback.
     */
    public final List<EcuVariantId> getAll() {
        return all;
    }

    /**
     * Selects the KM963 variant when a known KM963 ID appears in the identifier, otherwise the fallback.
     */
    public final EcuVariantId selectVariant(String bmwHexClientId) {
        bmwHexClientId.getClass();
        String upper = StringReplaceUtils.replace(StringReplaceUtils.replace(bmwHexClientId, " ", "", false), "\u0000", "", false).toUpperCase(Locale.ROOT);
        return (StringContainsUtils.contains(upper, "KM963EU259600300", false) || StringContainsUtils.contains(upper, "KM963EU2596003", false) || StringContainsUtils.contains(upper, "VBKJ2J404", false) || StringContainsUtils.contains(upper, "D60FADDF", false)) ? EcuVariantId.KTM_INDIA_125_390_KM963_BOSCH_EMS : EcuVariantId.KTM_INDIA_125_390_BOSCH_EMS_UNKNOWN;
    }
}
