/*
 * Holds the fixed identification and live-data tables for one Bosch ECU profile, behind a
 * singleton whose getters return the same shared lists on every call. The static block builds the
 * literal lists and takes the live PIDs and live-data definitions from
 * Me17Lc8cLiveDataProfile.INSTANCE. That profile must therefore initialise without error whenever
 * this class is first used.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.me17lc8c;

import com.dradavia.coodiag.core.livedata.LiveDataPid;

import java.util.List;

import unnamed.ListUtils;

public final class Me17Lc8cDefinitions {

    public static final String familyName = "Bosch ME17.9.21 / LC8c E5b";

    public static final String profileId = "BOSCH_ME17_9_21_LC8C_E5B";

    public static final Me17Lc8cDefinitions INSTANCE = new Me17Lc8cDefinitions();

    /**
     * Literal part numbers, software ids and hex strings, set once in the static block.
     */
    private static final List<String> strongMarkers;
    /**
     * Identification DIDs as four-hex-digit strings: four are primary and nine are optional.
     */
    private static final List<String> primaryIdentificationDids;
    private static final List<String> optionalIdentificationDids;
    private static final List<String> supportedLivePids;
    private static final List<String> udsDtcReadRequests;
    private static final List<LiveDataPid> liveDataDefinitions;
    public static final int $stable = 8;

    private Me17Lc8cDefinitions() {
    }

    public final List<String> getStrongMarkers() {
        return strongMarkers;
    }

    public final List<String> getPrimaryIdentificationDids() {
        return primaryIdentificationDids;
    }

    public final List<String> getOptionalIdentificationDids() {
        return optionalIdentificationDids;
    }

    public final List<String> getSupportedLivePids() {
        return supportedLivePids;
    }

    public final List<String> getUdsDtcReadRequests() {
        return udsDtcReadRequests;
    }

    public final List<LiveDataPid> getLiveDataDefinitions() {
        return liveDataDefinitions;
    }

    static {
        List<String> markers = ListUtils.listOf(new String[]{
            "KA672EU241830100", "KA672EU2418301", "A60741031000", "10SW116774", "ECM-EngineControl", "CA4878A2", "BFBEA913", "8005A001", "6BD08051", "08100001",
            "ME17.9.21", "ME17921", "10SW065055KT200543", "10SW062704KT200543", "KM636EU2054331", "KM636EU2054301",
            "KA661EU251830200", "KA661EU2518302", "VBKTS3401", "A7F83223", "KA679EU251830100", "KA679EU2518301",
            "VBKR99403", "65FCE16F"
        });
        strongMarkers = markers;
        List<String> primaryDids = ListUtils.listOf(new String[]{"F111", "F187", "F190", "F194"});
        primaryIdentificationDids = primaryDids;
        List<String> optIds = ListUtils.listOf(new String[]{"F188", "F18A", "F191", "F192", "F195", "F197", "F19F", "F1F7", "0320"});
        optionalIdentificationDids = optIds;
        // One hex request, held as a one-element list.
        List<String> dtcRequests = ListUtils.singletonListOf("1902FF");
        udsDtcReadRequests = dtcRequests;
        // Both live-data tables come from the live-data profile rather than being listed here. As
        // a result, that profile's prioritized command order becomes this profile's supported PID
        // order.
        List<String> commands = Me17Lc8cLiveDataProfile.INSTANCE.getPrioritizedCommands();
        supportedLivePids = commands;
        List<LiveDataPid> defs = Me17Lc8cLiveDataProfile.INSTANCE.liveDataDefinitions();
        liveDataDefinitions = defs;
    }
}
