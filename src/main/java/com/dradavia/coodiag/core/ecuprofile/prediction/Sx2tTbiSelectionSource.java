/*
 * Names how an Sx2tTbi selection was made, manual, automatic from the VIN or catalog, or NONE;
 * getEntries returns the entries list built once.
 */
package com.dradavia.coodiag.core.ecuprofile.prediction;

import kotlin.enums.EnumEntries;
import unnamed.ListUtils;

public enum Sx2tTbiSelectionSource {
    NONE,
    MANUAL_SETTINGS,
    AUTO_EXACT_VIN,
    AUTO_MANUFACTURER_AND_CATALOG;

    private static final EnumEntries $ENTRIES = ListUtils.entriesOf(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
