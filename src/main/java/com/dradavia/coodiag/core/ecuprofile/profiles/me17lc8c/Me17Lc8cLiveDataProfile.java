package com.dradavia.coodiag.core.ecuprofile.profiles.me17lc8c;

import com.dradavia.coodiag.core.livedata.GenericLiveDataPidDatabase;
import com.dradavia.coodiag.core.livedata.LiveDataPid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * LC8c / ME17.9.21 live-data allow-list.
 */
public final class Me17Lc8cLiveDataProfile {
    public static final Me17Lc8cLiveDataProfile INSTANCE = new Me17Lc8cLiveDataProfile();

    /**
     * The mode 01 PIDs that the LC8c support masks among the strong markers of
     * Me17Lc8cDefinitions (BFBEA913, 8005A001, 6BD08051, 08100001 for 0100/0120/0140/0160) report
     * as supported, in PID order. The support pages themselves (0120, 0140, 0160, 0180) are left out.
     */
    private static final List<String> prioritizedCommands = Collections.unmodifiableList(Arrays.asList(
            "0101", "0103", "0104", "0105", "0106", "0107", "0108", "0109", "010B", "010C", "010D", "010E", "010F",
            "0111", "0113", "0115", "0118", "011C", "011F", "0121", "012E", "0130", "0131", "0133", "0142", "0143",
            "0145", "0147", "0148", "0149", "014A", "014C", "0151", "015A", "015C", "0165", "016C"));

    private Me17Lc8cLiveDataProfile() {
    }

    public final List<String> getPrioritizedCommands() {
        return prioritizedCommands;
    }

    /**
     * The generic PIDs whose mode 01 command is in the allow-list, in allow-list order. PIDs the
     * generic database does not know are left out.
     */
    public final List<LiveDataPid> liveDataDefinitions() {
        final Map<String, Integer> order = new LinkedHashMap<>();
        for (String command : prioritizedCommands) {
            order.put(command, prioritizedCommands.indexOf(command));
        }
        List<LiveDataPid> matching = new ArrayList<>();
        for (LiveDataPid pid : GenericLiveDataPidDatabase.INSTANCE.getPids()) {
            // Generic PIDs carry no mode prefix, so "0c" is matched as "010C".
            if (order.containsKey("01" + pid.getPid().toUpperCase(Locale.ROOT))) {
                matching.add(pid);
            }
        }
        matching.sort(Comparator.comparingInt(pid -> order.get("01" + pid.getPid().toUpperCase(Locale.ROOT))));
        return matching;
    }
}
