package com.dradavia.coodiag.core.ecuprofile.prediction;

import unnamed.EnumEntryList;
import unnamed.ListUtils;

/**
 * getEntries returns one shared list built from values() at class load.
 */
public enum EcuPredictionSource {
    NONE,
    EXACT_VIN,
    VIN_PREFIX_MODEL_YEAR_MODEL,
    VIN_PREFIX_MODEL_YEAR;

    private static final EnumEntryList $ENTRIES = ListUtils.entriesOf(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
