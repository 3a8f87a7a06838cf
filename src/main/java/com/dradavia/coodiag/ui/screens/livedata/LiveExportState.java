/*
 * Enumerates the four states of a live-data export and caches an entries list built once from
 * values().
 */
package com.dradavia.coodiag.ui.screens.livedata;

import kotlin.enums.EnumEntries;
import unnamed.ListUtils;

enum LiveExportState {
    IDLE,
    RECORDING,
    READY,
    SAVING;

    private static final EnumEntries entries = ListUtils.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
