/*
 * Holds one adapter candidate process-wide behind the INSTANCE singleton: save replaces it, get
 * returns it, and clear sets it back to null, which is also its value before any save.
 */
package com.dradavia.coodiag.core.session;

import com.dradavia.coodiag.core.adapter.AdapterCandidate;

public final class LastAdapterStore {

    public static final LastAdapterStore INSTANCE;
    /**
     * Static, so every caller shares this one value; saving null has the same effect as clear.
     */
    private static AdapterCandidate lastAdapter;
    public static final int $stable = 8;

    private LastAdapterStore() { }

    static {
        LastAdapterStore instance = new LastAdapterStore();
        INSTANCE = instance;
    }

    public final void save(AdapterCandidate candidate) {
        LastAdapterStore.lastAdapter = candidate;
    }

    public final AdapterCandidate get() {
        return LastAdapterStore.lastAdapter;
    }

    public final void clear() {
        LastAdapterStore.lastAdapter = null;
    }
}
