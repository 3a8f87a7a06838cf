/*
 * Chooses which generic live-data PIDs apply to MSE8 and in what order. One list of mode 01
 * request strings sets both: liveDataDefinitions maps each request to its index, keeps the generic
 * PIDs whose "01"-prefixed upper-case code is a key, and sorts them by that index with
 * Mse8LiveDataProfileOrderComparator.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.mse8;

import com.dradavia.coodiag.core.livedata.GenericLiveDataPidDatabase;
import com.dradavia.coodiag.core.livedata.LiveDataPid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import unnamed.CollectionUtils;
import unnamed.IterableSizeUtils;
import unnamed.ListUtils;
import unnamed.MapCapacityUtils;

public final class Mse8LiveDataProfile {
    public static final Mse8LiveDataProfile INSTANCE = new Mse8LiveDataProfile();

    private static final List<String> prioritizedCommands = ListUtils.listOf(new String[]{"0101", "0103", "0104", "0105", "0106", "0107", "010B", "010C", "010D", "010E", "010F", "0111", "0114", "011C", "011F", "0121", "0124", "0130", "0131", "0133", "0142", "0144", "0145", "0146", "0149", "014A", "014C", "015C", "0162", "0163", "0165", "0166", "0184", "0186", "0187", "0188", "0189", "018A", "018C", "019D", "019E", "019F"});

    public static final int $stable = 8;

    public final List<String> getPrioritizedCommands() {
        return prioritizedCommands;
    }

    public final List<LiveDataPid> liveDataDefinitions() {
        Iterable source = prioritizedCommands;
        int capacity = MapCapacityUtils.capacity(IterableSizeUtils.size(prioritizedCommands));
        // Presized for the list length, with a floor of 16.
        LinkedHashMap destination = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        Iterator iterator = source.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            String command = (String) element;
            // indexOf gives the first occurrence, so "0101" maps to 0 and "010D" to 8; a repeated
            // entry would keep its first index.
            destination.put(element, Integer.valueOf(prioritizedCommands.indexOf(command)));
        }
        Iterable source2 = GenericLiveDataPidDatabase.INSTANCE.getPids();
        ArrayList destination2 = new ArrayList();
        Iterator iterator2 = source2.iterator();
        while (iterator2.hasNext()) {
            Object element2 = iterator2.next();
            LiveDataPid pid = (LiveDataPid) element2;
            Set keys = destination.keySet();
            String upperCase = pid.getPid().toUpperCase(Locale.ROOT);
            upperCase.getClass();
            // A generic PID "0c" becomes "010C" and is kept; PIDs whose codes are not in the list
            // are dropped, so the result covers only requests listed above.
            if (keys.contains("01".concat(upperCase))) {
                destination2.add(element2);
            }
        }
        java.util.List list = destination2;
        // Sorted into list order, so "0101" comes first whatever order the generic database uses.
        return CollectionUtils.sortedWith(list, new Mse8LiveDataProfileOrderComparator<>(destination));
    }

    private Mse8LiveDataProfile() {
    }
}
