/*
 * Supplies the OBD-II service 01 live-data setup for this profile: an ordered list of request
 * commands built once at class load, and a method that builds the matching LiveDataPid
 * definitions. Each command is the service byte 01 followed by a PID. The 25 commands pair
 * one-to-one, in the same order, with the 25 definitions, whose first argument is that bare PID.
 * Keihin690701Definitions reads both through INSTANCE, so adding or removing a PID means editing
 * both lists together.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.keihin690;

import com.dradavia.coodiag.core.livedata.LiveDataDecoder;
import com.dradavia.coodiag.core.livedata.LiveDataPid;

import java.util.List;

import unnamed.ListUtils;

public final class Keihin690701LiveDataProfile {
    public static final Keihin690701LiveDataProfile INSTANCE = new Keihin690701LiveDataProfile();

    private static final List<String> prioritizedCommands;

    static {
        // The order is ascending by PID, from 0101 to 015C, with gaps wherever a PID has no
        // definition below.
        List<String> prioritizedCommands2 = ListUtils.listOf(new String[]{"0101", "0103", "0104", "0105", "010B", "010C", "010D", "010E", "010F", "0110", "0111", "0113", "0114", "011C", "011F", "0121", "0124", "0133", "0142", "0144", "0145", "0149", "014A", "014C", "015C"});
        prioritizedCommands = prioritizedCommands2;
    }

    public final List<String> getPrioritizedCommands() {
        return prioritizedCommands;
    }

    /**
     * Builds a new list and new LiveDataPid objects on every call instead of caching them;
     * Keihin690701Definitions calls it once and keeps the result.
     */
    public final List<LiveDataPid> liveDataDefinitions() {
        // The sixth argument matches each PID's standard service 01 data length, for example 2
        // bytes for 0C engine RPM and 1 for 05 coolant temperature. Entries with no unit pass 18
        // as the eighth argument, and entries with a unit pass 2. PID 24 reuses the 0144
        // equivalence-ratio decoder, and several PIDs share PERCENT_A, TEMPERATURE_MINUS_40 or
        // PRESSURE_KPA.
        return ListUtils.listOf(new LiveDataPid[]{new LiveDataPid("01", null, "Monitor status", "Monitor Status", null, 4, LiveDataDecoder.MONITOR_STATUS_0101, 18, null), new LiveDataPid("03", null, "Fuel system status", "Kraftstoffsystem-Status", null, 2, LiveDataDecoder.FUEL_SYSTEM_STATUS_0103, 18, null), new LiveDataPid("04", null, "Calculated engine load", "Berechnete Motorlast", "%", 1, LiveDataDecoder.PERCENT_A, 2, null), new LiveDataPid("05", null, "Coolant temperature", "Kühlmitteltemperatur", "°C", 1, LiveDataDecoder.TEMPERATURE_MINUS_40, 2, null), new LiveDataPid("0B", null, "MAP pressure", "MAP Druck", "kPa", 1, LiveDataDecoder.PRESSURE_KPA, 2, null), new LiveDataPid("0C", null, "Engine RPM", "Motordrehzahl", "rpm", 2, LiveDataDecoder.RPM, 2, null), new LiveDataPid("0D", null, "Vehicle speed", "Fahrzeuggeschwindigkeit", "km/h", 1, LiveDataDecoder.SPEED, 2, null), new LiveDataPid("0E", null, "Timing advance", "Zündwinkel", "°", 1, LiveDataDecoder.TIMING_ADVANCE, 2, null), new LiveDataPid("0F", null, "Intake air temperature", "Ansauglufttemperatur", "°C", 1, LiveDataDecoder.TEMPERATURE_MINUS_40, 2, null), new LiveDataPid("10", null, "MAF air flow", "Luftmasse", "g/s", 2, LiveDataDecoder.MAF, 2, null), new LiveDataPid("11", null, "Throttle position", "Drosselklappenposition", "%", 1, LiveDataDecoder.PERCENT_A, 2, null), new LiveDataPid("13", null, "O2 sensor locations", "O2-Sensorpositionen", null, 1, LiveDataDecoder.RAW, 18, null), new LiveDataPid("14", null, "O2 B1S1 voltage / trim", "O2 B1S1 Spannung / Trim", null, 2, LiveDataDecoder.O2_VOLTAGE_TRIM, 18, null), new LiveDataPid("1C", null, "OBD standard", "OBD Standard", null, 1, LiveDataDecoder.OBD_STANDARD, 18, null), new LiveDataPid("1F", null, "Runtime since engine start", "Laufzeit seit Motorstart", "s", 2, LiveDataDecoder.RUN_TIME_SECONDS, 2, null), new LiveDataPid("21", null, "Distance with MIL active", "Strecke mit MIL aktiv", "km", 2, LiveDataDecoder.DISTANCE_KM, 2, null), new LiveDataPid("24", null, "Wideband O2 candidate", "Breitband-O2 Kandidat", null, 4, LiveDataDecoder.EQUIVALENCE_RATIO_0144, 18, null), new LiveDataPid("33", null, "Barometric pressure", "Umgebungsdruck", "kPa", 1, LiveDataDecoder.PRESSURE_KPA, 2, null), new LiveDataPid("42", null, "Control module voltage", "Steuergerätspannung", "V", 2, LiveDataDecoder.VOLTAGE_0142, 2, null), new LiveDataPid("44", null, "Commanded equivalence ratio", "Soll-Lambda", null, 2, LiveDataDecoder.EQUIVALENCE_RATIO_0144, 18, null), new LiveDataPid("45", null, "Relative throttle position", "Relative Drosselklappenposition", "%", 1, LiveDataDecoder.PERCENT_A, 2, null), new LiveDataPid("49", null, "Accelerator pedal position D", "Gaspedalposition D", "%", 1, LiveDataDecoder.PERCENT_A, 2, null), new LiveDataPid("4A", null, "Accelerator pedal position E", "Gaspedalposition E", "%", 1, LiveDataDecoder.PERCENT_A, 2, null), new LiveDataPid("4C", null, "Commanded throttle actuator", "Soll-Drosselklappensteller", "%", 1, LiveDataDecoder.PERCENT_A, 2, null), new LiveDataPid("5C", null, "Engine oil temperature", "Motoröltemperatur", "°C", 1, LiveDataDecoder.OIL_TEMP, 2, null)});
    }

    private Keihin690701LiveDataProfile() {
    }

    public static final int $stable = 8;
}
