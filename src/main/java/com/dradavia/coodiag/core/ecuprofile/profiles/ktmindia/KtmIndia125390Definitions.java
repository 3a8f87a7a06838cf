/*
 * Holds the KTM INDIA 125 / 390 Bosch EMS constants: identification marker strings, the mode 01
 * PIDs this ECU answers, and the matching live-data definitions. At class load, the static block
 * filters the generic PID database down to the PIDs in supportedLivePids. It then sorts them into
 * that list's order, so getLiveDataDefinitions returns a ready-made list.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.ktmindia;

import com.dradavia.coodiag.core.livedata.GenericLiveDataPidDatabase;
import com.dradavia.coodiag.core.livedata.LiveDataPid;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import unnamed.CollectionUtils;
import unnamed.ComparisonUtils;
import unnamed.IterableSizeUtils;
import unnamed.ListUtils;
import unnamed.StringContainsUtils;

/**
 * KTM INDIA 125 / 390 Bosch EMS dictionary.
 */
public final class KtmIndia125390Definitions {
    public static final String familyName = "KTM INDIA 125 / 390";
    public static final String profileId = "KTM_INDIA_125_390_BOSCH_EMS";
    public static final KtmIndia125390Definitions INSTANCE = new KtmIndia125390Definitions();

    private KtmIndia125390Definitions() {
    }

    public final List<String> getStrongMarkers() {
        return strongMarkers;
    }

    public final List<String> getSupportedLivePids() {
        return supportedLivePids;
    }

    public final List<LiveDataPid> getLiveDataDefinitions() {
        return liveDataDefinitions;
    }

    /**
     * The family profile's match method tests these same strings inline, so editing this list does
     * not change matching.
     */
    private static final List<String> strongMarkers = ListUtils.listOf(
            "VBKJ2J404",
            "KM963EU259600300",
            "KM963EU2596003",
            "D60FADDF",
            "ECM-EngineControl",
            "BE3EA813",
            "8005A001",
            "6BD88041",
            "00100001"
    );
    /**
     * Entries are written as "01" plus the PID, and their order sets the order of
     * liveDataDefinitions.
     */
    private static final List<String> supportedLivePids = ListUtils.listOf(
            "0101",
            "0103",
            "0104",
            "0105",
            "0106",
            "0107",
            "010B",
            "010C",
            "010D",
            "010E",
            "010F",
            "0111",
            "011C",
            "011F",
            "0121",
            "0130",
            "0131",
            "0133",
            "0142",
            "0145",
            "0147",
            "0149",
            "014A"
    );

    private static final List<LiveDataPid> liveDataDefinitions;

    static {
        // Keep the generic PIDs listed in supportedLivePids, in that list's order
        KtmIndia125390Definitions instance = INSTANCE;
        // This block must stay below supportedLivePids, because static initialisers run in textual
        // order and the list would still be null above it.
        List<String> supportedPids = instance.getSupportedLivePids();
        List<String> normalizedSupportedPids = new ArrayList<>(IterableSizeUtils.collectionSizeOrDefault(supportedPids));
        for (String s : supportedPids) {
            // Dropping the leading "01" turns "010C" into "0C", the form used to compare against
            // the generic database's getPid. "0101" becomes "01", because only one prefix is
            // removed.
            normalizedSupportedPids.add(StringContainsUtils.removePrefix(s, "01").toUpperCase(Locale.ROOT));
        }
        Set<String> supportedPidSet = CollectionUtils.toSet(normalizedSupportedPids);
        Iterable<LiveDataPid> pids = GenericLiveDataPidDatabase.INSTANCE.getPids();
        ArrayList<LiveDataPid> allPids = new ArrayList<>();
        for (LiveDataPid lp : pids) {
            // Generic PIDs not in the supported set are dropped, and the comparison ignores case.
            if (supportedPidSet.contains(lp.getPid().toUpperCase(Locale.ROOT))) {
                allPids.add(lp);
            }
        }
        liveDataDefinitions = CollectionUtils.sortedWith(allPids, new Comparator<LiveDataPid>() {
            public int compare(LiveDataPid a, LiveDataPid b) {
                // Re-adding "01" maps a kept PID back to its position in supportedLivePids, e.g.
                // "0C" to "010C" at index 8, so every kept PID has a non-negative index.
                int indexA = KtmIndia125390Definitions.INSTANCE.getSupportedLivePids().indexOf("01" + a.getPid().toUpperCase(java.util.Locale.ROOT));
                int indexB = KtmIndia125390Definitions.INSTANCE.getSupportedLivePids().indexOf("01" + b.getPid().toUpperCase(java.util.Locale.ROOT));
                return ComparisonUtils.compareValues(indexA, indexB);
            }
        });
    }
}
