/*
 * Holds two fixed lists for the MSE6 profile, and the getters return the same list objects on
 * every call. One holds the service identifiers treated as read-only, written as two-character hex
 * strings. The other holds services or actions blocked from automatic use.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.mse6;

import java.util.List;

import unnamed.ListUtils;

public final class Mse6SafetyRules {
    public static final Mse6SafetyRules INSTANCE = new Mse6SafetyRules();

    private static final List<String> readOnlyServices = ListUtils.asList(new String[]{"01", "02", "03", "04", "07", "09", "0A", "10", "19", "22", "3E"});

    /**
     * Some entries are a hex service code plus a name and others are plain descriptions, so they
     * read as display text rather than bare codes to compare against.
     */
    private static final List<String> blockedAutomaticServices = ListUtils.asList(new String[]{"11 ECUReset", "23 ReadMemoryByAddress", "27 SecurityAccess", "2E WriteDataByIdentifier", "34 RequestDownload", "36 TransferData", "37 RequestTransferExit", "85 ControlDTCSetting", "Programming session", "Flash / write / coding / readout"});

    private Mse6SafetyRules() {}

    public final List<String> getBlockedAutomaticServices() {
        return blockedAutomaticServices;
    }

    public final List<String> getReadOnlyServices() {
        return readOnlyServices;
    }

    public static final int $stable = 8;
}
