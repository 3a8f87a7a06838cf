package com.dradavia.coodiag.ui.screens.livedata;

import unnamed.ar;
import unnamed.h00;

enum LiveExportState {
    IDLE,
    RECORDING,
    READY,
    SAVING;

    /**
     * Built once from values(), so it follows declaration order.
     */
    private static final ar entries = h00.o(values());

    public static ar getEntries() {
        return entries;
    }
}
