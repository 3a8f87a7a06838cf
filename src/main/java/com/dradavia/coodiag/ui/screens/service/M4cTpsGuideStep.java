package com.dradavia.coodiag.ui.screens.service;

import unnamed.ar;
import unnamed.h00;

enum M4cTpsGuideStep {
    IDLE,
    COLD_START;

    /**
     * Built once from values(), so it lists IDLE before COLD_START.
     */
    private static final ar entries = h00.o(values());

    public static ar getEntries() {
        return entries;
    }
}
