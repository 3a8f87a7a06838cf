/*
 * Holds the fixed request strings, expected positive replies, probe lists and live-data table for
 * one ECU family, all as static data reached through the single INSTANCE. Run hours are exposed as
 * three virtual IDs ending in _H, _M and _L, which wireRequestFor folds onto one wire request,
 * 2151. As a result, the live table lists three run-hour rows while the capability probe list
 * sends 2151 only once. The private builders at the end turn a name pair and unit into a
 * LiveDataPid for each row of the live table.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.keihin4t;

import com.dradavia.coodiag.core.livedata.LiveDataDecoder;
import com.dradavia.coodiag.core.livedata.LiveDataPid;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import unnamed.ListUtils;
import unnamed.MapCapacityUtils;
import unnamed.MapUtils;
import kotlin.Pair;
import unnamed.SetUtils;
import unnamed.StringUtils;

/**
 * Request/response constants, probe lists and live data definitions for KTM Keihin ECUs.
 */
public final class KtmKeihinDefinitions {
    /**
     * Declared first because static initializers run in textual order: the live-data table below
     * calls INSTANCE.runHours and the other builders, and it would get a null INSTANCE and throw
     * if this line moved beneath it.
     */
    public static final KtmKeihinDefinitions INSTANCE = new KtmKeihinDefinitions();

    /**
     * Insertion-ordered set of the three run-hour IDs, filled by the static block below; the same
     * three strings also appear as runHoursHighPid, runHoursMiddlePid and runHoursLowPid.
     */
    private static final Set<String> runHourVirtualPids = new LinkedHashSet<>(MapCapacityUtils.mapCapacity(3));

    static {
        // The order H, M, L written here is the iteration order callers see.
        for (String pid : new String[]{"2151_H", "2151_M", "2151_L"}) {
            runHourVirtualPids.add(pid);
        }
    }

    /**
     * Maps each identification request to the reply expected for it: the service byte 1A plus 40
     * hex gives 5A, so 1A8B expects 5A8B. It holds twenty-one pairs, kept in written order because
     * the map is a LinkedHashMap.
     */
    private static final LinkedHashMap<String, String> identificationRequests = MapUtils.linkedMapOf(
        new Pair[]{
            new Pair("1A01", "5A01"),
            new Pair("1A02", "5A02"),
            new Pair("1A03", "5A03"),
            new Pair("1A04", "5A04"),
            new Pair("1A05", "5A05"),
            new Pair("1A06", "5A06"),
            new Pair("1A07", "5A07"),
            new Pair("1A08", "5A08"),
            new Pair("1A23", "5A23"),
            new Pair("1A34", "5A34"),
            new Pair("1A40", "5A40"),
            new Pair("1A62", "5A62"),
            new Pair("1A8A", "5A8A"),
            new Pair("1A8B", "5A8B"),
            new Pair("1A8C", "5A8C"),
            new Pair("1A8D", "5A8D"),
            new Pair("1A93", "5A93"),
            new Pair("1A94", "5A94"),
            new Pair("1A95", "5A95"),
            new Pair("1A98", "5A98"),
            new Pair("1A9B", "5A9B")
        }
    );

    /**
     * Each row's kind comes from the builder used: runHours passes 3 as the integer argument, raw
     * passes 1, and scaled and coded pass 2, while every row uses LiveDataDecoder.RAW. The three
     * run-hour rows use virtual IDs. All other rows are 22-prefixed IDs that wireRequestFor
     * returns unchanged apart from upper-casing.
     */
    private static final List<LiveDataPid> krszV3LiveDataDefinitions = ListUtils.listOf(
        new LiveDataPid[]{
            INSTANCE.runHours(
                "2151_H",
                "Run hours \u2013 High Load",
                "Betriebsstunden \u2013 Hohe Last"
            ),
            INSTANCE.runHours(
                "2151_M",
                "Run hours \u2013 Middle Load",
                "Betriebsstunden \u2013 Mittlere Last"
            ),
            INSTANCE.runHours(
                "2151_L",
                "Run hours \u2013 Low Load",
                "Betriebsstunden \u2013 Niedrige Last"
            ),
            INSTANCE.raw(
                "220000",
                "TPS voltage",
                "Drosselklappensensor-Spannung"
            ),
            INSTANCE.scaled(
                "220001",
                "Throttle position",
                "Drosselklappenposition",
                "%"
            ),
            INSTANCE.raw(
                "220002",
                "MAP voltage",
                "MAP-Sensorspannung"
            ),
            INSTANCE.scaled("220003", "MAP", "Saugrohrdruck / MAP", "kPa"),
            INSTANCE.scaled(
                "220007",
                "Battery voltage",
                "Batteriespannung",
                "V"
            ),
            INSTANCE.raw(
                "220008",
                "Coolant sensor voltage",
                "K\u00fchlmittelsensor-Spannung"
            ),
            INSTANCE.scaled(
                "220009",
                "Coolant temperature",
                "K\u00fchlmitteltemperatur",
                "\u00b0C"
            ),
            INSTANCE.raw(
                "220010",
                "Intake temperature sensor voltage",
                "Ansaugluftsensor-Spannung"
            ),
            INSTANCE.scaled(
                "220011",
                "Intake air temperature",
                "Ansauglufttemperatur",
                "\u00b0C"
            ),
            INSTANCE.raw(
                "220012",
                "Lambda/O2 sensor voltage",
                "Lambda/O2-Spannung"
            ),
            INSTANCE.raw(
                "220028",
                "Rollover sensor voltage",
                "Neigungssensor-Spannung"
            ),
            INSTANCE.raw(
                "220030",
                "Gear sensor voltage",
                "Gangsensor-Spannung"
            ),
            INSTANCE.coded(
                "220031",
                "Detected gear",
                "Erkannter Gang"
            ),
            INSTANCE.coded(
                "220037",
                "Traction control mode",
                "Traktionskontrollmodus"
            ),
            INSTANCE.coded(
                "220044",
                "Rollover sensor status",
                "Neigungssensor Status"
            ),
            INSTANCE.coded(
                "220064",
                "Lambda heater state",
                "Lambdaheizung Status"
            ),
            INSTANCE.coded(
                "220066",
                "Secondary air valve state",
                "Sekund\u00e4rluftventil Status"
            ),
            INSTANCE.coded(
                "220069",
                "Fuel pump status",
                "Kraftstoffpumpe Status"
            ),
            INSTANCE.scaled(
                "220100",
                "Engine RPM",
                "Motordrehzahl",
                "rpm"
            ),
            INSTANCE.raw(
                "220102",
                "Short-term mixture correction",
                "Kurzzeit-Gemischkorrektur"
            ),
            INSTANCE.raw(
                "220107",
                "Calculated load",
                "Berechnete Last"
            ),
            INSTANCE.scaled(
                "220110",
                "Injector opening time",
                "Einspritzzeit",
                "ms"
            ),
            INSTANCE.scaled(
                "220120",
                "Ignition timing",
                "Z\u00fcndwinkel",
                "\u00b0"
            ),
            INSTANCE.raw(
                "220185",
                "Purge valve duty cycle",
                "Tankentl\u00fcftungs-Tastverh\u00e4ltnis"
            ),
            INSTANCE.coded(
                "220400",
                "Fan relay state",
                "L\u00fcfterrelais Status"
            )
        }
    );

    /**
     * Holds the three run-hour IDs plus engine RPM 220100; genericKwpLiveDataTestProbes holds the
     * same four as an ordered list with RPM first.
     */
    private static final Set<String> crossFamilySafeReadProbes = SetUtils.setOf(
        new String[]{"2151_H", "2151_M", "2151_L", "220100"}
    );

    /**
     * Twenty capability probes in fixed order, starting with RPM. Run hours appear once as the
     * wire ID 2151 rather than as the three virtual IDs. The sensor-voltage IDs 220000, 220002,
     * 220008, 220010, 220028 and 220030 from the live table are not probed.
     */
    private static final List<String> krszCapabilityProbes = ListUtils.listOf(
        new String[]{
            "220100",
            "220009",
            "220007",
            "220001",
            "220003",
            "2151",
            "220011",
            "220012",
            "220031",
            "220037",
            "220044",
            "220064",
            "220066",
            "220069",
            "220102",
            "220107",
            "220110",
            "220120",
            "220185",
            "220400"
        }
    );

    /**
     * 220029 is the same string as dtcCountRequest.
     */
    private static final List<String> krszReportProbes = ListUtils.listOf(new String[]{"220029", "219D"});
    public static final int $stable = 8;

    /**
     * Each positive reply is its request's first byte plus 40 hex: 03 gives 43, 04 gives 44,
     * 220029 gives 620029 and 221000 gives 621000. KtmKeihinMode03Parser searches for
     * dtcReadPositive to find where the codes start.
     */
    public static final String dtcReadRequest = "03";

    public static final String dtcCountRequest = "220029";

    public static final String dtcClearRequest = "04";

    public static final String dtcReadPositive = "43";

    public static final String dtcCountPositive = "620029";

    public static final String dtcClearPositive = "44";

    public static final String krszV3FreezeFrameRequest = "221000";

    public static final String krszV3FreezeFramePositive = "621000";

    /**
     * These equal the entries of runHourVirtualPids, and wireRequestFor maps each of them to 2151.
     */
    public static final String runHoursHighPid = "2151_H";

    public static final String runHoursMiddlePid = "2151_M";

    public static final String runHoursLowPid = "2151_L";

    /**
     * These getters return the static collections themselves, not copies, so every caller shares
     * one instance; the set and map are mutable types, so callers must not change them.
     */
    public final Set<String> getRunHourVirtualPids() {
        return runHourVirtualPids;
    }

    public final LinkedHashMap<String, String> getIdentificationRequests() {
        return identificationRequests;
    }

    public final List<LiveDataPid> getKrszV3LiveDataDefinitions() {
        return krszV3LiveDataDefinitions;
    }

    public final Set<String> getCrossFamilySafeReadProbes() {
        return crossFamilySafeReadProbes;
    }

    public final List<String> getKrszCapabilityProbes() {
        return krszCapabilityProbes;
    }

    public final List<String> getKrszReportProbes() {
        return krszReportProbes;
    }

    private static final List<String> genericKwpLiveDataTestProbes = ListUtils.listOf(
        new String[]{"220100", "2151_H", "2151_M", "2151_L"}
    );

    public final List<String> getGenericKwpLiveDataTestProbes() {
        return genericKwpLiveDataTestProbes;
    }

    /**
     * Private so that INSTANCE stays the only object; the class keeps no per-instance state.
     */
    private KtmKeihinDefinitions() {
    }

    /** Maps the virtual run-hour PIDs onto the shared "2151" request; other PIDs are sent upper-cased. */
    public final String wireRequestFor(String pid) {
        // Locale.ROOT keeps the upper-casing independent of the device locale, so 2151_m still
        // matches 2151_M and becomes 2151. A null pid throws NullPointerException here.
        String upperCase = pid.toUpperCase(Locale.ROOT);
        switch (upperCase) {
            case "2151_H":
                return "2151";
            case "2151_L":
                return "2151";
            case "2151_M":
                return "2151";
            default:
                break;
        }
        // Any other ID comes back upper-cased but otherwise unchanged, so 220a00 yields 220A00;
        // this recomputes the same value as upperCase.
        String upperCase2 = pid.toUpperCase(Locale.ROOT);
        return upperCase2;
    }

    /**
     * Run-hour rows pass 3 as the integer argument, leave the second string and the unit empty,
     * and pass both names as given.
     */
    private final LiveDataPid runHours(String pid, String name, String name2) {
        return new LiveDataPid(pid, "", name, name2, "", 3, LiveDataDecoder.RAW);
    }

    /**
     * Raw rows append a suffix to both labels, lower-case (raw) on the first and (RAW) on the
     * second, so TPS voltage becomes TPS voltage (raw). They also pass 1 and no unit.
     */
    private final LiveDataPid raw(String pid, String name, String name2) {
        return new LiveDataPid(
            pid,
            "",
            StringUtils.plus(name, " (raw)"),
            StringUtils.plus(name2, " (RAW)"),
            "",
            1,
            LiveDataDecoder.RAW
        );
    }

    /**
     * This is the only builder that sets a unit, and it passes 2.
     */
    private final LiveDataPid scaled(String pid, String name, String name2, String unit) {
        return new LiveDataPid(pid, "", name, name2, unit, 2, LiveDataDecoder.RAW);
    }

    /**
     * Takes the same arguments as scaled except that the unit is always empty.
     */
    private final LiveDataPid coded(String pid, String name, String name2) {
        return new LiveDataPid(pid, "", name, name2, "", 2, LiveDataDecoder.RAW);
    }
}
