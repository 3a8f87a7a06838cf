/*
 * Names the three trouble-code request kinds; each constant carries the hex text DtcParser
 * searches for in a reply to find where that kind's code bytes begin.
 */
package com.dradavia.coodiag.core.obd;

import kotlin.enums.EnumEntries;
import unnamed.ListUtils;

public enum DtcMode {
    STORED("43"),
    PENDING("47"),
    PERMANENT("4A");

    private static final EnumEntries<DtcMode> $ENTRIES = ListUtils.enumEntries(values());
    private final String responsePrefix;

    DtcMode(String responsePrefix) {
        this.responsePrefix = responsePrefix;
    }

    public static EnumEntries<DtcMode> getEntries() {
        return $ENTRIES;
    }

    public final String getResponsePrefix() {
        return this.responsePrefix;
    }
}
