/*
 * Keeps the current match result in a static field. It starts as a generic OBD match with 0 and
 * both flags false. setActiveMatch replaces that match, and reset restores the generic values.
 */
package com.dradavia.coodiag.core.ecuprofile;

import unnamed.ListUtils;

/**
 * Runtime state for the currently selected profile.
 */
public final class EcuProfileRuntime {
    public static final EcuProfileRuntime INSTANCE = new EcuProfileRuntime();

    private static EcuProfileMatchResult activeMatch = new EcuProfileMatchResult(EcuFamilyId.GENERIC_OBD, EcuVariantId.GENERIC, EcuFamilyId.GENERIC_OBD.getDisplayName(), EcuVariantId.GENERIC.getDisplayName(), 0, false, false, ListUtils.listOf("Default profile is not live-confirmed"));

    private EcuProfileRuntime() {
    }

    public final EcuProfileMatchResult getActiveMatch() {
        return activeMatch;
    }

    public final void setActiveMatch(EcuProfileMatchResult result) {
        activeMatch = result;
    }

    /**
     * Not cached: each call looks up the stored family id in EcuProfileRegistry, so any
     * unregistered id yields the generic profile.
     */
    public final EcuFamilyProfile getActiveProfile() {
        return EcuProfileRegistry.INSTANCE.findProfile(activeMatch.getFamilyId());
    }

    /**
     * Same generic values as the initial match; only the explanatory note differs.
     */
    public final void reset() {
        activeMatch = new EcuProfileMatchResult(EcuFamilyId.GENERIC_OBD, EcuVariantId.GENERIC, EcuFamilyId.GENERIC_OBD.getDisplayName(), EcuVariantId.GENERIC.getDisplayName(), 0, false, false, ListUtils.listOf("Runtime reset; no live-confirmed profile"));
    }
}
