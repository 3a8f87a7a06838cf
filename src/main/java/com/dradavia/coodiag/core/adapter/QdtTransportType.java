/*
 * Enumerates the transport kinds an adapter may use, with entries caching the four constants once
 * as EnumEntries.
 */
package com.dradavia.coodiag.core.adapter;

import kotlin.enums.EnumEntries;
import unnamed.ListUtils;

public enum QdtTransportType {
    BLUETOOTH_CLASSIC,
    BLE,
    USB,
    UNKNOWN;

    private static final EnumEntries entries = ListUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
