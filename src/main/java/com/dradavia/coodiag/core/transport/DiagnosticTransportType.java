/*
 * Enumerates the transport types as constants and exposes them through getEntries, a list built
 * once from values().
 */
package com.dradavia.coodiag.core.transport;

import kotlin.enums.EnumEntries;
import unnamed.ListUtils;

public enum DiagnosticTransportType {
    BLUETOOTH_ELM327,
    PRO_ADAPTER_USB,
    J2534_NATIVE_BRIDGE;

    private static final EnumEntries $ENTRIES = ListUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
