/*
 * Singleton holding one fixed list of UDS service labels and operation names, returned unchanged
 * by getBlockedAutomaticServices; the class itself checks nothing against the list.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.me17lc8c;

import java.util.List;

import unnamed.ListUtils;

public final class Me17Lc8cSafetyRules {

    public static final Me17Lc8cSafetyRules INSTANCE = new Me17Lc8cSafetyRules();

    /**
     * Entries are free-text labels, some led by a hex service id such as 2E and some plain words,
     * so any comparison against them depends on this exact spelling.
     */
    private static final List<String> blockedAutomaticServices = ListUtils.listOf(new String[]{
            "11 ECUReset automatic",
            "23 ReadMemoryByAddress",
            "27 SecurityAccess",
            "28 CommunicationControl",
            "2E WriteDataByIdentifier",
            "2F InputOutputControl automatic",
            "31 RoutineControl automatic",
            "34 RequestDownload",
            "36 TransferData",
            "37 RequestTransferExit",
            "85 ControlDTCSetting",
            "Flash",
            "Write",
            "Coding",
            "ECU readout"});

    public static final int $stable = 8;

    private Me17Lc8cSafetyRules() {}

    public final List<String> getBlockedAutomaticServices() {
        return blockedAutomaticServices;
    }
}
