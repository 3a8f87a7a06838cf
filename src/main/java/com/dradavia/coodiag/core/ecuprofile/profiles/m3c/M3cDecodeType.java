/*
 * Names the ways an M3c value can be decoded; the enum holds no logic beyond exposing its
 * constants through a cached entries object.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m3c;

import kotlin.enums.EnumEntries;
import unnamed.ListUtils;

public enum M3cDecodeType {
    U8,
    U16_BE,
    U16_OR_U8,
    VEHICLE_SPEED_U16_DIV_128,
    S16_BE,
    U32_BE,
    HEX,
    ASCII,
    TEMP_A_MINUS_40,
    BATTERY_A_DIV_16,
    BATTERY_AUTO,
    PRESSURE_AUTO,
    MAP_A_TIMES_10,
    MAF_A_TIMES_4,
    MAF_AUTO,
    TPS_PERCENT_A,
    TPS_AUTO,
    RPM_RAW_DIV_4,
    SPARK_A_TIMES_15_DIV_32_MINUS_30,
    INJECTION_RAW_TIMES_0_004,
    VOLTAGE_RAW_TIMES_5_DIV_1024,
    VOLTAGE_AUTO,
    TPS_ANGLE_RAW_DIV_512,
    DISTANCE_RAW_TIMES_0_1,
    ENGINE_HOURS_MINUTES,
    BOOLEAN_A,
    BOOLEAN_OR_U8;

    /**
     * Built once from values() when the class loads, so getEntries returns this same instance on
     * every call.
     */
    private static final EnumEntries ENTRIES = ListUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
