/*
 * Holds a fixed list of service labels that the Keihin 690/701 profile marks as blocked from
 * automatic use: UDS service names with their hex identifiers, plus broader action words such as
 * Flash, Write and Coding. getBlockedAutomaticServices hands out this one shared list.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.keihin690;

import java.util.List;

import unnamed.ListUtils;

/**
 * Safety rules for Keihin 690/701: services that are blocked from automatic use.
 */
public final class Keihin690701SafetyRules {
    public static final Keihin690701SafetyRules INSTANCE = new Keihin690701SafetyRules();

    private Keihin690701SafetyRules() {
    }

    public final List<String> getBlockedAutomaticServices() {
        return blockedAutomaticServices;
    }

    private static final List<String> blockedAutomaticServices = ListUtils.listOf(
            "11 ECUReset automatic",
            "23 ReadMemoryByAddress",
            "27 SecurityAccess",
            "2E WriteDataByIdentifier",
            "34 RequestDownload",
            "36 TransferData",
            "37 RequestTransferExit",
            "85 ControlDTCSetting",
            "Flash",
            "Write",
            "Coding",
            "ECU readout"
    );
}
