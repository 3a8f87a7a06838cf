/*
 * Lists two guide steps, IDLE and COLD_START, and caches an entries list built once from values().
 */
package com.dradavia.coodiag.ui.screens.service;

import kotlin.enums.EnumEntries;
import unnamed.ListUtils;

enum M4cTpsGuideStep {
    IDLE,
    COLD_START;

    private static final EnumEntries entries = ListUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
