/*
 * Three validation states for MSE6 live-data PIDs; only NOT_SUPPORTED changes behaviour, by
 * keeping an entry out of the profile's prioritized commands.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.mse6;

import kotlin.enums.EnumEntries;
import unnamed.ListUtils;

public enum Mse6PidValidationStatus {
    VALIDATED,
    CANDIDATE,
    NOT_SUPPORTED;
    private static final EnumEntries $ENTRIES = ListUtils.enumEntries(values());
    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
