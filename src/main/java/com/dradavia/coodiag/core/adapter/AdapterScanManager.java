/*
 * Hands every scan request to the one QdtAdapterScanner this manager creates and keeps, and
 * returns whatever its suspending scanAll returns.
 */
package com.dradavia.coodiag.core.adapter;

import android.content.Context;

import kotlin.coroutines.Continuation;

public final class AdapterScanManager {
    private final QdtAdapterScanner scanner = new QdtAdapterScanner();

    public final Object scan(Context context, Continuation continuation) {
        return scanner.scanAll(context, continuation);
    }

    public static final int $stable = 0;
}
