/*
 * Names where an ECU prediction came from, from NONE through exact VIN to two VIN-prefix variants;
 * getEntries returns the entries list built once.
 */
package com.dradavia.coodiag.core.ecuprofile.prediction;

import kotlin.enums.EnumEntries;
import unnamed.ListUtils;

public enum EcuPredictionSource {
    NONE,
    EXACT_VIN,
    VIN_PREFIX_MODEL_YEAR_MODEL,
    VIN_PREFIX_MODEL_YEAR;

    private static final EnumEntries $ENTRIES = ListUtils.entriesOf(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
