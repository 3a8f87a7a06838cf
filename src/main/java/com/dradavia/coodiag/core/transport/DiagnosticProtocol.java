/*
 * Lists the diagnostic protocols as enum constants. getEntries returns a list that is built once
 * from values() when the enum is initialised.
 */
package com.dradavia.coodiag.core.transport;

import kotlin.enums.EnumEntries;
import unnamed.ListUtils;

public enum DiagnosticProtocol {
    OBD_CAN_11BIT_500K,
    OBD_CAN_11BIT_250K,
    KWP2000_ON_CAN_11BIT_500K,
    KWP2000_KLINE_10417,
    KWP2000_KLINE_62500,
    RAW_USB_ADAPTER;

    private static final EnumEntries $ENTRIES = ListUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
