package com.dradavia.coodiag.core.dtc;

import unnamed.EnumEntryList;
import unnamed.ListUtils;

public enum DtcMode {
    STORED("43"),
    PENDING("47"),
    PERMANENT("");

    private final String responsePrefix;

    private static final EnumEntryList entries = ListUtils.enumEntries(values());

    public static EnumEntryList getEntries() {
        return entries;
    }

    DtcMode(String str) {
        this.responsePrefix = str;
    }

    public final String getResponsePrefix() {
        return responsePrefix;
    }
}
