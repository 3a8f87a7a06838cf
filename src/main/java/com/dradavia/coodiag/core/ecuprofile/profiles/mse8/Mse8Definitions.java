/*
 * Holds the fixed MSE8 reference tables in one shared instance: marker strings, identification
 * DIDs, a DTC read request, labels of blocked services and the live-data PID lists. Each field is
 * set once when the class initializes, and each getter returns that same list object on every
 * call, so all callers share it.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.mse8;

import com.dradavia.coodiag.core.livedata.LiveDataPid;

import java.util.List;

import unnamed.ListUtils;

public final class Mse8Definitions {
    public static final Mse8Definitions INSTANCE = new Mse8Definitions();

    /**
     * Mse8FamilyProfile.match tests its own literal copies of these strings rather than this list,
     * so editing here does not change family matching.
     */
    private static final List<String> strongMarkers = ListUtils.listOf(new String[]{"MSE8", "MSE8.0", "UAES", "BOSCH", "8814YF300F01HJMT", "YF300", "790539EA", "F01R0AD7NF", "F01R00D1TM", "ZF450", "ZF450RALLY"});

    private static final List<String> supportedLivePids = Mse8LiveDataProfile.INSTANCE.getPrioritizedCommands();

    /**
     * Kept from a single call to Mse8LiveDataProfile.liveDataDefinitions(), which builds and sorts
     * a new list each time it runs.
     */
    private static final List<LiveDataPid> liveDataDefinitions = Mse8LiveDataProfile.INSTANCE.liveDataDefinitions();

    private static final List<String> primaryIdentificationDids = ListUtils.listOf(new String[]{"F190", "F191", "F192", "F194", "F197", "F19F", "F187", "F188", "F18A", "F195", "F189"});

    private static final List<String> optionalIdentificationDids = ListUtils.singletonList("F1F7");

    /**
     * Request 19 02 FF: UDS ReadDTCInformation, report DTCs by status mask, with every status bit
     * set.
     */
    private static final List<String> udsDtcReadRequests = ListUtils.singletonList("1902FF");

    private static final List<String> blockedAutomaticServices = ListUtils.listOf(new String[]{"11 ECUReset automatic", "23 ReadMemoryByAddress", "27 SecurityAccess", "2E WriteDataByIdentifier", "2F InputOutputControl automatic", "31 RoutineControl automatic", "34 RequestDownload", "36 TransferData", "37 RequestTransferExit", "85 ControlDTCSetting", "Flash", "Write", "Coding", "ECU readout"});

    public static final int $stable = 8;

    public final List<String> getBlockedAutomaticServices() {
        return blockedAutomaticServices;
    }

    public final List<LiveDataPid> getLiveDataDefinitions() {
        return liveDataDefinitions;
    }

    public final List<String> getOptionalIdentificationDids() {
        return optionalIdentificationDids;
    }

    public final List<String> getPrimaryIdentificationDids() {
        return primaryIdentificationDids;
    }

    public final List<String> getStrongMarkers() {
        return strongMarkers;
    }

    public final List<String> getSupportedLivePids() {
        return supportedLivePids;
    }

    public final List<String> getUdsDtcReadRequests() {
        return udsDtcReadRequests;
    }

    private Mse8Definitions() {
    }
}
