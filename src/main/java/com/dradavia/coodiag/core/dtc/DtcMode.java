/*
 * Enumerates trouble-code kinds, each tied to a response prefix string given at construction;
 * entries lists the three constants as EnumEntries built once from values().
 */
package com.dradavia.coodiag.core.dtc;

import kotlin.enums.EnumEntries;
import unnamed.ListUtils;

public enum DtcMode {
    STORED("43"),
    PENDING("47"),
    PERMANENT("");

    private final String responsePrefix;

    private static final EnumEntries entries = ListUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }

    DtcMode(String str) {
        this.responsePrefix = str;
    }

    public final String getResponsePrefix() {
        return responsePrefix;
    }
}
