/*
 * Defines the fixed set of mode 01 PIDs the MSE6 profile works with, and derives everything else
 * from that one list. A static initializer keeps the upper-cased commands of every entry not
 * marked NOT_SUPPORTED, in list order, so a command's list position is its priority.
 * liveDataDefinitions picks PIDs from the generic live-data database whose "01"-prefixed code is
 * in that command list and sorts them by that priority. validationInfoFor looks an entry up by a
 * normalized command. The static block must stay below pidInfos, because Java runs static
 * initializers in text order and the list would otherwise still be null.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.mse6;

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
import unnamed.StringContainsUtils;

/**
 * MSE6 live-data allow-list: the mode 01 PIDs used for this ECU family together with their
 * validation status.
 */
public final class Mse6LiveDataProfile {
    public static final Mse6LiveDataProfile INSTANCE = new Mse6LiveDataProfile();

    /**
     * Entry order is the priority order used by liveDataDefinitions. Each entry gives the full
     * mode 01 command, a status, a group, and English and German descriptions. Eight entries are
     * VALIDATED and ten are CANDIDATE, with the validated ones first, so 0142 sorts before 0114
     * even though its number is higher.
     */
    private static final List<Mse6LivePidInfo> pidInfos = ListUtils.asList(new Mse6LivePidInfo[]{
            new Mse6LivePidInfo("0101", Mse6PidValidationStatus.VALIDATED, "Electrical / OBD status", "MIL status, DTC count and readiness", "MIL-Status, DTC-Anzahl und Readiness"),
            new Mse6LivePidInfo("0105", Mse6PidValidationStatus.VALIDATED, "Engine", "Coolant temperature", "Kühlmitteltemperatur"),
            new Mse6LivePidInfo("010B", Mse6PidValidationStatus.VALIDATED, "Air / pressure", "MAP pressure", "Saugrohrdruck"),
            new Mse6LivePidInfo("010C", Mse6PidValidationStatus.VALIDATED, "Engine", "Engine RPM", "Motordrehzahl"),
            new Mse6LivePidInfo("010D", Mse6PidValidationStatus.VALIDATED, "Engine", "Vehicle speed", "Fahrgeschwindigkeit"),
            new Mse6LivePidInfo("010F", Mse6PidValidationStatus.VALIDATED, "Air / pressure", "Intake air temperature", "Ansauglufttemperatur"),
            new Mse6LivePidInfo("0111", Mse6PidValidationStatus.VALIDATED, "Throttle / pedal", "Throttle position", "Drosselklappenposition"),
            new Mse6LivePidInfo("0142", Mse6PidValidationStatus.VALIDATED, "Electrical / OBD status", "Control module voltage", "Steuergeräte-Spannung"),
            new Mse6LivePidInfo("0114", Mse6PidValidationStatus.CANDIDATE, "Lambda / fuel", "O2 sensor B1S1 voltage / trim candidate", "Lambdasonde B1S1 Spannung / Korrektur Kandidat"),
            new Mse6LivePidInfo("0115", Mse6PidValidationStatus.CANDIDATE, "Lambda / fuel", "O2 sensor B1S2 voltage / trim candidate", "Lambdasonde B1S2 Spannung / Korrektur Kandidat"),
            new Mse6LivePidInfo("0124", Mse6PidValidationStatus.CANDIDATE, "Lambda / fuel", "Wideband O2 / equivalence ratio candidate", "Breitband-Lambda / Äquivalenzverhältnis Kandidat"),
            new Mse6LivePidInfo("0133", Mse6PidValidationStatus.CANDIDATE, "Air / pressure", "Barometric pressure", "Umgebungsdruck"),
            new Mse6LivePidInfo("0144", Mse6PidValidationStatus.CANDIDATE, "Lambda / fuel", "Commanded equivalence ratio", "Soll-Lambda / Äquivalenzverhältnis"),
            new Mse6LivePidInfo("0145", Mse6PidValidationStatus.CANDIDATE, "Throttle / pedal", "Relative throttle position", "Relative Drosselklappenposition"),
            new Mse6LivePidInfo("0149", Mse6PidValidationStatus.CANDIDATE, "Throttle / pedal", "Accelerator pedal position D", "Gaspedalposition D"),
            new Mse6LivePidInfo("014A", Mse6PidValidationStatus.CANDIDATE, "Throttle / pedal", "Accelerator pedal position E", "Gaspedalposition E"),
            new Mse6LivePidInfo("014C", Mse6PidValidationStatus.CANDIDATE, "Throttle / pedal", "Commanded throttle actuator", "Drosselklappensteller Sollwert"),
            new Mse6LivePidInfo("015C", Mse6PidValidationStatus.CANDIDATE, "Engine", "Engine oil temperature candidate", "Motoröltemperatur Kandidat")
    });

    /**
     * Returns the shared static list itself on every call.
     */
    public final List<Mse6LivePidInfo> getPidInfos() {
        return pidInfos;
    }

    private static final List<String> prioritizedCommands;

    static {
        // Upper-cased commands of all PIDs not marked as unsupported, in list order.
        List<Mse6LivePidInfo> supported = new ArrayList<>();
        for (Mse6LivePidInfo info : pidInfos) {
            // No entry is NOT_SUPPORTED today, so all 18 commands pass. Marking one NOT_SUPPORTED
            // removes it from the priority list and from liveDataDefinitions, but
            // validationInfoFor still finds it.
            if (info.getStatus() != Mse6PidValidationStatus.NOT_SUPPORTED) {
                supported.add(info);
            }
        }
        List<String> commands = new ArrayList<>(IterableSizeUtils.collectionSize(supported));
        for (Mse6LivePidInfo info : supported) {
            // Locale.ROOT keeps the result independent of the device locale and matches the
            // upper-cased keys built in liveDataDefinitions.
            commands.add(info.getCommand().toUpperCase(Locale.ROOT));
        }
        prioritizedCommands = commands;
    }

    private Mse6LiveDataProfile() {}

    public final List<String> getPrioritizedCommands() {
        return prioritizedCommands;
    }

    /**
     * Builds a command-to-index map from prioritizedCommands, keeps the generic PIDs whose mode 01
     * command appears in it, and returns them sorted by that index. Generic PIDs outside the
     * allow-list are dropped.
     */
    public final List<LiveDataPid> liveDataDefinitions() {
        int capacity = MapCapacityUtils.mapCapacity(IterableSizeUtils.collectionSize(prioritizedCommands));
        // The map capacity is raised to at least 16, even for short lists.
        final Map<String, Integer> order = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (String command : prioritizedCommands) {
            // indexOf returns the first position, so a repeated command would keep its earliest
            // index; for example, 010C maps to 3.
            order.put(command, prioritizedCommands.indexOf(command));
        }
        // Generic PIDs are matched as mode 01 commands and sorted by their priority index.
        List<LiveDataPid> matching = new ArrayList<>();
        for (LiveDataPid pid : GenericLiveDataPidDatabase.INSTANCE.getPids()) {
            // A generic PID code such as 0c becomes 010C after prefixing and upper-casing, which
            // matches the stored command form. Every generic entry with a matching code is kept,
            // duplicates included.
            if (order.containsKey("01" + pid.getPid().toUpperCase(Locale.ROOT))) {
                matching.add(pid);
            }
        }
        return CollectionUtils.sortedWith(matching, new Comparator<LiveDataPid>() {
            @Override
            public final int compare(LiveDataPid first, LiveDataPid second) {
                Integer firstIndex = order.get("01" + first.getPid().toUpperCase(Locale.ROOT));
                Integer secondIndex = order.get("01" + second.getPid().toUpperCase(Locale.ROOT));
                // A missing index falls back to Integer.MAX_VALUE, so an unlisted PID would sort
                // last. After the filter above every PID has an index, so 0105 (index 1) sorts
                // before 0111 (index 6).
                return ComparisonUtils.compareValues(
                        firstIndex != null ? firstIndex.intValue() : Integer.MAX_VALUE,
                        secondIndex != null ? secondIndex.intValue() : Integer.MAX_VALUE);
            }
        });
    }

    /**
     * Returns the entry whose command equals the trimmed, upper-cased input, or null when none
     * matches. For example, " 010c " becomes 010C and returns the Engine RPM entry.
     */
    public final Mse6LivePidInfo validationInfoFor(String command) {
        String search = StringContainsUtils.trim(command).toString().toUpperCase(Locale.ROOT);
        for (Mse6LivePidInfo pidInfo : pidInfos) {
            // The stored command is compared as written, so a match depends on every entry already
            // being upper-case.
            if (ListUtils.areEqual(pidInfo.getCommand(), search)) {
                return pidInfo;
            }
        }
        return null;
    }

    public static final int $stable = 8;
}
