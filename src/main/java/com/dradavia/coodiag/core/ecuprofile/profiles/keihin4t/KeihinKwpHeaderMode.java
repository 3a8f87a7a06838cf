/*
 * Declares two constants with no fields; their entries list is built once at class load and shared
 * through getEntries().
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.keihin4t;

import kotlin.enums.EnumEntries;
import unnamed.ListUtils;

public enum KeihinKwpHeaderMode {
    LENGTH_IN_FORMAT,
    ADDITIONAL_LENGTH_BYTE;

    private static final EnumEntries $ENTRIES = ListUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
