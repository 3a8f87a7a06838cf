/*
 * Enumerates the states a manufacturer lookup can report: in progress, success, and six kinds of
 * non-success; getEntries returns the constants through a list built once from values().
 */
package com.dradavia.coodiag.core.manufacturer;

import kotlin.enums.EnumEntries;
import unnamed.ListUtils;

public enum ManufacturerLookupStatus {
    IN_PROGRESS,
    SUCCESS,
    NOT_FOUND,
    INVALID_VIN,
    NETWORK_UNAVAILABLE,
    TIMEOUT,
    REMOTE_ERROR,
    PARSE_ERROR;

    private static final EnumEntries<ManufacturerLookupStatus> $ENTRIES = ListUtils.enumEntries(values());

    public static EnumEntries<ManufacturerLookupStatus> getEntries() {
        return $ENTRIES;
    }
}
