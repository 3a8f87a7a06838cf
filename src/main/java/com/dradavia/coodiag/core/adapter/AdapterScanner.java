/*
 * Suspending scan contract as seen from Java: the list of adapter candidates is delivered through
 * the continuation rather than returned directly.
 */
package com.dradavia.coodiag.core.adapter;

import android.content.Context;

import java.util.List;
import kotlin.coroutines.Continuation;

public interface AdapterScanner {
    Object scan(Context context, Continuation<? super List<AdapterCandidate>> continuation);
}
