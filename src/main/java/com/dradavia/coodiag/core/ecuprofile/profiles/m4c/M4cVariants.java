/*
 * Maps free-form ECU identification text to an M4C EcuVariantId and holds the fixed catalogue of
 * those ids. selectVariant uppercases the text and first defers to detectOemCapabilityVariant. It
 * then walks an ordered chain of substring tests in which the first match wins, ending in a
 * generic fallback. Both collections are built once in the static block and shared through the
 * singleton's getters.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m4c;

import com.dradavia.coodiag.core.ecuprofile.EcuVariantId;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import unnamed.ListUtils;
import unnamed.SetUtils;
import unnamed.StringContainsUtils;
import unnamed.StringReplaceUtils;

public final class M4cVariants {

    /**
     * Sole instance: the constructor is private, and selectVariant reaches
     * detectOemCapabilityVariant through it.
     */
    public static final M4cVariants INSTANCE = new M4cVariants();

    /**
     * Every id either selection method can return, set in the static block.
     */
    private static final List<EcuVariantId> all;
    private static final Set<EcuVariantId> oemBootVariants;
    public static final int $stable = 8;

    private M4cVariants() {
    }

    public final List<EcuVariantId> getAll() {
        return all;
    }

    public final EcuVariantId selectVariant(String text) {
        // Locale.ROOT keeps uppercasing independent of the device language, so markers such as
        // NO_APPLICATION still match.
        String upper = text.toUpperCase(Locale.ROOT);
        // Spaces removed and dashes turned into underscores
        String condensed = StringReplaceUtils.replace(StringReplaceUtils.replace(upper, " ", "", false), "-", "_", false);
        // Boot mode only decides between a V1/V2 id and its _BOOT twin below.
        boolean isBoot = StringContainsUtils.contains(upper, "NO_APPLICATION", false);
        // Runs first, so an explicit EMS_ name beats every marker test below; a null result lets
        // the chain continue.
        EcuVariantId oemVariant = INSTANCE.detectOemCapabilityVariant(text);
        if (oemVariant != null) {
            return oemVariant;
        }
        // The last marker is matched both packed and with spaces between character pairs.
        if (StringContainsUtils.contains(upper, "431T481SMR", false) || StringContainsUtils.contains(upper, "T481SMR", false) || StringContainsUtils.contains(upper, "DF9E9AD1", false) || StringContainsUtils.contains(upper, "DF 9E 9A D1", false)) {
            return EcuVariantId.M4C_VITESCO_PROTOTYPE_431T481SMR;
        }
        // Boot ids need NO_APPLICATION plus the underscore form M4C_V1; the spaced form M4C V1
        // further down gives the normal id even in boot mode.
        if (isBoot && StringContainsUtils.contains(upper, "M4C_V1", false)) {
            return EcuVariantId.M4C_VITESCO_V1_BOOT;
        }
        // These part numbers give V1 whether or not the boot flag is set.
        if (StringContainsUtils.contains(upper, "KA40EU2461001", false) || StringContainsUtils.contains(upper, "KA450EU2461001", false)) {
            return EcuVariantId.M4C_VITESCO_V1;
        }
        if (isBoot && StringContainsUtils.contains(upper, "M4C_V2", false)) {
            return EcuVariantId.M4C_VITESCO_V2_BOOT;
        }
        if (StringContainsUtils.contains(upper, "M4C V1", false)) {
            return EcuVariantId.M4C_VITESCO_V1;
        }
        if (StringContainsUtils.contains(upper, "M4C V2", false)) {
            return EcuVariantId.M4C_VITESCO_V2;
        }
        // Each nested if rules out one family, and the first family whose markers appear returns.
        // This test catches 2T TBI: the phrase spaced, underscored or packed, A420/A440/A450, or
        // SX with TBI and one of 125/150/250/300. Example: "250 SX TBI" has SX, TBI and 250, so it
        // returns M4C_KTM_SX_2T_TBI and never reaches the "250 SX" test of the SX-F branch.
        if (!StringContainsUtils.contains(upper, "SX 2T TBI", false) && !StringContainsUtils.contains(condensed, "SX_2T_TBI", false) && !StringContainsUtils.contains(condensed, "SX2TTBI", false) && !StringContainsUtils.contains(upper, "A420", false) && !StringContainsUtils.contains(upper, "A440", false) && !StringContainsUtils.contains(upper, "A450", false) && ((!StringContainsUtils.contains(upper, "SX", false) && !StringContainsUtils.contains(condensed, "SX", false)) || !StringContainsUtils.contains(upper, "TBI", false) || (!StringContainsUtils.contains(upper, "125", false) && !StringContainsUtils.contains(upper, "150", false) && !StringContainsUtils.contains(upper, "250", false) && !StringContainsUtils.contains(upper, "300", false)))) {
            // "250 SX-F 2023" has SX but no TBI, so it passes the test above and returns
            // M4C_VITESCO_SX_F_2023_PLUS here.
            if (!StringContainsUtils.contains(upper, "SX-F", false) && !StringContainsUtils.contains(condensed, "SXF", false) && !StringContainsUtils.contains(upper, "250 SX", false) && !StringContainsUtils.contains(upper, "350 SX", false) && !StringContainsUtils.contains(upper, "450 SX", false)) {
                // Example: "350 EXC" contains no SX and so returns M4C_VITESCO_EXC_F_2024_PLUS.
                if (!StringContainsUtils.contains(upper, "EXC-F", false) && !StringContainsUtils.contains(condensed, "EXCF", false) && !StringContainsUtils.contains(upper, "250 EXC", false) && !StringContainsUtils.contains(upper, "350 EXC", false) && !StringContainsUtils.contains(upper, "450 EXC", false) && !StringContainsUtils.contains(upper, "500 EXC", false)) {
                    // TBI with a listed displacement but no SX also lands here: "300 TBI" returns
                    // M4C_VITESCO_2T_SX_EFI_UDS_CAN.
                    if (!StringContainsUtils.contains(upper, "SX EFI", false) && (!StringContainsUtils.contains(upper, "TBI", false) || (!StringContainsUtils.contains(upper, "125", false) && !StringContainsUtils.contains(upper, "150", false) && !StringContainsUtils.contains(upper, "250", false) && !StringContainsUtils.contains(upper, "300", false)))) {
                        if (!StringContainsUtils.contains(upper, "7E0", false) && !StringContainsUtils.contains(upper, "7E8", false) && !StringContainsUtils.contains(upper, "UDS", false)) {
                            // TBI without a listed displacement gives the TBI series id.
                            if (StringContainsUtils.contains(upper, "TBI", false)) {
                                return EcuVariantId.M4C_KTM_HQV_TBI_SERIES;
                            }
                            // Anything else, empty text included, ends at M4C_VITESCO_GENERIC.
                            return (StringContainsUtils.contains(upper, "M4C", false) || StringContainsUtils.contains(upper, "VITESCO", false)) ? EcuVariantId.M4C_VITESCO_GENERIC : EcuVariantId.M4C_VITESCO_GENERIC;
                        }
                        return EcuVariantId.M4C_VITESCO_UDS_CAN_7E0_7E8;
                    }
                    return EcuVariantId.M4C_VITESCO_2T_SX_EFI_UDS_CAN;
                }
                return EcuVariantId.M4C_VITESCO_EXC_F_2024_PLUS;
            }
            return EcuVariantId.M4C_VITESCO_SX_F_2023_PLUS;
        }
        return EcuVariantId.M4C_KTM_SX_2T_TBI;
    }

    public final Set<EcuVariantId> getOemBootVariants() {
        return oemBootVariants;
    }

    /**
     * Matches explicit EMS_SAG_ and EMS_VITESCO_ names and returns the _BOOT twin when
     * NO_APPLICATION is present. A null result means no name matched.
     */
    public final EcuVariantId detectOemCapabilityVariant(String text) {
        String upper = text.toUpperCase(Locale.ROOT);
        boolean isBoot = StringContainsUtils.contains(upper, "NO_APPLICATION", false);
        if (StringContainsUtils.contains(upper, "EMS_SAG_M4C_2EN_V1", false)) {
            return isBoot ? EcuVariantId.M4C_SAG_2S_EN_V1_BOOT : EcuVariantId.M4C_SAG_2S_EN_V1;
        }
        if (StringContainsUtils.contains(upper, "EMS_SAG_M4C_2MX_V1", false)) {
            return isBoot ? EcuVariantId.M4C_SAG_2S_MX_V1_BOOT : EcuVariantId.M4C_SAG_2S_MX_V1;
        }
        if (StringContainsUtils.contains(upper, "EMS_SAG_M4C_4EN_V1", false)) {
            return isBoot ? EcuVariantId.M4C_SAG_4S_EN_V1_BOOT : EcuVariantId.M4C_SAG_4S_EN_V1;
        }
        if (StringContainsUtils.contains(upper, "EMS_SAG_M4C_4MX_V1", false)) {
            return isBoot ? EcuVariantId.M4C_SAG_4S_MX_V1_BOOT : EcuVariantId.M4C_SAG_4S_MX_V1;
        }
        if (StringContainsUtils.contains(upper, "EMS_SAG_M4C_HW6_V1", false)) {
            // HW6 exists only as a boot id, so outside boot mode this returns null and
            // selectVariant goes on with its marker chain.
            return isBoot ? EcuVariantId.M4C_SAG_HW6_V1_BOOT : null;
        }
        if (StringContainsUtils.contains(upper, "EMS_VITESCO_M4C_V1", false)) {
            return isBoot ? EcuVariantId.M4C_VITESCO_V1_BOOT : EcuVariantId.M4C_VITESCO_V1;
        }
        if (StringContainsUtils.contains(upper, "EMS_VITESCO_M4C_V2", false)) {
            return isBoot ? EcuVariantId.M4C_VITESCO_V2_BOOT : EcuVariantId.M4C_VITESCO_V2;
        }
        return null;
    }

    static {
        // Twenty-one ids: seven plain, then their seven boot forms, then the seven marker-chain
        // ids.
        EcuVariantId[] allVariants = {EcuVariantId.M4C_VITESCO_PROTOTYPE_431T481SMR, EcuVariantId.M4C_VITESCO_V1, EcuVariantId.M4C_VITESCO_V2, EcuVariantId.M4C_SAG_2S_EN_V1, EcuVariantId.M4C_SAG_2S_MX_V1, EcuVariantId.M4C_SAG_4S_EN_V1, EcuVariantId.M4C_SAG_4S_MX_V1, EcuVariantId.M4C_VITESCO_V1_BOOT, EcuVariantId.M4C_VITESCO_V2_BOOT, EcuVariantId.M4C_SAG_2S_EN_V1_BOOT, EcuVariantId.M4C_SAG_2S_MX_V1_BOOT, EcuVariantId.M4C_SAG_4S_EN_V1_BOOT, EcuVariantId.M4C_SAG_4S_MX_V1_BOOT, EcuVariantId.M4C_SAG_HW6_V1_BOOT, EcuVariantId.M4C_VITESCO_UDS_CAN_7E0_7E8, EcuVariantId.M4C_VITESCO_SX_F_2023_PLUS, EcuVariantId.M4C_VITESCO_EXC_F_2024_PLUS, EcuVariantId.M4C_KTM_SX_2T_TBI, EcuVariantId.M4C_VITESCO_2T_SX_EFI_UDS_CAN, EcuVariantId.M4C_KTM_HQV_TBI_SERIES, EcuVariantId.M4C_VITESCO_GENERIC};
        all = ListUtils.listOf(allVariants);
        // Exactly the _BOOT entries of all. Each of them is returned only when NO_APPLICATION was
        // seen.
        oemBootVariants = SetUtils.setOf(new EcuVariantId[]{EcuVariantId.M4C_VITESCO_V1_BOOT, EcuVariantId.M4C_VITESCO_V2_BOOT, EcuVariantId.M4C_SAG_2S_EN_V1_BOOT, EcuVariantId.M4C_SAG_2S_MX_V1_BOOT, EcuVariantId.M4C_SAG_4S_EN_V1_BOOT, EcuVariantId.M4C_SAG_4S_MX_V1_BOOT, EcuVariantId.M4C_SAG_HW6_V1_BOOT});
    }
}
