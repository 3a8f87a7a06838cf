/*
 * Enumerates adapter classes, each holding a display name fixed at construction; entries exposes
 * all four constants as an EnumEntries list built once from values().
 */
package com.dradavia.coodiag.core.adapter;

import kotlin.enums.EnumEntries;
import unnamed.ListUtils;

public enum QdtAdapterClass {
    QDT_BT(""),
    QDT_BLE(""),
    QDT_USB(""),
    UNKNOWN("UNKNOWN");

    private final String displayName;

    private static final EnumEntries entries = ListUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }

    QdtAdapterClass(String str) {
        this.displayName = str;
    }

    public final String getDisplayName() {
        return displayName;
    }
}
