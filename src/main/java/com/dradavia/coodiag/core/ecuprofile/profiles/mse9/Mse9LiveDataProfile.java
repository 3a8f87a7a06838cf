/*
 * Picks the generic live-data PIDs whose Mode 01 request appears in a fixed priority list and
 * returns them in that list's order. Each call to liveDataDefinitions rebuilds a
 * command-to-position map from the shared constant list and uses it both to filter the shared PID
 * database and to sort what remains.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.mse9;

import com.dradavia.coodiag.core.livedata.GenericLiveDataPidDatabase;
import com.dradavia.coodiag.core.livedata.LiveDataPid;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.CollectionUtils;
import unnamed.ComparisonUtils;
import unnamed.IterableSizeUtils;
import unnamed.ListUtils;
import unnamed.MapCapacityUtils;

public final class Mse9LiveDataProfile {

    public static final Mse9LiveDataProfile INSTANCE = new Mse9LiveDataProfile();

    // Mode 01 commands in priority order.
    private static final List<String> prioritizedCommands = ListUtils.listOf(new String[]{
            "0101", "0103", "0104", "0105", "0106", "0107", "010B", "010C", "010D",
            "010E", "010F", "0111", "0114", "0115", "011C", "011F", "0121", "0124",
            "0130", "0131", "0133", "013C", "0142", "0144", "0145", "0146", "0147",
            "0149", "014A", "014C", "014D", "015C", "0165", "0184", "0186", "0187",
            "0188", "0189", "018A", "019D", "019E", "019F"
    });

    private Mse9LiveDataProfile() {
    }

    public final List<String> getPrioritizedCommands() {
        return prioritizedCommands;
    }

    /**
     * Generic live data PIDs whose Mode 01 command is prioritized, sorted by that priority.
     */
    public final List<LiveDataPid> liveDataDefinitions() {

        final int capacity = MapCapacityUtils.mapCapacity(IterableSizeUtils.collectionSize(prioritizedCommands));
        final Map<String, Integer> priorityMap = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (String command : prioritizedCommands) {
            // indexOf gives the first position, so a repeated command would keep its earlier
            // priority; with the current list "010C" maps to 7.
            priorityMap.put(command, prioritizedCommands.indexOf(command));
        }

        final List<LiveDataPid> matching = new ArrayList<>();
        for (LiveDataPid pid : GenericLiveDataPidDatabase.INSTANCE.getPids()) {
            // PIDs are stored without the mode byte, so the key is "01" plus the upper-cased PID:
            // "0c" becomes "010C" and is kept, while a PID whose command is unlisted is dropped.
            if (priorityMap.containsKey("01".concat(pid.getPid().toUpperCase(Locale.ROOT)))) {
                matching.add(pid);
            }
        }

        // Lower positions sort first; the Integer.MAX_VALUE fallback only matters for a PID absent
        // from the map, which the filter above already excludes.
        final Comparator<LiveDataPid> byPriority = (first, second) -> {
            final Integer firstIndex = priorityMap.get("01".concat(first.getPid().toUpperCase(Locale.ROOT)));
            final Integer secondIndex = priorityMap.get("01".concat(second.getPid().toUpperCase(Locale.ROOT)));
            return ComparisonUtils.compareValues(
                    firstIndex != null ? firstIndex : Integer.MAX_VALUE,
                    secondIndex != null ? secondIndex : Integer.MAX_VALUE);
        };
        return CollectionUtils.sortedWith(matching, byPriority);
    }
}
