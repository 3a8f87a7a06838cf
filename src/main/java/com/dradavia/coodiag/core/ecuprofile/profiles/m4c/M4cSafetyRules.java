/*
 * Holds two fixed text lists for the M4C profile: services and operations blocked from automatic
 * use, and functions that are prepared but need confirmation. Both lists are created once when the
 * class loads, and each getter returns the same list instance on every call.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m4c;

import java.util.List;

import unnamed.ListUtils;

public final class M4cSafetyRules {

    public static final M4cSafetyRules INSTANCE = new M4cSafetyRules();

    /**
     * Entries start with a UDS service ID where one applies, for example "2E
     * WriteDataByIdentifier", followed by broader operation names such as flashing, coding and ECU
     * readout.
     */
    private static final List<String> blockedAutomaticServices = ListUtils.asList(new String[]{
            "11 ECUReset automatic",
            "23 ReadMemoryByAddress",
            "27 SecurityAccess automatic",
            "28 CommunicationControl",
            "2E WriteDataByIdentifier",
            "2F InputOutputControl automatic",
            "31 RoutineControl automatic",
            "34 RequestDownload",
            "36 TransferData",
            "37 RequestTransferExit",
            "85 ControlDTCSetting",
            "FF00 Erase flash memory",
            "ECU programming",
            "ECU parameterization",
            "Flash",
            "Write",
            "Coding",
            "ECU readout"
    });

    /**
     * Each entry gives the request bytes, the function name and its status; for example, "31 01
     * 0022" is a RoutineControl start request for erasing adaptive values.
     */
    private static final List<String> preparedConfirmedFunctions = ListUtils.asList(new String[]{
            "14 FF FF FF Clear all DTCs - only with confirmation",
            "2F FF01 Fuel pump - prepared, not automatic",
            "2F FF02 Canister purge - prepared, not automatic",
            "2F FF0B Exhaust valve - prepared, not automatic",
            "2F FF20 Injector 0/1 - prepared, not automatic",
            "2F FF21 Ignition coil / FF21 candidate - validate on real ECU",
            "2F FF22 Cooling fan + return control - prepared, not automatic",
            "31 01 0020 Actuate oil pump - prepared, not automatic",
            "31 01 0022 Erase adaptive values - prepared, not automatic",
            "31 01 2012 TPS bottom limit adaptation - prepared, not automatic",
            "31 01 2014 Exhaust valve adaptation - prepared, not automatic"
    });

    private M4cSafetyRules() {
    }

    public final List<String> getBlockedAutomaticServices() {
        return blockedAutomaticServices;
    }

    public final List<String> getPreparedConfirmedFunctions() {
        return preparedConfirmedFunctions;
    }
}
