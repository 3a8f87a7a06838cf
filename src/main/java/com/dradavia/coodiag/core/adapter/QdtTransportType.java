package com.dradavia.coodiag.core.adapter;

import unnamed.EnumEntryList;
import unnamed.ListUtils;

public enum QdtTransportType {
    BLUETOOTH_CLASSIC,
    BLE,
    USB,
    UNKNOWN;

    private static final EnumEntryList entries = ListUtils.enumEntries(values());

    public static EnumEntryList getEntries() {
        return entries;
    }
}
