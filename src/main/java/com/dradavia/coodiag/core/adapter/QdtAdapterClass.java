package com.dradavia.coodiag.core.adapter;

import unnamed.EnumEntryList;
import unnamed.ListUtils;

public enum QdtAdapterClass {
    QDT_BT(""),
    QDT_BLE(""),
    QDT_USB(""),
    UNKNOWN("UNKNOWN");

    private final String displayName;

    private static final EnumEntryList entries = ListUtils.enumEntries(values());

    public static EnumEntryList getEntries() {
        return entries;
    }

    QdtAdapterClass(String str) {
        this.displayName = str;
    }

    public final String getDisplayName() {
        return displayName;
    }
}
