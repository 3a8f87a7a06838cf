package com.dradavia.coodiag.core.adapter;

import android.content.Context;

import unnamed.SuspendContinuation;

public final class AdapterScanManager {
    private final QdtAdapterScanner scanner = new QdtAdapterScanner();

    public final Object scan(Context context, SuspendContinuation continuation) {
        return scanner.scanAll(context, continuation);
    }

    public static final int $stable = 0;
}
