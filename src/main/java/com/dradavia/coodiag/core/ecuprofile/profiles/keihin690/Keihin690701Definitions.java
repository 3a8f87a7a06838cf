/*
 * Holds the fixed identification and diagnostic lists for one ECU profile. They are built once in
 * the static initializer and handed out through getters on a single instance. The marker, DID and
 * DTC request strings are literals here. The live-data command list and PID definitions come from
 * Keihin690701LiveDataProfile, so loading this class also initializes that one.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.keihin690;

import com.dradavia.coodiag.core.livedata.LiveDataPid;

import java.util.List;

import unnamed.ListUtils;

public final class Keihin690701Definitions {
    public static final Keihin690701Definitions INSTANCE = new Keihin690701Definitions();

    public static final String profileId = "KTM_KEIHIN_690_701_EUR5_ROAD";
    public static final String familyName = "690/700/701 SERIES";

    /**
     * Each getter returns the same shared list object on every call.
     */
    public final List<String> getStrongMarkers() {
        return strongMarkers;
    }

    public final List<String> getPrimaryIdentificationDids() {
        return primaryIdentificationDids;
    }

    public final List<String> getOptionalIdentificationDids() {
        return optionalIdentificationDids;
    }

    public final List<String> getUdsDtcReadRequests() {
        return udsDtcReadRequests;
    }

    public final List<String> getSupportedLivePids() {
        return supportedLivePids;
    }

    public final List<LiveDataPid> getLiveDataDefinitions() {
        return liveDataDefinitions;
    }

    private Keihin690701Definitions() {
    }

    private static final List<String> strongMarkers;
    private static final List<String> primaryIdentificationDids;
    private static final List<String> optionalIdentificationDids;
    private static final List<String> udsDtcReadRequests;
    private static final List<String> supportedLivePids;
    private static final List<LiveDataPid> liveDataDefinitions;

    static {
        // Most of these literals are also hard-coded as checks in Keihin690701FamilyProfile.match,
        // which does not read this list, so editing the list alone leaves scoring unchanged.
        List<String> strongMarkers2 = ListUtils.listOf(new String[]{"KM271EU21M0601", "61941031000", "KEIHINTRD", "EMS_KEIHIN_KTKZ_V1_Z1", "KMLM0060", "Copyright Keihin Corporation 2018", "VBKUSV404MM714052", "L3e-A3", "ECM-EngineControl", "A08EA08E", "328D328D", "KA606EU25R0B13", "KA606", "4B41363036455532355230423133", "A62641031000", "413632363431303331303030", "VBKLSX404", "BC3EF011", "80042001", "C8088049"});
        strongMarkers = strongMarkers2;
        primaryIdentificationDids = ListUtils.listOf(new String[]{"F111", "F187", "F190", "0320"});
        optionalIdentificationDids = ListUtils.listOf(new String[]{"F188", "F18A", "F191", "F192", "F194", "F195", "F197", "F19F", "F1F7"});
        udsDtcReadRequests = ListUtils.singletonList("1902FF");
        supportedLivePids = Keihin690701LiveDataProfile.INSTANCE.getPrioritizedCommands();
        // liveDataDefinitions builds a fresh list on each call, so storing its result here makes
        // every getter call return the same list.
        liveDataDefinitions = Keihin690701LiveDataProfile.INSTANCE.liveDataDefinitions();
    }

    public static final int $stable = 8;
}
