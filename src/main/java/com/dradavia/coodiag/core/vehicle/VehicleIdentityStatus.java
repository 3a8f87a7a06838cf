/*
 * The three outcomes that assess can report, from consistent through unverified to conflicting,
 * exposed through a prebuilt entries list.
 */
package com.dradavia.coodiag.core.vehicle;

import kotlin.enums.EnumEntries;
import unnamed.ListUtils;

public enum VehicleIdentityStatus {
    CONSISTENT,
    UNVERIFIED,
    CONFLICT;

    private static final EnumEntries $ENTRIES = ListUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
