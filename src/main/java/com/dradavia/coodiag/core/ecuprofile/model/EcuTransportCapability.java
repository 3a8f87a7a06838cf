package com.dradavia.coodiag.core.ecuprofile.model;

import unnamed.EnumEntryList;
import unnamed.ListUtils;

/**
 * Entries are built once from values(), in declaration order.
 */
public enum EcuTransportCapability {
    QDT_BT,
    QDT_BLE,
    QDT_USB;

    private static final EnumEntryList $ENTRIES = ListUtils.entriesOf(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
