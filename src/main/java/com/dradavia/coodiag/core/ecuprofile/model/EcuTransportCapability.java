/*
 * Defines three transport capability constants and caches their entries list once, so getEntries
 * never rebuilds it.
 */
package com.dradavia.coodiag.core.ecuprofile.model;

import kotlin.enums.EnumEntries;
import unnamed.ListUtils;

public enum EcuTransportCapability {
    QDT_BT,
    QDT_BLE,
    QDT_USB;

    private static final EnumEntries $ENTRIES = ListUtils.entriesOf(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
