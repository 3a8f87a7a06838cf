package com.dradavia.coodiag.core.adapter;

import android.content.Context;

import unnamed.SuspendContinuation;

public interface AdapterScanner {
    Object scan(Context context, SuspendContinuation continuation);
}
