/*
 * Holds the static diagnostic profile for one engine-control family as a single object: CAN
 * addressing and protocol constants, capability flags, identification and calibration marker
 * lists, OBD Mode 01/02/09 definitions, KWP2000 identification, live-value, I/O-control and
 * routine tables, failure groups and a list of blocked services. Several lists are derived from
 * earlier tables when the object is initialised: recommendedObdPids and freezeFramePids come from
 * obdMode01Pids, and the standard, fast and id subsets come from kwp1ADefinitions.
 * serviceFunctions joins four fixed read-only entries with one entry per I/O control and one per
 * routine. German safety text for those entries comes from two private lookup functions keyed by
 * the table keys. Every property is a val built from read-only lists, so the profile does not
 * change after initialisation.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m3c

import com.dradavia.coodiag.core.ecuprofile.model.EcuServiceFunctionDefinition

/**
 * Kotlin initialises this object's non-const properties once, on first access, in declaration
 * order. That order matters here: recommendedObdPids, freezeFramePids, the kwp1A subsets and
 * serviceFunctions all read tables declared above them. Moving one of them above its source would
 * make it read a field that is not yet assigned during initialisation, giving a null or an
 * exception instead of the table. The private functions at the end need no initialisation, so
 * initialisers can call them from any position.
 */
object M3cDefinitions {
    /**
     * Family identifier text. profileId reuses this constant directly. The 0x8C identification
     * entry further down repeats the same text as a separate literal, so changing the value here
     * leaves that literal unchanged.
     */
    const val ecuFamily = "SYNERJECT_M3C_FAMILY"
    /**
     * Protocol-select AT command sent to the adapter. In that command set, protocol 6 is ISO
     * 15765-4 CAN with 11-bit identifiers at 500 kbit/s. That matches canBitrate and canIdFormat
     * below, so these three constants should be changed together.
     */
    const val elm327Protocol = "ATSP6"
    /**
     * CAN identifiers are stored as hex text, not numbers, so callers must parse them. The
     * response identifier is the physical request identifier plus 8 (0x7E0 + 0x8 = 0x7E8), which
     * is the usual OBD pairing for the first ECU.
     */
    const val physicalRequestId = "0x7E0"
    const val responseId = "0x7E8"
    /**
     * 0x7DF is the OBD functional (broadcast) request identifier, as opposed to the physical
     * address 0x7E0 above.
     */
    const val functionalRequestId = "0x7DF"
    const val canBitrate = 500000
    const val canIdFormat = "11-bit standard"
    /**
     * Human-readable summary text only. Nothing in this object parses it, so it carries no
     * behaviour here.
     */
    const val protocolDescription = "KWP2000-on-CAN / ISO-TP 7E0/7E8; BT/BLE diagnosis and service; QDT USB diagnosis, service and ECU READ/WRITE"
    /**
     * Holds prose describing the session request (1087 with 1081 fallback), tester present and the
     * Level 2 security exchange. The same byte sequences are written out again inside the
     * I/O-control descriptions in serviceFunctions, so a change to the procedure has to be made in
     * both places.
     */
    const val padding = "BT/BLE and USB service use physical 7E0/7E8, Session 1087 with 1081 fallback, TesterPresent 3E01 and Security L2 2703/2704. USB additionally provides the confirmed M3C RAM-loader READ/WRITE protocol."

    /**
     * These capability flags are const, so their values are inlined into calling code at compile
     * time, and a change takes effect only after dependent modules are recompiled. None of the
     * three is read inside this object: serviceFunctions builds its actuator and routine entries
     * regardless of their values.
     */
    const val actuatorTestsAllowed = true
    const val writeFlashAllowed = true
    const val dtcClearAllowed = true

    /**
     * profileId is defined as ecuFamily, so the two always hold the same string.
     */
    const val profileId = ecuFamily
    const val profileType = "ecu_family_profile"
    const val familyDisplayName = "KTM/HQV/GASGAS M3C / Synerject QH2500 family"

    /**
     * Manufacturer and model candidates are plain string lists. No code in this object reads them.
     */
    val manufacturerCandidates = listOf("KTM", "Husqvarna", "GASGAS")
    val modelCandidates = listOf(
        "125 EXC",
        "150 EXC",
        "150 XC-W",
        "250 EXC TPI",
        "300 EXC TPI",
        "TE250 TPI",
        "TE300 TPI",
        "EC TPI",
        "EX TPI"
    )

    /**
     * Identification strings for this family. They run from full part, software and VIN-like
     * strings down to short family tokens at the end. The list is kept exactly as written, with no
     * distinct() step, so a repeated entry stays repeated.
     */
    val strongMarkers = listOf(
        "QH210010",
        "QH231010",
        "QH250010",
        "QH251010",
        "QH2501000111",
        "QH2503100111",
        "QH2505000111",
        "QH2505100111",
        "QH250-111",
        "QH250-10367040AA",
        "A2C39349401",
        "A2C1439610101",
        "GUAD10146341AA",
        "VBKGSA200LM128780",
        "QH250010QH2500",
        "QH2505000111",
        "QH250-10367040AA",
        "A2C1439610101",
        "SYNERJECT QH2500",
        "SYNERJECT",
        "QH2500",
        "M3C",
        "TPI"
    )

    /**
     * Mixes full calibration identifiers with the bare series prefixes KM517, KM555, KM557 and
     * KM556 at the end. A substring test against a prefix accepts any calibration of that series;
     * for example, "KM557EU2125102" contains "KM557". KM556EU1923102 appears only in this list and
     * not in knownKmCalibrationStrings.
     */
    val calibrationMarkers = listOf(
        "KM517EU2025002",
        "KM555EU2025002",
        "KM555EU2125101",
        "KM555EU2125103",
        "KM557EU2025002",
        "KM557EU2025051",
        "KM557EU2125101",
        "KM557EU2125102",
        "KM557EU2125103",
        "KM556EU1923102",
        "KM517EU2025002",
        "KM517",
        "KM555",
        "KM557",
        "KM556"
    )

    /**
     * Eight reference entries, each built from fifteen positional strings, so argument order must
     * follow the M3cKnownSoftwareCalibrationStand constructor. Only the first entry fills every
     * position; the later ones leave many positions blank and carry a word such as candidate in
     * the fourteenth position. The first entry's last string writes offsets with six hex digits
     * (0x0068F0), while the keys of knownReadoutReferenceOffsets use the shortest form (0x68F0).
     * Relating the two by text therefore needs the same formatting on both sides.
     */
    val knownSoftwareCalibrationStands = listOf(
        M3cKnownSoftwareCalibrationStand(
            "KTM_150_TPI_2020_QH2500_KM517_REAL_ECU",
            "KTM 150 TPI 2020 real ECU",
            "VBKGSA200LM128780",
            "OPEN",
            "FF FF 42 21",
            "QH250010 / QH2500",
            "QH2505000111",
            "KM517EU2025002",
            "A2C39349401",
            "QH250-10367040AA",
            "GUAD10146341AA",
            "A2C1439610101",
            "19062521021455 / 19060021053943",
            "confirmed real ECU",
            "0x000154 QH250010QH2500; 0x000164 QH2505000111; 0x0068F0 and 0x00AB52 KM517EU2025002; VIN mirrors at 0x03A01C/0x03A804/0x03B01C/0x03B804"
        ),
        M3cKnownSoftwareCalibrationStand(
            "KTM_HQV_TPI_QH2100_QH2501_LEGACY",
            "KTM/HQV TPI early/legacy candidate",
            "",
            "",
            "",
            "QH210010",
            "QH2501000111",
            "",
            "",
            "",
            "",
            "",
            "",
            "candidate",
            "Detected as legacy candidate in M3C deep profile inventory; communication expected same as M3C/QH2500 family"
        ),
        M3cKnownSoftwareCalibrationStand(
            "KTM_300_EXC_TPI_2018_QH2310_REAL_READOUT",
            "KTM 300 EXC TPI 2018/2019 generation candidate",
            "",
            "",
            "",
            "QH231010",
            "QH2503100111",
            "",
            "",
            "",
            "",
            "",
            "",
            "strong candidate",
            "2018/2019 generation; also represented as QH2310/QH2503 in simulator variants"
        ),
        M3cKnownSoftwareCalibrationStand(
            "KTM_250_300_TPI_2020_QH2500_QH2505",
            "KTM 250/300 TPI 2020 generation candidate",
            "",
            "",
            "",
            "QH250010",
            "QH2505000111",
            "KM517EU2025002 / KM555EU2025002 / KM557EU2025002 candidates",
            "A2C39349401 candidate",
            "QH250-10367040AA candidate",
            "",
            "",
            "",
            "confirmed family, variant candidates",
            "Same SW/calibration family as confirmed 150 TPI; differences expected in KM calibration/model-specific maps/DTC config"
        ),
        M3cKnownSoftwareCalibrationStand(
            "KTM_250_TPI_2022_QH2510_KM555",
            "KTM 250 TPI 2021/2022/2023 candidate",
            "",
            "",
            "",
            "QH251010",
            "QH2505100111",
            "KM555EU2125101 / KM555EU2125103 / KM555EU2025002",
            "",
            "",
            "",
            "",
            "",
            "candidate",
            "QH2510/QH2505 later generation; KM555 appears to map to 250 TPI candidates in current project data"
        ),
        M3cKnownSoftwareCalibrationStand(
            "KTM_300_TPI_2023_QH2510_KM557",
            "KTM 300 TPI 2021/2022/2023 candidate",
            "",
            "",
            "",
            "QH251010",
            "QH2505100111",
            "KM557EU2125101 / KM557EU2125102 / KM557EU2125103 / KM557EU2025002 / KM557EU2025051",
            "",
            "",
            "",
            "",
            "",
            "candidate",
            "QH2510/QH2505 later generation; KM557 appears to map to 300 TPI/HQV TE300 candidates in current project data"
        ),
        M3cKnownSoftwareCalibrationStand(
            "HQV_TE300_TPI_2021_QH2510_KM557",
            "Husqvarna TE300 TPI 2021 candidate",
            "",
            "",
            "",
            "QH251010",
            "QH2505100111",
            "KM557EU2125101 / KM557EU2125102 / KM557EU2125103",
            "",
            "",
            "",
            "",
            "",
            "candidate",
            "Communication expected identical to M3C/QH2500; manufacturer/model separation should use VIN and calibration/variant markers"
        ),
        M3cKnownSoftwareCalibrationStand(
            "KTM_TPI_ORIGINAL_QH250111_QH2501_KP",
            "KTM TPI original KP / WinOLS project reference",
            "",
            "",
            "",
            "QH250111 / QH2501 marker from KP filename",
            "QH250111 / QH2501 marker",
            "",
            "",
            "",
            "",
            "",
            "",
            "reference file / symbol source",
            "KP contained many diagnostic symbols/groups: C_ERR_CLAS, ID_ERR_DTC, ID_ERR_ENVD; useful for DTC/failure group mapping rather than direct runtime identification"
        )
    )

    /**
     * The nine full KM calibration identifiers from calibrationMarkers, each listed once. It
     * leaves out the bare series prefixes and KM556EU1923102. Use it where an exact identifier is
     * required rather than a prefix match.
     */
    val knownKmCalibrationStrings = listOf(
        "KM517EU2025002",
        "KM555EU2025002",
        "KM555EU2125101",
        "KM555EU2125103",
        "KM557EU2025002",
        "KM557EU2025051",
        "KM557EU2125101",
        "KM557EU2125102",
        "KM557EU2125103"
    )

    /**
     * Sorted collection of identifiers gathered from the reference entries and marker lists.
     * distinct() compares whole strings exactly, so spacing and hyphen variants survive as
     * separate entries. Both "FF FF 42 21" and "FFFF4221" remain, as do "QH250-10367040AA" and
     * "QH25010367040AA", so an exact comparison can match either spelling. distinct() keeps the
     * first occurrence of each string, so the written order is preserved.
     */
    val knownIdentificationMarkers = listOf(
        "19060021053943",
        "19062521021455",
        "A2C1439610101",
        "A2C39349401",
        "FF FF 42 21",
        "FFFF4221",
        "GUAD10146341AA",
        "KM517EU2025002",
        "KM555EU2025002",
        "KM555EU2125101",
        "KM555EU2125103",
        "KM557EU2025002",
        "KM557EU2025051",
        "KM557EU2125101",
        "KM557EU2125102",
        "KM557EU2125103",
        "OPEN",
        "QH210010",
        "QH231010",
        "QH250-10367040AA",
        "QH2500",
        "QH250010",
        "QH2501000111",
        "QH25010367040AA",
        "QH250111",
        "QH2503100111",
        "QH2505000111",
        "QH2505100111",
        "QH251010",
        "VBKGSA200LM128780"
    ).distinct()

    /**
     * Offsets into a readout image, each mapped to a description of what was found there. Keys are
     * text in uppercase hex without leading zeros, so a lookup must use the same format: "0x3A01C"
     * matches, while "0x03A01C" misses. mapOf keeps insertion order, so iteration yields the
     * offsets in the ascending order written. The four VIN mirror keys correspond to the mirror
     * entries 0x96 to 0x99 in kwp1ADefinitions.
     */
    val knownReadoutReferenceOffsets = mapOf(
        "0x0154" to "SW family: QH210010 / QH231010 / QH250010 / QH251010",
        "0x0164" to "SW/calibration block: QH2501000111 / QH2503100111 / QH2505000111 / QH2505100111",
        "0x68F0" to "KM calibration identifier",
        "0xAB52" to "KM calibration mirror/copy",
        "0x3A01C" to "VIN mirror candidate",
        "0x3A804" to "VIN mirror candidate",
        "0x3B01C" to "VIN mirror candidate",
        "0x3B804" to "VIN mirror candidate",
        "0x3C016" to "Product marker QH250-111",
        "0x3EE70" to "Hardware marker A2C39349401 candidate",
        "0x3FC86" to "Part/software marker QH250-10367040AA",
        "0x3FDB8" to "Serial/hardware/application block / GUAD10146341AA candidate",
        "0x3FE18" to "Programming/dataset/boot block"
    )

    /**
     * Mode 09 information types, with the type code as two-digit hex text. Types 07 and 09 are not
     * listed, so the table has ten entries, from 00 to 0B without those two. The last argument is
     * text describing the expected content, for example 17 ASCII characters for the VIN.
     */
    val mode09InfoTypes = listOf(
        M3cMode09Definition("00", "Supported vehicle information types", "Unterstützte Fahrzeuginfo-Typen", "FD 60 00 00 candidate"),
        M3cMode09Definition("01", "VIN message count", "VIN Nachrichtenanzahl", "count"),
        M3cMode09Definition("02", "VIN", "VIN", "17 ASCII characters"),
        M3cMode09Definition("03", "CALID message count", "CALID Nachrichtenanzahl", "count"),
        M3cMode09Definition("04", "Calibration ID", "Kalibrier-ID", "ASCII calibration / swSet"),
        M3cMode09Definition("05", "CVN message count", "CVN Nachrichtenanzahl", "count"),
        M3cMode09Definition("06", "Calibration Verification Number", "Calibration Verification Number", "4 bytes"),
        M3cMode09Definition("08", "In-use performance tracking", "In-use Performance Tracking", "optional placeholder"),
        M3cMode09Definition("0A", "ECU name", "ECU Name", "ASCII ECU name"),
        M3cMode09Definition("0B", "Performance tracking compression", "Performance Tracking Compression", "optional placeholder")
    )

    /**
     * Projects each definition's request property, keeping list order; the text of that property
     * is defined in M3cMode09Definition.
     */
    val mode09InfoTypesToRead = mode09InfoTypes.map { it.request }

    /**
     * Mode 01 PID table. The Int argument equals the standard data-byte count for the PID (2 for
     * 0C, 1 for 05), and the scaling formula is kept as text over response bytes A and B. Worked
     * examples: rpm 0C with bytes 1A F8 gives ((26*256)+248)/4 = 1726 rpm. Coolant 05 with A =
     * 0x5A gives 90-40 = 50 °C. Fuel trim 06 with A = 128 gives 128/1.28-100 = 0 %. Timing 0E with
     * A = 0x90 gives 144/2-64 = 8 °BTDC. PIDs 00, 20 and 40 are support bitmasks, not
     * measurements.
     */
    val obdMode01Pids = listOf(
        M3cObdPidDefinition("01", "00", "supported_01_20", "Supported PIDs 01-20", "Unterstützte PIDs 01-20", 4, null, "Bitmask BF BF F1 13 candidate", "Supported"),
        M3cObdPidDefinition("01", "01", "monitor_status", "Monitor status / MIL / DTC count", "Monitorstatus / MIL / DTC Anzahl", 4, null, "MIL bit + DTC count + readiness", "Status"),
        M3cObdPidDefinition("01", "03", "fuel_system_status", "Fuel system status", "Kraftstoffsystemstatus", 2, null, "standard OBD enum", "Fuel"),
        M3cObdPidDefinition("01", "04", "calculated_load", "Calculated engine load", "Berechnete Motorlast", 1, "%", "A*100/255", "Engine"),
        M3cObdPidDefinition("01", "05", "coolant", "Engine coolant temperature", "Kühlmitteltemperatur", 1, "°C", "A-40", "Temperature"),
        M3cObdPidDefinition("01", "06", "stft_b1", "Short term fuel trim Bank 1", "Kurzzeit-Fueltrim Bank 1", 1, "%", "A/1.28-100", "Fuel"),
        M3cObdPidDefinition("01", "07", "ltft_b1", "Long term fuel trim Bank 1", "Langzeit-Fueltrim Bank 1", 1, "%", "A/1.28-100", "Fuel"),
        M3cObdPidDefinition("01", "08", "stft_b2", "Short term fuel trim Bank 2/3", "Kurzzeit-Fueltrim Bank 2/3", 1, "%", "A/1.28-100", "Fuel"),
        M3cObdPidDefinition("01", "09", "ltft_b2", "Long term fuel trim Bank 2/3", "Langzeit-Fueltrim Bank 2/3", 1, "%", "A/1.28-100", "Fuel"),
        M3cObdPidDefinition("01", "0B", "map", "Intake manifold absolute pressure", "Saugrohrdruck", 1, "kPa", "A", "Pressure/Air"),
        M3cObdPidDefinition("01", "0C", "rpm", "Engine RPM", "Motordrehzahl", 2, "rpm", "((A*256)+B)/4", "Engine"),
        M3cObdPidDefinition("01", "0D", "speed", "Vehicle speed", "Fahrzeuggeschwindigkeit", 1, "km/h", "A", "Engine"),
        M3cObdPidDefinition("01", "0E", "ignition_timing", "Ignition timing advance", "Zündwinkel", 1, "°BTDC", "A/2-64", "Ignition"),
        M3cObdPidDefinition("01", "0F", "iat", "Intake air temperature", "Ansauglufttemperatur", 1, "°C", "A-40", "Temperature"),
        M3cObdPidDefinition("01", "10", "maf", "MAF air flow rate", "Luftmasse", 2, "g/s", "((A*256)+B)/100", "Pressure/Air"),
        M3cObdPidDefinition("01", "11", "throttle", "Absolute throttle position", "Drosselklappenposition", 1, "%", "A*100/255", "TPS/Throttle"),
        M3cObdPidDefinition("01", "12", "secondary_air_status", "Secondary air status", "Sekundärluftstatus", 1, null, "standard OBD enum", "Air"),
        M3cObdPidDefinition("01", "13", "oxygen_sensor_locations", "Oxygen sensor locations", "Lambdasonden-Positionen", 1, null, "bitmask", "Lambda"),
        M3cObdPidDefinition("01", "14", "o2_b1s1", "O2 B1S1 voltage / trim", "O2 B1S1 Spannung / Trim", 2, "V/%", "A/200 V, B fuel trim", "Lambda"),
        M3cObdPidDefinition("01", "18", "o2_b2s1", "O2 B2S1/B3S1 voltage / trim", "O2 B2S1/B3S1 Spannung / Trim", 2, "V/%", "A/200 V, B fuel trim", "Lambda"),
        M3cObdPidDefinition("01", "1C", "obd_requirements", "OBD requirements", "OBD Anforderungen", 1, null, "0x0B typical Euro OBD", "OBD"),
        M3cObdPidDefinition("01", "1F", "time_since_start", "Time since engine start", "Zeit seit Motorstart", 2, "s", "u16 seconds", "Engine"),
        M3cObdPidDefinition("01", "20", "supported_21_40", "Supported PIDs 21-40", "Unterstützte PIDs 21-40", 4, null, "Bitmask 91 04 20 01 candidate", "Supported"),
        M3cObdPidDefinition("01", "21", "distance_mil", "Distance travelled while MIL active", "Distanz mit aktiver MIL", 2, "km", "u16", "Distance/MIL"),
        M3cObdPidDefinition("01", "24", "wideband_o2_b1s1", "Wideband O2 B1S1 equivalence ratio / voltage", "Breitband-O2 B1S1 Äquivalenz / Spannung", 4, null, "standard OBD scaling", "Lambda"),
        M3cObdPidDefinition("01", "28", "wideband_o2_b2s1", "Wideband O2 B2S1/B3S1 equivalence ratio / voltage", "Breitband-O2 B2S1/B3S1 Äquivalenz / Spannung", 4, null, "standard OBD scaling", "Lambda"),
        M3cObdPidDefinition("01", "2E", "evap_purge", "Commanded evaporative purge", "Ansteuerung EVAP", 1, "%", "A*100/255", "EVAP"),
        M3cObdPidDefinition("01", "33", "barometric_pressure", "Barometric pressure", "Barometrischer Druck", 1, "kPa", "A", "Pressure/Air"),
        M3cObdPidDefinition("01", "40", "supported_41_60", "Supported PIDs 41-60", "Unterstützte PIDs 41-60", 4, null, "Bitmask 10 08 00 00 candidate", "Supported"),
        M3cObdPidDefinition("01", "44", "equivalence_ratio", "Commanded equivalence ratio", "Soll-Äquivalenzverhältnis", 2, "lambda", "u16/32768", "Fuel"),
        M3cObdPidDefinition("01", "4D", "runtime_mil", "Engine run time while MIL active", "Motorlaufzeit mit aktiver MIL", 2, "min/s", "u16 per app convention", "Distance/MIL")
    )

    /**
     * Drops the three support-bitmask PIDs. The mode check keeps only Mode 01 entries, which every
     * row in the table currently is. The 31-entry table therefore yields 28 requests, in table
     * order.
     */
    val recommendedObdPids = obdMode01Pids
        .filter { it.mode == "01" && it.pid !in listOf("00", "20", "40") }
        .map { it.request }

    /**
     * Builds the freeze-frame list from three Mode 02 bitmask entries plus a copy of each of the
     * 28 measurement PIDs. Each copy gets mode "02", a key prefixed with ff_ and category
     * FreezeFrame. copy() carries every other field over unchanged, so unit, byte count and
     * formula stay those of Mode 01. For example, rpm (01/0C) becomes ff_rpm with mode 02. The
     * result has 31 entries.
     */
    val freezeFramePids = listOf(
        M3cObdPidDefinition("02", "00", "ff_supported_01_20", "Supported freeze frame PIDs 01-20", "Unterstützte Freeze-Frame-PIDs 01-20", 4, null, "Bitmask FF BF 91 13 / 7F BF 80 00 candidate", "FreezeFrame"),
        M3cObdPidDefinition("02", "20", "ff_supported_21_40", "Supported freeze frame PIDs 21-40", "Unterstützte Freeze-Frame-PIDs 21-40", 4, null, "Bitmask 80 00 20 01 candidate", "FreezeFrame"),
        M3cObdPidDefinition("02", "40", "ff_supported_41_60", "Supported freeze frame PIDs 41-60", "Unterstützte Freeze-Frame-PIDs 41-60", 4, null, "Bitmask 10 08 00 00 candidate", "FreezeFrame")
    ) + obdMode01Pids
        .filter { it.pid !in listOf("00", "20", "40") }
        .map { it.copy(mode = "02", key = "ff_" + it.key, category = "FreezeFrame") }

    /**
     * distinct() removes identical request strings and keeps the first-seen order. Whether the
     * copied entries produce Mode 02 request text depends on how request is defined in
     * M3cObdPidDefinition, since copy() only replaces the fields named above.
     */
    val freezeFramePidsToTry = freezeFramePids.map { it.request }.distinct()

    /**
     * Identifiers for KWP2000 service 0x1A (read ECU identification), keyed by the Int id that the
     * filters below use. The ids are 0x01 to 0x08, five more up to 0x62, then 0x80 to 0x9B without
     * gaps: 41 in total. Some entries pass a fifth text argument naming an expected value. Ids
     * should stay unique, because kwp1AUsbFastDefinitions takes the first match found by find.
     */
    val kwp1ADefinitions = listOf(
        M3cKwp1aDefinition(0x01, "vin_candidate_01", "VIN / vehicle ID candidate", "VIN / Fahrzeug-ID Kandidat"),
        M3cKwp1aDefinition(0x02, "part_number_02", "Part number / ECU number candidate", "Teilenummer / ECU Nummer Kandidat"),
        M3cKwp1aDefinition(0x03, "ecu_manufacture_date_03", "ECU date of manufacture candidate", "ECU Herstellungsdatum Kandidat"),
        M3cKwp1aDefinition(0x04, "dealer_number_04", "Dealer number candidate", "Händlernummer Kandidat"),
        M3cKwp1aDefinition(0x05, "program_filename_05", "ECU HEX/program filename / SW ID", "ECU HEX/Programmdatei / SW-ID"),
        M3cKwp1aDefinition(0x06, "region_code_06", "Region code", "Region Code"),
        M3cKwp1aDefinition(0x07, "vehicle_name_07", "Vehicle name", "Fahrzeugname"),
        M3cKwp1aDefinition(0x08, "model_name_08", "Model name", "Modellname"),
        M3cKwp1aDefinition(0x20, "calibration_version_20", "ECU calibration version/checksum", "ECU Kalibrier-Version/Checksumme"),
        M3cKwp1aDefinition(0x23, "programming_date_23", "ECU last programming date", "Letztes ECU Programmierdatum"),
        M3cKwp1aDefinition(0x34, "tool_id_34", "Diagnostic tool ID / tool reference", "Diagnosetool-ID / Toolreferenz"),
        M3cKwp1aDefinition(0x40, "dtc_clear_counter_40", "Number DTC cleared by dealer", "Anzahl DTC-Löschungen durch Händler"),
        M3cKwp1aDefinition(0x62, "revision_62", "Revision information", "Revisionsinformation"),

        M3cKwp1aDefinition(0x80, "vin", "VIN / chassis candidate", "VIN / Fahrgestellnummer Kandidat"),
        M3cKwp1aDefinition(0x81, "ecu_family_short", "ECU family short", "ECU-Familie kurz", "QH2500 / M3C"),
        M3cKwp1aDefinition(0x82, "sw_family", "SW family", "Software-Familie", "QH210010/QH231010/QH250010/QH251010"),
        M3cKwp1aDefinition(0x83, "sw_set", "SW set / calibration block", "SW-Set / Kalibrierblock", "QH2501000111/QH2503100111/QH2505000111/QH2505100111"),
        M3cKwp1aDefinition(0x84, "part_number", "Part number", "Teilenummer", "QH250-10367040AA candidate"),
        M3cKwp1aDefinition(0x85, "hardware_number", "Hardware number", "Hardware-Nummer", "A2C39349401 candidate"),
        M3cKwp1aDefinition(0x86, "software_number", "Software number", "Software-Nummer", "0070562527 candidate"),
        M3cKwp1aDefinition(0x87, "supplier", "Supplier", "Lieferant", "SYNERJECT"),
        M3cKwp1aDefinition(0x88, "boot_id", "Boot ID", "Boot-ID"),
        M3cKwp1aDefinition(0x89, "application_id", "Application ID", "Application-ID"),
        M3cKwp1aDefinition(0x8A, "programming_date", "Programming date", "Programmierdatum"),
        M3cKwp1aDefinition(0x8B, "dataset_date", "Dataset date", "Dataset-Datum"),
        M3cKwp1aDefinition(0x8C, "profile_marker", "Profile marker", "Profil-Marker", "SYNERJECT_M3C_FAMILY"),
        M3cKwp1aDefinition(0x8D, "vehicle_targets", "Vehicle targets", "Fahrzeug-Zielgruppen", "KTM/HQV/GASGAS TPI"),
        M3cKwp1aDefinition(0x8E, "protocol_text", "OBD/KWP protocol text", "OBD/KWP Protokolltext", "ISO15765/KWP-on-CAN"),
        M3cKwp1aDefinition(0x8F, "serial_number", "Serial number", "Seriennummer"),
        M3cKwp1aDefinition(0x90, "variant_string", "Variant string", "Variantenstring"),
        M3cKwp1aDefinition(0x91, "qh251010_marker", "QH251010 marker", "QH251010 Marker"),
        M3cKwp1aDefinition(0x92, "qh231010_marker", "QH231010 marker", "QH231010 Marker"),
        M3cKwp1aDefinition(0x93, "qh2505100111_marker", "QH2505100111 marker", "QH2505100111 Marker"),
        M3cKwp1aDefinition(0x94, "qh2503100111_marker", "QH2503100111 marker", "QH2503100111 Marker"),
        M3cKwp1aDefinition(0x95, "km_calibration", "KM calibration string", "KM Kalibrierstring"),
        M3cKwp1aDefinition(0x96, "vin_mirror_3a01c", "VIN mirror 0x3A01C", "VIN-Spiegel 0x3A01C"),
        M3cKwp1aDefinition(0x97, "vin_mirror_3a804", "VIN mirror 0x3A804", "VIN-Spiegel 0x3A804"),
        M3cKwp1aDefinition(0x98, "vin_mirror_3b01c", "VIN mirror 0x3B01C", "VIN-Spiegel 0x3B01C"),
        M3cKwp1aDefinition(0x99, "vin_mirror_3b804", "VIN mirror 0x3B804", "VIN-Spiegel 0x3B804"),
        M3cKwp1aDefinition(0x9A, "product_marker", "Product marker", "Produktmarker", "QH250-111 / product text"),
        M3cKwp1aDefinition(0x9B, "last_dtc_clear_programming", "Last DTC clear / programming info", "Letzte DTC-Löschung / Programmierinfo")
    )

    // Standard set: everything except the 0x80 VIN candidate.
    val kwp1AStandardDefinitions = kwp1ADefinitions.filter { it.id != 0x80 }

    /**
     * Resolves each listed id to its definition by linear search. mapNotNull drops an id that has
     * no definition instead of failing, and the result follows this id order, not the table order.
     * All seven ids exist today, so seven definitions result. Removing, for example, 0x9B from
     * kwp1ADefinitions would shorten this list to six without any error.
     */
    val kwp1AUsbFastDefinitions = listOf(
        0x84, 0x86, 0x94, 0x98, 0x99, 0x9A, 0x9B
    ).mapNotNull { id -> kwp1ADefinitions.find { it.id == id } }

    /**
     * The deep-probe identifiers 0xA8 to 0xD8 form a separate list, not part of kwp1ADefinitions.
     * They are therefore absent from kwp1AIds, the standard set and the fast set. Each entry
     * passes a symbol-like fifth argument and true as a sixth positional argument.
     */
    val kwp1ADeepProbeDefinitions = listOf(
        M3cKwp1aDefinition(0xA8, "ecu_sw_crc_a8", "ECU software checksum candidate", "ECU Software Checksumme Kandidat", "crc_cks_ecu_sw_clc_value", true),
        M3cKwp1aDefinition(0xA9, "cal_crc_a9", "Calibration checksum candidate", "Kalibrier-Checksumme Kandidat", "crc_cks_cal_clc_value", true),
        M3cKwp1aDefinition(0xD1, "serial_number_d1", "ECU serial number", "ECU Seriennummer", "SERIAL_NUMBER[1..12]", true),
        M3cKwp1aDefinition(0xD2, "eol_production_date_d2", "ECU production date", "ECU Produktionsdatum", "DATA_EOL_PRG[11..16]", true),
        M3cKwp1aDefinition(0xD3, "bootloader_version_d3", "Bootloader software version", "Bootloader Softwareversion", "fp_cboot_sblif_cu[8]", true),
        M3cKwp1aDefinition(0xD4, "hardware_version_d4", "Hardware version", "Hardwareversion", "HW_PRODUCT_ID[6..7]", true),
        M3cKwp1aDefinition(0xD5, "hardware_part_number_d5", "ECU HW part number", "ECU Hardware-Teilenummer", "HW_PRODUCT_ID[16]", true),
        M3cKwp1aDefinition(0xD6, "application_software_d6", "Application software name", "Applikationssoftware Name", "SAM_NAME_ECU[8]", true),
        M3cKwp1aDefinition(0xD7, "bootloader_checksum_d7", "Bootloader checksum", "Bootloader Checksumme", "CRC_CKS_CBOOT_CLC_VALUE", true),
        M3cKwp1aDefinition(0xD8, "ecu_type_d8", "ECU / CBLIF type", "ECU / CBLIF Typ", "Type_ecu_cblif_cu", true)
    )

    /**
     * Ids of the main identification table only: 41 values, including 0x80.
     * kwp1AStandardDefinitions has 40, and the deep-probe ids are not included.
     */
    val kwp1AIds = kwp1ADefinitions.map { it.id }

    /**
     * Local identifiers for KWP2000 service 0x21 (read data by local identifier). Each entry has a
     * key, an upper-case signal symbol, names, unit text, a category and an M3cDecodeType. Entries
     * ending in false, true set the two trailing flags explicitly; the others take the class
     * defaults. Several ids share one decode type (0x2A to 0x2D and 0x45 to 0x46 all use S16_BE),
     * so changing how a type decodes affects all of them.
     */
    val kwp21Lids = listOf(
        M3cLocalIdentifier(0x11, "rpm", "N", "KWP21 engine RPM candidate", "KWP21 Motordrehzahl-Kandidat", "rpm", "Engine", M3cDecodeType.RPM_RAW_DIV_4),
        M3cLocalIdentifier(0x12, "vehicle_speed", "VS", "Vehicle speed", "Fahrzeuggeschwindigkeit", "km/h", "Engine", M3cDecodeType.VEHICLE_SPEED_U16_DIV_128),
        M3cLocalIdentifier(0x14, "coolant_temperature", "TCO_BUF", "Engine temperature / coolant", "Motortemperatur / Kühlmittel", "°C", "Temperatures", M3cDecodeType.TEMP_A_MINUS_40),
        M3cLocalIdentifier(0x15, "battery_voltage", "CAN_VBR", "KWP21 21 15 Battery/CAN_VBR candidate", "KWP21 21 15 Batterie/CAN_VBR Kandidat", "V", "Supply", M3cDecodeType.BATTERY_A_DIV_16, false, true),
        M3cLocalIdentifier(0x16, "intake_air_temperature", "TIA_BUF", "Air temperature / IAT", "Lufttemperatur / IAT", "°C", "Temperatures", M3cDecodeType.TEMP_A_MINUS_40),
        M3cLocalIdentifier(0x17, "ambient_pressure", "AMP", "Ambient pressure", "Umgebungsdruck", "mbar/kPa", "Pressure/Air", M3cDecodeType.PRESSURE_AUTO),
        M3cLocalIdentifier(0x1A, "map", "OBD_MAP_MV", "Intake manifold pressure", "Saugrohrdruck", "kPa/mbar", "Pressure/Air", M3cDecodeType.PRESSURE_AUTO),
        M3cLocalIdentifier(0x1B, "maf", "OBD_MAF_MV", "Mass air flow", "Luftmasse", "mg/tdc or g/s", "Pressure/Air", M3cDecodeType.MAF_AUTO),
        M3cLocalIdentifier(0x1F, "tps", "CAN_TPS", "Throttle position sensor", "Drosselklappensensor", "%/degTPS", "TPS/Idle", M3cDecodeType.TPS_AUTO),
        M3cLocalIdentifier(0x21, "rpm_limit_threshold", "N_MAX_THD", "Engine speed limitation threshold", "Drehzahllimit-Schwelle", "rpm", "Engine", M3cDecodeType.U16_BE),
        M3cLocalIdentifier(0x26, "spark_base", "IGA_BAS_CYL_MV", "Advance spark base", "Basis-Zündwinkel", "°CA", "Ignition", M3cDecodeType.SPARK_A_TIMES_15_DIV_32_MINUS_30),
        M3cLocalIdentifier(0x27, "spark_executed", "IGA_CYL_MV", "Advance spark execute", "Ausgeführter Zündwinkel", "°CA", "Ignition", M3cDecodeType.SPARK_A_TIMES_15_DIV_32_MINUS_30),
        M3cLocalIdentifier(0x28, "injection_time", "TI_HOM_INJ_MV", "Injection time", "Einspritzzeit", "ms", "Fuel/Lambda", M3cDecodeType.INJECTION_RAW_TIMES_0_004),
        M3cLocalIdentifier(0x2A, "lambda_offset_1", "MFF_AD_ADD_MMV_REL_EXHBK0", "Lambda adaptation offset 1", "Lambda Adaptions-Offset 1", "%/offset", "Fuel/Lambda", M3cDecodeType.S16_BE),
        M3cLocalIdentifier(0x2B, "lambda_factor_1", "MFF_AD_FAC_MMV_REL_EXHBK0", "Lambda adaptation factor 1", "Lambda Adaptions-Faktor 1", "factor", "Fuel/Lambda", M3cDecodeType.S16_BE),
        M3cLocalIdentifier(0x2C, "lambda_offset_2", "MFF_AD_ADD_MMV_REL_EXHBK1", "Lambda adaptation offset 2", "Lambda Adaptions-Offset 2", "%/offset", "Fuel/Lambda", M3cDecodeType.S16_BE),
        M3cLocalIdentifier(0x2D, "lambda_factor_2", "MFF_AD_FAC_MMV_REL_EXHBK1", "Lambda adaptation factor 2", "Lambda Adaptions-Faktor 2", "factor", "Fuel/Lambda", M3cDecodeType.S16_BE),
        M3cLocalIdentifier(0x2E, "lambda_voltage_1", "VLS_UP_EXHBK0", "Lambda voltage 1", "Lambda Spannung 1", "V/mV", "Fuel/Lambda", M3cDecodeType.VOLTAGE_AUTO),
        M3cLocalIdentifier(0x2F, "lambda_voltage_2", "VLS_UP_EXHBK1", "Lambda voltage 2", "Lambda Spannung 2", "V/mV", "Fuel/Lambda", M3cDecodeType.VOLTAGE_AUTO),
        M3cLocalIdentifier(0x32, "mil_status", "MIL", "M3C MIL output/status bit", "M3C MIL Ausgangs-/Statusbit", "", "DTC/Status", M3cDecodeType.BOOLEAN_OR_U8, false, true),
        M3cLocalIdentifier(0x35, "injection_mode", "INJ_MODE", "Injection mode", "Einspritzmodus", "", "Fuel/Lambda", M3cDecodeType.U8),
        M3cLocalIdentifier(0x36, "current_injection_mode", "MOD_IGA", "Current injection mode", "Aktueller Einspritzmodus", "", "Fuel/Lambda", M3cDecodeType.U8),
        M3cLocalIdentifier(0x38, "engine_state", "STATE_ENGSTATE", "Engine state", "Motorstatus", "", "Engine", M3cDecodeType.U8),
        M3cLocalIdentifier(0x40, "run_stop_switch", "LV_RUN_SWI", "Run/Stop switch state", "Run/Stop Schalter", "", "Switches", M3cDecodeType.BOOLEAN_A),
        M3cLocalIdentifier(0x44, "target_wheel_synchronize", "LV_SYN_VLD", "Target wheel synchronize", "Zielrad-Synchronisation", "", "Switches", M3cDecodeType.BOOLEAN_A),
        M3cLocalIdentifier(0x45, "lambda_injection_correction_0", "TI_LAM_COR_EXHBK0", "Lambda control injection time bank 0", "Lambda Einspritzkorrektur Bank 0", "ms/%", "Fuel/Lambda", M3cDecodeType.S16_BE),
        M3cLocalIdentifier(0x46, "lambda_injection_correction_1", "TI_LAM_COR_EXHBK1", "Lambda control injection time bank 1", "Lambda Einspritzkorrektur Bank 1", "ms/%", "Fuel/Lambda", M3cDecodeType.S16_BE),
        M3cLocalIdentifier(0x47, "distance_mil", "DIST_ACT_MIL", "Distance while MIL illuminated", "Distanz mit aktiver MIL", "km", "Distance/MIL", M3cDecodeType.DISTANCE_RAW_TIMES_0_1),
        M3cLocalIdentifier(0x48, "distance_accumulation", "DIST", "Distance accumulation", "Distanz akkumuliert", "km", "Distance/MIL", M3cDecodeType.DISTANCE_RAW_TIMES_0_1),
        M3cLocalIdentifier(0x49, "tps_bottom_limit_voltage_2", "V_TPS_AD_BOL_2", "TPS bottom limit voltage 2", "TPS untere Lernspannung 2", "V/mV", "TPS/Idle", M3cDecodeType.VOLTAGE_AUTO, false, true),
        M3cLocalIdentifier(0x4A, "tps_bottom_limit_voltage_1", "V_TPS_AD_BOL_1", "TPS bottom limit voltage 1", "TPS untere Lernspannung 1", "V/mV", "TPS/Idle", M3cDecodeType.VOLTAGE_AUTO, false, true),
        M3cLocalIdentifier(0x4B, "tps_to_be_initialized", "LV_TPS_AD_FIRST_INIT", "TPS to be initialized", "TPS muss initialisiert werden", "", "TPS/Idle", M3cDecodeType.BOOLEAN_A, false, true),
        M3cLocalIdentifier(0x4C, "driving_cycles_until_adaptation_error", "CTR_DC_TPS_AD_BOL_1_ERR", "Driving cycles until adaptation error", "Fahrzyklen bis Adaptionsfehler", "cycles", "TPS/Idle", M3cDecodeType.U8, false, true),
        M3cLocalIdentifier(0x4F, "tps_potentiometer_angle", "TPS_MTC_1", "TPS potentiometer angle", "TPS Potentiometerwinkel", "degTPS", "TPS/Idle", M3cDecodeType.TPS_ANGLE_RAW_DIV_512, false, true),
        M3cLocalIdentifier(0x60, "operating_minutes", "ENG_HOUR", "Overall engine operating minute counter", "Betriebsstunden-Minutenzähler", "min / h:min", "M3C Special", M3cDecodeType.ENGINE_HOURS_MINUTES, false, true),
        M3cLocalIdentifier(0x61, "variant_coding", "NVMY_VARIANT_CODING", "Variant coding information", "Variantencodierung", "", "Variant", M3cDecodeType.HEX, false, true),
        M3cLocalIdentifier(0x62, "tps_voltage_1", "V_TPS_1_BAS", "TPS voltage 1", "TPS Spannung 1", "V/mV", "TPS/Idle", M3cDecodeType.VOLTAGE_AUTO, false, true),
        M3cLocalIdentifier(0x63, "tps_voltage_2", "V_TPS_2_BAS", "TPS voltage 2", "TPS Spannung 2", "V/mV", "TPS/Idle", M3cDecodeType.VOLTAGE_AUTO, false, true),
        M3cLocalIdentifier(0x64, "vehicle_crashed", "LV_CRASH", "Vehicle crashed", "Fahrzeug gestürzt/Crash Flag", "", "Variant", M3cDecodeType.BOOLEAN_A, false, true),
        M3cLocalIdentifier(0x65, "selected_driving_mode", "MOD_SEL", "Selected driving mode", "Gewählter Fahrmodus", "", "Variant", M3cDecodeType.U8, false, true),
        M3cLocalIdentifier(0x70, "transport_bit_temporary", "LV_TRANSPORT_BIT_TEMP", "Temporary transport bit", "Temporäres Transport-Bit", "", "Variant", M3cDecodeType.BOOLEAN_A, false, true),
        M3cLocalIdentifier(0x71, "transport_bit_final", "LV_TRANSPORT_BIT_FINAL", "Final transport bit", "Finales Transport-Bit", "", "Variant", M3cDecodeType.BOOLEAN_A, false, true)
    )

    /**
     * I/O controls for KWP2000 service 0x30. In each entry the second byte of both command strings
     * equals the local id; for example, 0x20 gives "30 20 07 01" and "30 20 04 01", so keep them
     * in step when editing an id. The first string always ends 07 01, and the second ends 04 01 or
     * 04 00. The final text is appended verbatim to the English description in serviceFunctions.
     * Each key needs a matching branch in safetyDe to get its own German text.
     */
    val kwp30IoControls = listOf(
        M3cKwpIoControlDefinition(0x01, "ignition_coil_0", "Ignition coil 0 / 1", "Zündspule 0 / 1", "30 01 07 01", "30 01 04 01", "L2 only; engine off unless profile requires"),
        M3cKwpIoControlDefinition(0x02, "ignition_coil_1", "Ignition coil 1 / 2", "Zündspule 1 / 2", "30 02 07 01", "30 02 04 01", "L2 only; engine off"),
        M3cKwpIoControlDefinition(0x05, "injector_0", "Injector 0", "Injektor 0", "30 05 07 01", "30 05 04 01", "L2 only; motor off; short pulse; fire hazard warning"),
        M3cKwpIoControlDefinition(0x06, "injector_1", "Injector 1", "Injektor 1", "30 06 07 01", "30 06 04 01", "L2 only; motor off; short pulse; fire hazard warning"),
        M3cKwpIoControlDefinition(0x09, "fuel_pump", "Fuel pump", "Kraftstoffpumpe", "30 09 07 01", "30 09 04 01", "L2 only; key on; battery check; max duration"),
        M3cKwpIoControlDefinition(0x10, "cooling_fan_0", "Cooling fan 0", "Lüfter 0", "30 10 07 01", "30 10 04 01", "L2 only; keep hands clear; max duration"),
        M3cKwpIoControlDefinition(0x11, "idle_actuator_stepper", "Idle actuator / stepper adaptation", "Leerlaufsteller / Stepper", "30 11 07 01", "30 11 04 01", "L2 only; test/adaptation"),
        M3cKwpIoControlDefinition(0x12, "dash_speed_indicator", "Dashboard speed indicator", "Tacho-Anzeige Test", "30 12 07 01", "30 12 04 00", "Display test only"),
        M3cKwpIoControlDefinition(0x13, "dash_rpm_indicator", "Dashboard RPM indicator", "Drehzahlmesser-Anzeige Test", "30 13 07 01", "30 13 04 00", "Display test only"),
        M3cKwpIoControlDefinition(0x14, "maintenance_service_lamp", "Maintenance service lamp", "Service-Lampe", "30 14 07 01", "30 14 04 00", "Lamp/display test"),
        M3cKwpIoControlDefinition(0x17, "head_lamp", "Head lamp", "Scheinwerfer", "30 17 07 01", "30 17 04 00", "Lamp output test"),
        M3cKwpIoControlDefinition(0x18, "cooling_fan_1", "Cooling fan 1", "Lüfter 1", "30 18 07 01", "30 18 04 01", "If fitted; L2 only"),
        M3cKwpIoControlDefinition(0x19, "canister_purge", "Canister purge", "Tankentlüftung", "30 19 07 01", "30 19 04 01", "EVAP purge output; L2 only"),
        M3cKwpIoControlDefinition(0x20, "oil_pump_priming", "Oil pump priming EOP", "Ölpumpe entlüften / Priming", "30 20 07 01", "30 20 04 01", "Important TPI service test; battery > 11.5 V recommended; motor off; explicit warning"),
        M3cKwpIoControlDefinition(0x21, "exv_speed_limiter_candidate", "Speed limiter / EXV adaptation candidate", "EXV/Geschwindigkeitsbegrenzer Kandidat", "30 21 07 01", "30 21 04 00", "Profile-defined candidate only"),
        M3cKwpIoControlDefinition(0x61, "short_power_latch", "Short power latch", "Short Power Latch", "30 61 07 01", "30 61 04 01", "Shorten next shutdown; L2 only")
    )

    /**
     * Routines for KWP2000 service 0x31 (start routine by local id) and 0x33 (request routine
     * results). Each entry pairs a request with its expected positive response: the service byte
     * plus 0x40 (0x31 becomes 0x71, 0x33 becomes 0x73), followed by the same routine id. For
     * example, "31 22" expects "71 22". Only the result request expects extra bytes ("73 31 00
     * 00"). Keys must match routineSafetyDe for routine-specific German text.
     */
    val kwp31Routines = listOf(
        M3cKwpRoutineDefinition("31 21", "71 21", "erase_tps_adaptive_values", "Erase TPS adaptive values", "TPS Adaptionswerte löschen", "L2 only; confirmation; service function"),
        M3cKwpRoutineDefinition("31 22", "71 22", "erase_all_adaptive_values", "Erase all adaptive values", "Alle Adaptionswerte löschen", "L2 only; confirmation; service function"),
        M3cKwpRoutineDefinition("31 30", "71 30", "final_transport_bit_candidate", "Final transport bit candidate", "Finales Transport-Bit Kandidat", "L2 only; confirmation"),
        M3cKwpRoutineDefinition("31 31", "71 31", "activate_temp_transport_bit", "Activate temporary transport bit", "Temporäres Transport-Bit aktivieren", "L2 only; confirmation"),
        M3cKwpRoutineDefinition("31 32", "71 32", "deactivate_temp_transport_bit", "Deactivate temporary transport bit", "Temporäres Transport-Bit deaktivieren", "L2 only; confirmation"),
        M3cKwpRoutineDefinition("33 31", "73 31 00 00", "request_temp_transport_bit_result", "Request temporary transport bit routine result", "Ergebnis Transport-Bit Routine lesen", "Read result only; L2 context")
    )

    /**
     * Failure group codes, sorted by code, each with an English name, a German name and a German
     * category label. Eight distinct labels occur: Sensorik, Kommunikation, Sicherheit,
     * Aktuatoren, Lambda, Motor, Versorgung and Fahrzeugzustand.
     */
    val failureGroups = listOf(
        M3cFailureGroupDefinition("AMP", "Ambient pressure sensor", "Umgebungsdrucksensor", "Sensorik"),
        M3cFailureGroupDefinition("BOFF", "CAN bus-off", "CAN Bus-Off", "Kommunikation"),
        M3cFailureGroupDefinition("CAN_CLUSTER_20", "CAN cluster frame", "CAN Kombiinstrument Frame", "Kommunikation"),
        M3cFailureGroupDefinition("CAN_CU_RX_1", "CAN control unit RX", "CAN Steuergerät RX", "Kommunikation"),
        M3cFailureGroupDefinition("CRASH", "Crash flag / tip-over", "Crash Flag / Umfaller", "Sicherheit"),
        M3cFailureGroupDefinition("CRK_LOST_SYN", "Crank sync lost", "Kurbelwellensynchronisation verloren", "Sensorik"),
        M3cFailureGroupDefinition("CRK_PRES", "Crankshaft presence", "Kurbelwellensignal", "Sensorik"),
        M3cFailureGroupDefinition("EFP", "Electric fuel pump", "Elektrische Kraftstoffpumpe", "Aktuatoren"),
        M3cFailureGroupDefinition("EOP", "Electric oil pump", "Elektrische Ölpumpe", "Aktuatoren"),
        M3cFailureGroupDefinition("FUEL_SENS", "Fuel sensor", "Kraftstoffsensor", "Sensorik"),
        M3cFailureGroupDefinition("GR_POS_EL", "Gear / position", "Gang-/Positionssensor", "Sensorik"),
        M3cFailureGroupDefinition("IGA_CYL_0", "Ignition coil cylinder 0", "Zündspule Zylinder 0", "Aktuatoren"),
        M3cFailureGroupDefinition("IGA_CYL_1", "Ignition coil cylinder 1", "Zündspule Zylinder 1", "Aktuatoren"),
        M3cFailureGroupDefinition("IMMO", "Immobilizer", "Wegfahrsperre", "Sicherheit"),
        M3cFailureGroupDefinition("IV_INJ_0", "Injector valve 0", "Injektorventil 0", "Aktuatoren"),
        M3cFailureGroupDefinition("IV_INJ_1", "Injector valve 1", "Injektorventil 1", "Aktuatoren"),
        M3cFailureGroupDefinition("LSH_UP_1", "Lambda heater upstream", "Lambdasondenheizung upstream", "Lambda"),
        M3cFailureGroupDefinition("MAP", "Manifold absolute pressure", "Saugrohrdruck", "Sensorik"),
        M3cFailureGroupDefinition("MAP_STUCK", "MAP stuck", "MAP hängt", "Sensorik"),
        M3cFailureGroupDefinition("MIL", "Malfunction indicator lamp", "MIL / Motorkontrollleuchte", "Aktuatoren"),
        M3cFailureGroupDefinition("N_MAX", "Engine overspeed", "Überdrehzahl", "Motor"),
        M3cFailureGroupDefinition("POIL_SWI", "Oil pressure switch", "Öldruckschalter", "Sensorik"),
        M3cFailureGroupDefinition("SAV", "Secondary air valve", "Sekundärluftventil", "Aktuatoren"),
        M3cFailureGroupDefinition("SSW", "Side stand switch", "Seitenständerschalter", "Sicherheit"),
        M3cFailureGroupDefinition("STARTER_1", "Starter 1", "Starter 1", "Aktuatoren"),
        M3cFailureGroupDefinition("STARTER_2", "Starter 2", "Starter 2", "Aktuatoren"),
        M3cFailureGroupDefinition("STP", "Stepper / idle actuator", "Stepper / Leerlaufsteller", "Aktuatoren"),
        M3cFailureGroupDefinition("TCO", "Coolant temperature", "Kühlmitteltemperatur", "Sensorik"),
        M3cFailureGroupDefinition("TCO_INTM", "Coolant intermittent", "Kühlmitteltemperatur sporadisch", "Sensorik"),
        M3cFailureGroupDefinition("TPS_1", "Throttle position sensor 1", "Drosselklappensensor 1", "Sensorik"),
        M3cFailureGroupDefinition("VBK", "Battery key voltage", "Batteriespannung Schlüssel", "Versorgung"),
        M3cFailureGroupDefinition("VBR", "Battery/reference voltage", "Batterie-/Referenzspannung", "Versorgung"),
        M3cFailureGroupDefinition("VCC_1", "Sensor reference voltage", "Sensor-Referenzspannung", "Versorgung"),
        M3cFailureGroupDefinition("VIN", "VIN coherence", "VIN Plausibilität", "Kommunikation"),
        M3cFailureGroupDefinition("VLS_UP_1", "Lambda upstream", "Lambda upstream", "Lambda"),
        M3cFailureGroupDefinition("VS_LIH", "Vehicle speed limp-home", "Geschwindigkeit Limp-Home", "Fahrzeugzustand")
    )

    /**
     * Services listed with their hex id, name, negative-reply text and a reason. A KWP2000
     * negative reply has the form 7F <service> <code>, so every reply listed here repeats its own
     * service byte; for example, "7F 34 33" belongs to service 34. The ECU reset entry states it
     * is never triggered automatically.
     */
    val blockedServices = listOf(
        M3cBlockedServiceDefinition("23", "ReadMemoryByAddress", "7F 23 33 / 7F 23 11", "ECU memory readout, not normal diagnosis"),
        M3cBlockedServiceDefinition("2E", "WriteDataByIdentifier", "7F 2E 33", "Writes ECU data"),
        M3cBlockedServiceDefinition("34", "RequestDownload", "7F 34 33", "Flash/programming"),
        M3cBlockedServiceDefinition("36", "TransferData", "7F 36 24 / 7F 36 33", "Flash data transfer"),
        M3cBlockedServiceDefinition("37", "RequestTransferExit", "7F 37 24 / 7F 37 33", "Flash/programming"),
        M3cBlockedServiceDefinition("3B", "WriteDataByLocalIdentifier", "7F 3B 33", "KWP write service"),
        M3cBlockedServiceDefinition("11", "ECUReset", "7F 11 11 or simulation only", "Never automatic")
    )

    /**
     * Four fixed read-only entries come first, then one entry per I/O control (16) and one per
     * routine (6): 26 in total, in that order. Every entry sets writeAction false and
     * sessionRequired true, and confirmationRequired is copied from the table objects. Prefixes
     * keep keys apart: fuel_pump becomes m3c_fuel_pump, and erase_all_adaptive_values becomes
     * m3c_routine_erase_all_adaptive_values. Routine entries get an empty stopCommand. English
     * descriptions append the table's safety text, while German ones use safetyDe or
     * routineSafetyDe, so the two languages can differ for one entry.
     */
    val serviceFunctions: List<EcuServiceFunctionDefinition> = listOf(
        EcuServiceFunctionDefinition(
            key = "m3c_deep_identification",
            nameEn = "M3C deep identification",
            nameDe = "M3C Tiefenidentifikation",
            confirmationRequired = false,
            writeAction = false,
            sessionRequired = true,
            descriptionEn = "Read-only QDT BT/BLE/USB service: VIN, Mode 09 data, KWP local identifiers and known M3C calibration markers.",
            descriptionDe = "Nur-Lesen QDT BT/BLE/USB Service: VIN, Mode-09-Daten, KWP Local Identifier und bekannte M3C Kalibrier-Marker."
        ),
        EcuServiceFunctionDefinition(
            key = "m3c_health_summary",
            nameEn = "M3C health summary",
            nameDe = "M3C Zustandsübersicht",
            confirmationRequired = false,
            writeAction = false,
            sessionRequired = true,
            descriptionEn = "Read-only service summary for DTC state, monitor state, voltage, RPM plausibility and decoded M3C special values.",
            descriptionDe = "Nur-Lesen Service-Übersicht für DTC-Status, Monitorstatus, Spannung, Drehzahl-Plausibilität und dekodierte M3C Spezialwerte."
        ),
        EcuServiceFunctionDefinition(
            key = "m3c_extended_dtc_read",
            nameEn = "M3C extended DTC read",
            nameDe = "M3C erweiterte DTC lesen",
            confirmationRequired = false,
            writeAction = false,
            sessionRequired = true,
            descriptionEn = "Read-only extended DTC view using the M3C profile database and raw ECU response preservation.",
            descriptionDe = "Nur-Lesen erweiterte DTC-Ansicht mit M3C Profildatenbank und Speicherung der ECU-Rohantworten."
        ),
        EcuServiceFunctionDefinition(
            key = "m3c_live_values_ble",
            nameEn = "M3C BT/BLE live values refresh",
            nameDe = "M3C BT/BLE Livewerte aktualisieren",
            confirmationRequired = false,
            writeAction = false,
            sessionRequired = true,
            descriptionEn = "BT/BLE/USB-backed live value refresh for M3C workshop diagnostics. Full continuous values remain available in LIVE DATA.",
            descriptionDe = "BT/BLE/USB-gestützte Livewerte-Aktualisierung für die M3C-Werkstattdiagnose. Kontinuierliche Werte bleiben unter LIVE-DATEN verfügbar."
        )
    ) + kwp30IoControls.map { control ->
        EcuServiceFunctionDefinition(
            key = "m3c_" + control.key,
            nameEn = control.nameEn,
            nameDe = control.nameDe,
            startCommand = control.startCommand,
            stopCommand = control.stopCommand,
            confirmationRequired = control.confirmationRequired,
            writeAction = false,
            sessionRequired = true,
            descriptionEn = "Active QDT BT/BLE/USB KWP2000 actuator/service routine. Requires a valid M3C KWP session (10 87 or 10 81 fallback) and SecurityAccess Level 2 (27 03 / 27 04). The app sends START, holds the output only for a short guarded interval, and always sends STOP automatically. ${control.safety}",
            descriptionDe = "Aktive QDT BT/BLE/USB KWP2000 Aktuator-/Service-Routine. Benötigt eine gültige M3C KWP-Session (10 87 oder 10 81 Fallback) und SecurityAccess Level 2 (27 03 / 27 04). Die App sendet START, hält den Ausgang nur kurz geschützt aktiv und sendet automatisch STOP. ${safetyDe(control.key)}"
        )
    } + kwp31Routines.map { routine ->
        EcuServiceFunctionDefinition(
            key = "m3c_routine_" + routine.key,
            nameEn = routine.nameEn,
            nameDe = routine.nameDe,
            startCommand = routine.request,
            stopCommand = "",
            confirmationRequired = routine.confirmationRequired,
            writeAction = false,
            sessionRequired = true,
            descriptionEn = "Active QDT BT/BLE/USB one-shot KWP routine. Requires M3C session/security. Positive response expected: ${routine.positiveResponse}. ${routine.safety}",
            descriptionDe = "Aktive QDT BT/BLE/USB KWP-Einzelroutine. Benötigt M3C Session/Security. Erwartete positive Antwort: ${routine.positiveResponse}. ${routineSafetyDe(routine.key)}"
        )
    }

    /**
     * Maps a routine key to German safety text. Only three keys have their own branch, and the
     * first two return identical text. final_transport_bit_candidate and the two temporary
     * transport bit routines fall through to else, whose text corresponds to their English safety
     * wording.
     */
    private fun routineSafetyDe(key: String): String = when (key) {
        "erase_tps_adaptive_values" -> "Nur Level 2; Bestätigung erforderlich; Servicefunktion."
        "erase_all_adaptive_values" -> "Nur Level 2; Bestätigung erforderlich; Servicefunktion."
        "request_temp_transport_bit_result" -> "Nur Ergebnis lesen; Level-2-Kontext."
        else -> "Nur Level 2; Bestätigung erforderlich."
    }

    /**
     * Maps an I/O control key to German safety text, matching keys exactly and case-sensitively.
     * Every key in kwp30IoControls has its own branch, so else is reached only by a key added to
     * that table without a branch here. Such an entry gets a generic Level 2 note instead of a
     * translation of its English safety text.
     */
    private fun safetyDe(key: String): String = when (key) {
        "fuel_pump" -> "Nur Level 2; Zündung ein; Batterie prüfen; maximale Laufzeit beachten."
        "oil_pump_priming" -> "Wichtiger TPI-Service-Test; Batterie über 11,5 V empfohlen; Motor aus; ausdrückliche Warnung beachten."
        "head_lamp" -> "Lampenausgang-Test."
        "cooling_fan_0" -> "Nur Level 2; Hände und Werkzeug vom Lüfter fernhalten; maximale Laufzeit beachten."
        "cooling_fan_1" -> "Falls verbaut; nur Level 2."
        "canister_purge" -> "Tankentlüftungs-Ausgang; nur Level 2."
        "idle_actuator_stepper" -> "Nur Level 2; Test/Adaption."
        "dash_rpm_indicator" -> "Nur Anzeige-Test."
        "dash_speed_indicator" -> "Nur Anzeige-Test."
        "injector_0" -> "Nur Level 2; Motor aus; kurzer Impuls; Brandgefahr beachten."
        "injector_1" -> "Nur Level 2; Motor aus; kurzer Impuls; Brandgefahr beachten."
        "short_power_latch" -> "Verkürzt den nächsten Nachlauf/Shutdown; nur Level 2."
        "ignition_coil_0" -> "Nur Level 2; Motor aus, sofern das Profil nichts anderes vorgibt."
        "ignition_coil_1" -> "Nur Level 2; Motor aus."
        "maintenance_service_lamp" -> "Lampen-/Anzeige-Test."
        "exv_speed_limiter_candidate" -> "Nur profildefinierter Kandidat."
        else -> "Nur Level 2; Funktion nur mit geeignetem Fahrzeugzustand ausführen."
    }
}
