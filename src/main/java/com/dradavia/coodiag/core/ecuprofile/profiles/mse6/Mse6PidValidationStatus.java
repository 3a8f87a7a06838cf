package com.dradavia.coodiag.core.ecuprofile.profiles.mse6;

import unnamed.EnumEntryList;
import unnamed.ListUtils;

/**
 * Entries marked NOT_SUPPORTED are kept out of the prioritized commands and so out of the
 * live-data definitions.
 */
public enum Mse6PidValidationStatus {
    VALIDATED,
    CANDIDATE,
    NOT_SUPPORTED;
    private static final EnumEntryList $ENTRIES = ListUtils.enumEntries(values());
    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
