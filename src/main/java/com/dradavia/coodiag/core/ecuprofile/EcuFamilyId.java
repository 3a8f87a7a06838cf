/*
 * Lists the ECU family profiles, pairing each constant with a lowercase string id and a
 * human-readable name; getEntries exposes every constant in declaration order through a list built
 * once from values().
 */
package com.dradavia.coodiag.core.ecuprofile;

import kotlin.enums.EnumEntries;
import unnamed.ListUtils;

/**
 * Stable identifiers for the ECU family profiles, each with a display name.
 */
public enum EcuFamilyId {
    /**
     * GENERIC_OBD is the family that EcuProfileRuntime starts with and returns to on reset.
     */
    GENERIC_OBD("generic_obd", "Generic OBD"),
    M3C("m3c", "Synerject / Continental M3C"),
    M4C("m4c", "M4C"),
    KWP2000_KLINE("kwp2000_kline", "KWP2000 K-Line"),
    KEIHIN_4T("keihin_4t", "Keihin 4T"),
    KEIHIN_690_701_EUR5("keihin_690_701_eur5", "690/700/701 SERIES"),
    UAES_MSE6("uaes_mse6", "UAES / Bosch China MSE6.0"),
    UAES_MSE8("uaes_mse8", "UAES / Bosch China MSE8.0"),
    MAGNETI_MARELLI_MIU4("magneti_marelli_miu4", "Magneti Marelli MIU4"),
    VESPA_GTS_125_BOSCH_EMS("vespa_gts_125_bosch_ems", "VESPA GTS 125"),
    BOSCH_ME17_9_21_LC8C("bosch_me17_9_21_lc8c", "Bosch ME17.9.21 / LC8c E5b"),
    KTM_INDIA_125_390_BOSCH_EMS("ktm_india_125_390_bosch_ems", "KTM INDIA 125 / 390"),
    BOSCH_ME17("bosch_me17", "Bosch ME17"),
    BOSCH_MED17("bosch_med17", "Bosch MED17"),
    CFMOTO_1000_MSE9("cfmoto_1000_mse9", "CFMOTO MSE9.0 SERIES"),
    CFMOTO_800NK_ME17_8_10("cfmoto_800nk_me17_8_10", "CFMOTO 800NK SERIES (ME17.8.10)"),
    VOGE_DS900_MED17_8_10("voge_ds900_med17_8_10", "VOGE DS900 SERIES (MED17)");

    /**
     * Built once during class initialization, so getEntries hands back the same object on each
     * call instead of the fresh array that values() creates.
     */
    private static final EnumEntries $ENTRIES = ListUtils.enumEntries(values());
    /**
     * The lowercase form of the constant's own name, kept as a separate string so it does not
     * change if the constants are reordered.
     */
    private final String stableId;
    private final String displayName;

    EcuFamilyId(String stableId, String displayName) {
        this.stableId = stableId;
        this.displayName = displayName;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public String getStableId() {
        return stableId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
