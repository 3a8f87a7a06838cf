/*
 * Holds a fixed, in-memory table of diagnostic trouble code definitions for the MIU4 profile and
 * hands it out through one shared instance. The table is built once, when the class initializes,
 * as a single static list of DtcDefinition objects. Each entry carries a code, an English and a
 * German description, three null arguments, and an English and a German note. Callers reach the
 * table through INSTANCE and then getFamilyDefinitions, which returns that same static list on
 * every call. No method here adds, removes or looks up entries, so any search by code has to
 * happen in the caller.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.miu4;

import com.dradavia.coodiag.core.dtc.DtcDefinition;

import java.util.List;

import unnamed.ListUtils;

/**
 * Cannot be subclassed, and its private constructor allows no outside instances, so INSTANCE is
 * the only object of this type. Each code string is a letter followed by four hex digits, and its
 * note names the raw 16-bit table word it comes from. Under the SAE two-bit letter prefix (P=00,
 * C=01, B=10, U=11), a P code keeps its digits: P0108 gives word 0108 and P1A11 gives 1A11. A U
 * code sets the top two bits, so U0060 gives C060 and U1122 gives D122, matching the notes.
 */
public final class Miu4DtcDatabase {

    /**
     * Created eagerly during class initialization, before familyDefinitions, because static
     * initializers run in textual order. This is harmless only because the constructor is empty.
     * If the constructor ever read familyDefinitions, it would see null at that point.
     */
    public static final Miu4DtcDatabase INSTANCE = new Miu4DtcDatabase();

    /**
     * Entries are kept in table order, not sorted by code: P0108 comes first and P1607 last. Each
     * note repeats the same template in both languages, with the group, byte order and raw word
     * filled in. Changing an entry's group or code therefore means editing the code string and
     * both note strings together, or they will disagree. The stated little-endian order means a
     * word such as 0x0108 sits in the table as the bytes 08 then 01. Lookups done elsewhere that
     * depend on position will shift if entries are inserted or reordered.
     */
    private static final List<DtcDefinition> familyDefinitions = ListUtils.asList(
        new DtcDefinition(
            "P0108",
            "Manifold absolute pressure/barometric pressure circuit high input",
            "Saugrohr-/Barodrucksensor Signal zu hoch",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Air / pressure / temperature. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0108.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Air / pressure / temperature. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0108."
        ),
        new DtcDefinition(
            "P0107",
            "Manifold absolute pressure/barometric pressure circuit low input",
            "Saugrohr-/Barodrucksensor Signal zu niedrig",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Air / pressure / temperature. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0107.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Air / pressure / temperature. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0107."
        ),
        new DtcDefinition(
            "P0132",
            "O2 sensor circuit high voltage Bank 1 Sensor 1",
            "Lambdasonde B1S1 Spannung zu hoch",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Lambda / O2. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0132.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Lambda / O2. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0132."
        ),
        new DtcDefinition(
            "P0130",
            "O2 sensor circuit Bank 1 Sensor 1",
            "Lambdasonde Bank 1 Sensor 1 Stromkreis",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Lambda / O2. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0130.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Lambda / O2. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0130."
        ),
        new DtcDefinition(
            "P0152",
            "O2 sensor circuit high voltage Bank 2 Sensor 1",
            "Lambdasonde B2S1 Spannung zu hoch",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Lambda / O2. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0152.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Lambda / O2. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0152."
        ),
        new DtcDefinition(
            "P0150",
            "O2 sensor circuit Bank 2 Sensor 1",
            "Lambdasonde Bank 2 Sensor 1 Stromkreis",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Lambda / O2. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0150.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Lambda / O2. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0150."
        ),
        new DtcDefinition(
            "P0134",
            "O2 sensor circuit no activity Bank 1 Sensor 1",
            "Lambdasonde B1S1 keine Aktivität",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Lambda / O2. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0134.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Lambda / O2. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0134."
        ),
        new DtcDefinition(
            "P0133",
            "O2 sensor circuit slow response Bank 1 Sensor 1",
            "Lambdasonde B1S1 langsame Reaktion",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Lambda / O2. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0133.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Lambda / O2. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0133."
        ),
        new DtcDefinition(
            "P0139",
            "O2 sensor circuit slow response Bank 1 Sensor 2",
            "Lambdasonde B1S2 langsame Reaktion",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Lambda / O2. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0139.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Lambda / O2. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0139."
        ),
        new DtcDefinition(
            "P0118",
            "Engine coolant temperature sensor circuit high",
            "Motortemperatur-/Kühlmitteltemperatursensor Signal zu hoch",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Air / pressure / temperature. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0118.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Air / pressure / temperature. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0118."
        ),
        new DtcDefinition(
            "P0117",
            "Engine coolant temperature sensor circuit low",
            "Motortemperatur-/Kühlmitteltemperatursensor Signal zu niedrig",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Air / pressure / temperature. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0117.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Air / pressure / temperature. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0117."
        ),
        new DtcDefinition(
            "P0113",
            "Intake air temperature sensor circuit high",
            "Ansauglufttemperatursensor Signal zu hoch",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Air / pressure / temperature. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0113.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Air / pressure / temperature. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0113."
        ),
        new DtcDefinition(
            "P0112",
            "Intake air temperature sensor circuit low",
            "Ansauglufttemperatursensor Signal zu niedrig",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Air / pressure / temperature. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0112.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Air / pressure / temperature. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0112."
        ),
        new DtcDefinition(
            "P0563",
            "System voltage high",
            "Bordnetzspannung zu hoch",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Idle / speed / voltage. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0563.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Idle / speed / voltage. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0563."
        ),
        new DtcDefinition(
            "P0562",
            "System voltage low",
            "Bordnetzspannung zu niedrig",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Idle / speed / voltage. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0562.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Idle / speed / voltage. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0562."
        ),
        new DtcDefinition(
            "P0336",
            "Crankshaft position sensor A range/performance",
            "Kurbelwellensensor A Plausibilität/Bereich",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Ignition / misfire / crank. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0336.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Ignition / misfire / crank. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0336."
        ),
        new DtcDefinition(
            "P0335",
            "Crankshaft position sensor A circuit",
            "Kurbelwellensensor A Stromkreis",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Ignition / misfire / crank. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0335.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Ignition / misfire / crank. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0335."
        ),
        new DtcDefinition(
            "P0262",
            "Cylinder 1 injector circuit high",
            "Einspritzventil Zylinder 1 Signal zu hoch",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Injection / fuel. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0262.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Injection / fuel. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0262."
        ),
        new DtcDefinition(
            "P0261",
            "Cylinder 1 injector circuit low",
            "Einspritzventil Zylinder 1 Signal zu niedrig",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Injection / fuel. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0261.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Injection / fuel. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0261."
        ),
        new DtcDefinition(
            "P0201",
            "Injector circuit cylinder 1",
            "Einspritzventil Zylinder 1 Stromkreis",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Injection / fuel. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0201.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Injection / fuel. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0201."
        ),
        new DtcDefinition(
            "P0265",
            "Cylinder 2 injector circuit high",
            "Einspritzventil Zylinder 2 Signal zu hoch",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Injection / fuel. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0265.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Injection / fuel. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0265."
        ),
        new DtcDefinition(
            "P0264",
            "Cylinder 2 injector circuit low",
            "Einspritzventil Zylinder 2 Signal zu niedrig",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Injection / fuel. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0264.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Injection / fuel. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0264."
        ),
        new DtcDefinition(
            "P0202",
            "Injector circuit cylinder 2",
            "Einspritzventil Zylinder 2 Stromkreis",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Injection / fuel. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0202.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Injection / fuel. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0202."
        ),
        new DtcDefinition(
            "P2301",
            "Ignition coil A primary control circuit high",
            "Zündspule A Primärsteuerkreis hoch",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Ignition / misfire / crank. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 2301.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Ignition / misfire / crank. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 2301."
        ),
        new DtcDefinition(
            "P2300",
            "Ignition coil A primary control circuit low",
            "Zündspule A Primärsteuerkreis niedrig",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Ignition / misfire / crank. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 2300.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Ignition / misfire / crank. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 2300."
        ),
        new DtcDefinition(
            "P2304",
            "Ignition coil B primary control circuit high",
            "Zündspule B Primärsteuerkreis hoch",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Ignition / misfire / crank. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 2304.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Ignition / misfire / crank. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 2304."
        ),
        new DtcDefinition(
            "P2303",
            "Ignition coil B primary control circuit low",
            "Zündspule B Primärsteuerkreis niedrig",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Ignition / misfire / crank. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 2303.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Ignition / misfire / crank. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 2303."
        ),
        new DtcDefinition(
            "U0060",
            "Vehicle communication bus D / manufacturer-specific bus fault candidate",
            "Fahrzeug-Kommunikationsbus D / herstellerspezifischer Busfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: CAN / network / immobilizer. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: C060.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: CAN / network / immobilizer. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: C060."
        ),
        new DtcDefinition(
            "P0232",
            "Fuel pump secondary circuit high",
            "Kraftstoffpumpen-Sekundärkreis Signal zu hoch",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Injection / fuel. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0232.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Injection / fuel. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0232."
        ),
        new DtcDefinition(
            "P0231",
            "Fuel pump secondary circuit low",
            "Kraftstoffpumpen-Sekundärkreis Signal zu niedrig",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Injection / fuel. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0231.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Injection / fuel. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0231."
        ),
        new DtcDefinition(
            "P1652",
            "Manufacturer-specific output/relay control fault candidate",
            "Herstellerspezifischer Ausgang-/Relaisfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: OEM / immobilizer / outputs / vehicle. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1652.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: OEM / immobilizer / outputs / vehicle. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1652."
        ),
        new DtcDefinition(
            "P1651",
            "Manufacturer-specific output/relay control fault candidate",
            "Herstellerspezifischer Ausgang-/Relaisfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: OEM / immobilizer / outputs / vehicle. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1651.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: OEM / immobilizer / outputs / vehicle. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1651."
        ),
        new DtcDefinition(
            "P0650",
            "MIL control circuit",
            "MIL/Motorkontrollleuchte Steuerkreis",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: ECU / output / voltage. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0650.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: ECU / output / voltage. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0650."
        ),
        new DtcDefinition(
            "P1657",
            "Manufacturer-specific output actuator control fault candidate",
            "Herstellerspezifischer Aktuator-Ausgangsfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: OEM / immobilizer / outputs / vehicle. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1657.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: OEM / immobilizer / outputs / vehicle. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1657."
        ),
        new DtcDefinition(
            "P1656",
            "Manufacturer-specific output actuator control fault candidate",
            "Herstellerspezifischer Aktuator-Ausgangsfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: OEM / immobilizer / outputs / vehicle. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1656.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: OEM / immobilizer / outputs / vehicle. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1656."
        ),
        new DtcDefinition(
            "P0655",
            "Engine hot lamp output control circuit",
            "Motor-Übertemperatur-Lampe Steuerkreis",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: ECU / output / voltage. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0655.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: ECU / output / voltage. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0655."
        ),
        new DtcDefinition(
            "P1A11",
            "Manufacturer-specific high-level system fault candidate",
            "Herstellerspezifischer Systemfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: OEM / immobilizer / outputs / vehicle. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1A11.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: OEM / immobilizer / outputs / vehicle. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1A11."
        ),
        new DtcDefinition(
            "P1A10",
            "Manufacturer-specific high-level system fault candidate",
            "Herstellerspezifischer Systemfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: OEM / immobilizer / outputs / vehicle. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1A10.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: OEM / immobilizer / outputs / vehicle. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1A10."
        ),
        new DtcDefinition(
            "P0A0F",
            "Engine failed to start / hybrid code reused candidate",
            "Motorstart fehlgeschlagen / herstellerspezifischer Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Powertrain / OEM. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0A0F.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Powertrain / OEM. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0A0F."
        ),
        new DtcDefinition(
            "P1964",
            "Manufacturer-specific system/output fault candidate",
            "Herstellerspezifischer System-/Ausgangsfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: OEM / immobilizer / outputs / vehicle. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1964.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: OEM / immobilizer / outputs / vehicle. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1964."
        ),
        new DtcDefinition(
            "P1965",
            "Manufacturer-specific system/output fault candidate",
            "Herstellerspezifischer System-/Ausgangsfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: OEM / immobilizer / outputs / vehicle. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1965.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: OEM / immobilizer / outputs / vehicle. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1965."
        ),
        new DtcDefinition(
            "P0503",
            "Vehicle speed sensor intermittent/erratic/high",
            "Fahrgeschwindigkeitssensor sporadisch/unplausibel",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Idle / speed / voltage. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0503.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Idle / speed / voltage. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0503."
        ),
        new DtcDefinition(
            "P0692",
            "Fan 1 control circuit high",
            "Lüfter 1 Steuerkreis Signal zu hoch",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: ECU / output / voltage. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0692.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: ECU / output / voltage. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0692."
        ),
        new DtcDefinition(
            "P0691",
            "Fan 1 control circuit low",
            "Lüfter 1 Steuerkreis Signal zu niedrig",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: ECU / output / voltage. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0691.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: ECU / output / voltage. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0691."
        ),
        new DtcDefinition(
            "P0480",
            "Cooling fan 1 control circuit",
            "Kühlerlüfter 1 Steuerkreis",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: EVAP / catalyst / fan / secondary air. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0480.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: EVAP / catalyst / fan / secondary air. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0480."
        ),
        new DtcDefinition(
            "P0032",
            "OEM/manufacturer-specific DTC candidate found in binary",
            "OEM-/herstellerspezifischer DTC-Kandidat aus der BIN",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Powertrain / OEM. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0032.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Powertrain / OEM. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0032."
        ),
        new DtcDefinition(
            "P0031",
            "OEM/manufacturer-specific DTC candidate found in binary",
            "OEM-/herstellerspezifischer DTC-Kandidat aus der BIN",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Powertrain / OEM. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0031.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Powertrain / OEM. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0031."
        ),
        new DtcDefinition(
            "P0030",
            "OEM/manufacturer-specific DTC candidate found in binary",
            "OEM-/herstellerspezifischer DTC-Kandidat aus der BIN",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Powertrain / OEM. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0030.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Powertrain / OEM. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0030."
        ),
        new DtcDefinition(
            "P0052",
            "OEM/manufacturer-specific DTC candidate found in binary",
            "OEM-/herstellerspezifischer DTC-Kandidat aus der BIN",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Powertrain / OEM. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0052.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Powertrain / OEM. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0052."
        ),
        new DtcDefinition(
            "P0051",
            "OEM/manufacturer-specific DTC candidate found in binary",
            "OEM-/herstellerspezifischer DTC-Kandidat aus der BIN",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Powertrain / OEM. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0051.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Powertrain / OEM. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0051."
        ),
        new DtcDefinition(
            "P1620",
            "Manufacturer-specific ECU/immobilizer fault candidate",
            "Herstellerspezifischer ECU-/Wegfahrsperrenfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: OEM / immobilizer / outputs / vehicle. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1620.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: OEM / immobilizer / outputs / vehicle. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1620."
        ),
        new DtcDefinition(
            "P1621",
            "Manufacturer-specific ECU/immobilizer fault candidate",
            "Herstellerspezifischer ECU-/Wegfahrsperrenfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: OEM / immobilizer / outputs / vehicle. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1621.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: OEM / immobilizer / outputs / vehicle. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1621."
        ),
        new DtcDefinition(
            "P0606",
            "ECM/PCM processor fault",
            "Steuergerät Prozessorfehler",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: ECU / output / voltage. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0606.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: ECU / output / voltage. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0606."
        ),
        new DtcDefinition(
            "P0123",
            "Throttle/pedal position sensor A circuit high",
            "Drosselklappensensor A Signal zu hoch",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Throttle / TPS. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0123.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Throttle / TPS. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0123."
        ),
        new DtcDefinition(
            "P0120",
            "Throttle/pedal position sensor A circuit",
            "Drosselklappensensor/Pedalsensor A Stromkreis",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Throttle / TPS. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0120.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Throttle / TPS. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0120."
        ),
        new DtcDefinition(
            "P0500",
            "Vehicle speed sensor",
            "Fahrgeschwindigkeitssensor",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Idle / speed / voltage. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0500.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Idle / speed / voltage. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0500."
        ),
        new DtcDefinition(
            "P0501",
            "Vehicle speed sensor range/performance",
            "Fahrgeschwindigkeitssensor Plausibilität/Bereich",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Idle / speed / voltage. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0501.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Idle / speed / voltage. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0501."
        ),
        new DtcDefinition(
            "P2158",
            "Vehicle speed sensor B",
            "Fahrgeschwindigkeitssensor B",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Vehicle speed / OEM. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 2158.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Vehicle speed / OEM. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 2158."
        ),
        new DtcDefinition(
            "P2159",
            "Vehicle speed sensor B range/performance",
            "Fahrgeschwindigkeitssensor B Plausibilität/Bereich",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Vehicle speed / OEM. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 2159.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Vehicle speed / OEM. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 2159."
        ),
        new DtcDefinition(
            "P1800",
            "Manufacturer-specific immobilizer/vehicle configuration fault candidate",
            "Herstellerspezifischer Wegfahrsperren-/Konfigurationsfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: OEM / immobilizer / outputs / vehicle. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1800.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: OEM / immobilizer / outputs / vehicle. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1800."
        ),
        new DtcDefinition(
            "U0001",
            "High speed CAN communication bus",
            "High-Speed-CAN Kommunikationsbus",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: CAN / network / immobilizer. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: C001.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: CAN / network / immobilizer. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: C001."
        ),
        new DtcDefinition(
            "U0002",
            "High speed CAN communication bus performance",
            "High-Speed-CAN Kommunikationsbus Performance",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: CAN / network / immobilizer. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: C002.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: CAN / network / immobilizer. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: C002."
        ),
        new DtcDefinition(
            "U0140",
            "Lost communication with body control module",
            "Kommunikation mit Body-Control/Cluster-Modul verloren",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: CAN / network / immobilizer. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: C140.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: CAN / network / immobilizer. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: C140."
        ),
        new DtcDefinition(
            "U0122",
            "Lost communication with vehicle dynamics control module",
            "Kommunikation mit Fahrdynamik-/ABS-Modul verloren",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: CAN / network / immobilizer. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: C122.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: CAN / network / immobilizer. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: C122."
        ),
        new DtcDefinition(
            "U1122",
            "Manufacturer-specific CAN invalid/missing message candidate",
            "Herstellerspezifische CAN-Nachricht fehlt/ungültig Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: CAN / network / immobilizer. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: D122.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: CAN / network / immobilizer. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: D122."
        ),
        new DtcDefinition(
            "U0121",
            "Lost communication with ABS control module",
            "Kommunikation mit ABS-Steuergerät verloren",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: CAN / network / immobilizer. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: C121.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: CAN / network / immobilizer. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: C121."
        ),
        new DtcDefinition(
            "U1121",
            "Manufacturer-specific CAN invalid/missing message candidate",
            "Herstellerspezifische CAN-Nachricht fehlt/ungültig Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: CAN / network / immobilizer. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: D121.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: CAN / network / immobilizer. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: D121."
        ),
        new DtcDefinition(
            "U0128",
            "Lost communication with park brake/control module candidate",
            "Kommunikation mit Steuergerät verloren Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: CAN / network / immobilizer. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: C128.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: CAN / network / immobilizer. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: C128."
        ),
        new DtcDefinition(
            "P044F",
            "Evaporative/secondary-air manufacturer-specific fault candidate",
            "EVAP-/Sekundärluft herstellerspezifischer Fehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: EVAP / catalyst / fan / secondary air. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 044F.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: EVAP / catalyst / fan / secondary air. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 044F."
        ),
        new DtcDefinition(
            "P041F",
            "Secondary air / manufacturer-specific air system fault candidate",
            "Sekundärluft-/herstellerspezifischer Luftsystem-Fehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: EVAP / catalyst / fan / secondary air. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 041F.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: EVAP / catalyst / fan / secondary air. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 041F."
        ),
        new DtcDefinition(
            "P1310",
            "Manufacturer-specific ignition/misfire fault candidate",
            "Herstellerspezifischer Zündungs-/Fehlzündungsfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Ignition / misfire / crank. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1310.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Ignition / misfire / crank. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1310."
        ),
        new DtcDefinition(
            "P130A",
            "Manufacturer-specific misfire/combustion fault candidate",
            "Herstellerspezifischer Fehlzündungs-/Verbrennungsfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Ignition / misfire / crank. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 130A.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Ignition / misfire / crank. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 130A."
        ),
        new DtcDefinition(
            "P130B",
            "Manufacturer-specific misfire/combustion fault candidate",
            "Herstellerspezifischer Fehlzündungs-/Verbrennungsfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Ignition / misfire / crank. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 130B.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Ignition / misfire / crank. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 130B."
        ),
        new DtcDefinition(
            "P130C",
            "Manufacturer-specific misfire/combustion fault candidate",
            "Herstellerspezifischer Fehlzündungs-/Verbrennungsfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Ignition / misfire / crank. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 130C.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Ignition / misfire / crank. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 130C."
        ),
        new DtcDefinition(
            "P0509",
            "Idle air control circuit high",
            "Leerlaufsteller Stromkreis hoch",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Idle / speed / voltage. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0509.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Idle / speed / voltage. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0509."
        ),
        new DtcDefinition(
            "P0508",
            "Idle air control circuit low",
            "Leerlaufsteller Stromkreis niedrig",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Idle / speed / voltage. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0508.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Idle / speed / voltage. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0508."
        ),
        new DtcDefinition(
            "P0505",
            "Idle control system",
            "Leerlaufregelung",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Idle / speed / voltage. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0505.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Idle / speed / voltage. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0505."
        ),
        new DtcDefinition(
            "P0511",
            "Idle air control circuit",
            "Leerlaufsteller Stromkreis",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Idle / speed / voltage. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0511.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Idle / speed / voltage. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0511."
        ),
        new DtcDefinition(
            "P0506",
            "Idle control system RPM lower than expected",
            "Leerlaufdrehzahl niedriger als erwartet",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Idle / speed / voltage. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0506.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Idle / speed / voltage. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0506."
        ),
        new DtcDefinition(
            "P0507",
            "Idle control system RPM higher than expected",
            "Leerlaufdrehzahl höher als erwartet",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Idle / speed / voltage. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0507.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Idle / speed / voltage. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0507."
        ),
        new DtcDefinition(
            "U1185",
            "Manufacturer-specific CAN/immobilizer/cluster fault candidate",
            "Herstellerspezifischer CAN-/Immobilizer-/Clusterfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: CAN / network / immobilizer. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: D185.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: CAN / network / immobilizer. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: D185."
        ),
        new DtcDefinition(
            "U0185",
            "Lost communication with antenna/control module candidate",
            "Kommunikation mit Antennen-/Kontrollmodul verloren Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: CAN / network / immobilizer. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: C185.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: CAN / network / immobilizer. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: C185."
        ),
        new DtcDefinition(
            "U0486",
            "Invalid data received from communication/control module candidate",
            "Ungültige Daten von Kommunikations-/Steuergerät Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: CAN / network / immobilizer. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: C486.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: CAN / network / immobilizer. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: C486."
        ),
        new DtcDefinition(
            "U0167",
            "Lost communication with vehicle immobilizer control module",
            "Kommunikation mit Wegfahrsperren-Steuergerät verloren",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: CAN / network / immobilizer. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: C167.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: CAN / network / immobilizer. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: C167."
        ),
        new DtcDefinition(
            "U0426",
            "Invalid data received from vehicle immobilizer control module",
            "Ungültige Daten von Wegfahrsperren-Steuergerät",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: CAN / network / immobilizer. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: C426.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: CAN / network / immobilizer. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: C426."
        ),
        new DtcDefinition(
            "P0512",
            "Starter request circuit",
            "Starteranforderung Stromkreis",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Idle / speed / voltage. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0512.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Idle / speed / voltage. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0512."
        ),
        new DtcDefinition(
            "P0217",
            "Engine coolant overtemperature condition",
            "Motorübertemperatur",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Injection / fuel. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0217.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Injection / fuel. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0217."
        ),
        new DtcDefinition(
            "P0604",
            "Internal control module RAM error",
            "Steuergerät RAM-Fehler",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: ECU / output / voltage. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0604.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: ECU / output / voltage. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0604."
        ),
        new DtcDefinition(
            "P0601",
            "Internal control module memory checksum error",
            "Steuergerät interner Speicher/Checksumme Fehler",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: ECU / output / voltage. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0601.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: ECU / output / voltage. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0601."
        ),
        new DtcDefinition(
            "P0605",
            "Internal control module ROM error",
            "Steuergerät ROM-Fehler",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: ECU / output / voltage. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0605.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: ECU / output / voltage. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0605."
        ),
        new DtcDefinition(
            "P1537",
            "Manufacturer-specific immobilizer/throttle/service fault candidate",
            "Herstellerspezifischer Immobilizer-/Drossel-/Servicefehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Powertrain / OEM. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1537.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Powertrain / OEM. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1537."
        ),
        new DtcDefinition(
            "P0459",
            "EVAP purge control valve circuit high",
            "Tankentlüftungs-/Purgeventil Signal zu hoch",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: EVAP / catalyst / fan / secondary air. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0459.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: EVAP / catalyst / fan / secondary air. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0459."
        ),
        new DtcDefinition(
            "P0458",
            "EVAP purge control valve circuit low",
            "Tankentlüftungs-/Purgeventil Signal zu niedrig",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: EVAP / catalyst / fan / secondary air. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0458.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: EVAP / catalyst / fan / secondary air. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0458."
        ),
        new DtcDefinition(
            "P1308",
            "Manufacturer-specific misfire/ignition fault candidate",
            "Herstellerspezifischer Fehlzündungs-/Zündungsfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Ignition / misfire / crank. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1308.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Ignition / misfire / crank. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1308."
        ),
        new DtcDefinition(
            "P0301",
            "Cylinder 1 misfire detected",
            "Fehlzündung Zylinder 1 erkannt",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Ignition / misfire / crank. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0301.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Ignition / misfire / crank. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0301."
        ),
        new DtcDefinition(
            "P0171",
            "System too lean Bank 1",
            "Gemisch zu mager Bank 1",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Fuel trim / mixture. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0171.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Fuel trim / mixture. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0171."
        ),
        new DtcDefinition(
            "P0172",
            "System too rich Bank 1",
            "Gemisch zu fett Bank 1",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Fuel trim / mixture. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0172.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Fuel trim / mixture. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0172."
        ),
        new DtcDefinition(
            "P0420",
            "Catalyst system efficiency below threshold Bank 1",
            "Katalysatorwirkungsgrad unter Grenzwert Bank 1",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: EVAP / catalyst / fan / secondary air. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0420.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: EVAP / catalyst / fan / secondary air. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0420."
        ),
        new DtcDefinition(
            "P0114",
            "Intake air temperature sensor circuit intermittent",
            "Ansauglufttemperatursensor sporadisch",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Air / pressure / temperature. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0114.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Air / pressure / temperature. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0114."
        ),
        new DtcDefinition(
            "P0111",
            "Intake air temperature sensor range/performance",
            "Ansauglufttemperatursensor Plausibilität/Bereich",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Air / pressure / temperature. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0111.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Air / pressure / temperature. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0111."
        ),
        new DtcDefinition(
            "P0119",
            "Engine coolant temperature sensor circuit intermittent",
            "Motortemperatur-/Kühlmitteltemperatursensor sporadisch",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Air / pressure / temperature. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0119.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Air / pressure / temperature. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0119."
        ),
        new DtcDefinition(
            "P0116",
            "Engine coolant temperature sensor range/performance",
            "Motortemperatur-/Kühlmitteltemperatursensor Plausibilität",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Air / pressure / temperature. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0116.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Air / pressure / temperature. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0116."
        ),
        new DtcDefinition(
            "P1206",
            "Manufacturer-specific injector/air/fuel fault candidate",
            "Herstellerspezifischer Einspritz-/Gemischfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Injection / fuel. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1206.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Injection / fuel. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1206."
        ),
        new DtcDefinition(
            "P1106",
            "Manufacturer-specific pressure/MAP fault candidate",
            "Herstellerspezifischer Druck-/MAP-Fehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Air / fuel / sensors. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1106.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Air / fuel / sensors. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1106."
        ),
        new DtcDefinition(
            "P1761",
            "Manufacturer-specific transmission/vehicle signal fault candidate",
            "Herstellerspezifisches Getriebe-/Fahrzeugsignal Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: OEM / immobilizer / outputs / vehicle. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1761.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: OEM / immobilizer / outputs / vehicle. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1761."
        ),
        new DtcDefinition(
            "P1762",
            "Manufacturer-specific transmission/vehicle signal fault candidate",
            "Herstellerspezifisches Getriebe-/Fahrzeugsignal Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: OEM / immobilizer / outputs / vehicle. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1762.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: OEM / immobilizer / outputs / vehicle. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1762."
        ),
        new DtcDefinition(
            "P1101",
            "Manufacturer-specific air/metering fault candidate",
            "Herstellerspezifischer Luft-/Gemischfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Air / fuel / sensors. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1101.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Air / fuel / sensors. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1101."
        ),
        new DtcDefinition(
            "P1108",
            "Manufacturer-specific MAP/air pressure fault candidate",
            "Herstellerspezifischer MAP-/Luftdruckfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Air / fuel / sensors. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1108.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Air / fuel / sensors. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1108."
        ),
        new DtcDefinition(
            "P1957",
            "Manufacturer-specific CAN/output fault candidate",
            "Herstellerspezifischer CAN-/Ausgangsfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: OEM / immobilizer / outputs / vehicle. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1957.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: OEM / immobilizer / outputs / vehicle. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1957."
        ),
        new DtcDefinition(
            "P1958",
            "Manufacturer-specific CAN/output fault candidate",
            "Herstellerspezifischer CAN-/Ausgangsfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: OEM / immobilizer / outputs / vehicle. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1958.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: OEM / immobilizer / outputs / vehicle. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1958."
        ),
        new DtcDefinition(
            "P0138",
            "O2 sensor circuit high voltage Bank 1 Sensor 2",
            "Lambdasonde B1S2 Spannung zu hoch",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Lambda / O2. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0138.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Lambda / O2. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0138."
        ),
        new DtcDefinition(
            "P0137",
            "O2 sensor circuit low voltage Bank 1 Sensor 2",
            "Lambdasonde B1S2 Spannung zu niedrig",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Lambda / O2. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0137.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Lambda / O2. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0137."
        ),
        new DtcDefinition(
            "P0154",
            "O2 sensor circuit no activity Bank 2 Sensor 1",
            "Lambdasonde B2S1 keine Aktivität",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Lambda / O2. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0154.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Lambda / O2. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0154."
        ),
        new DtcDefinition(
            "P0153",
            "O2 sensor circuit slow response Bank 2 Sensor 1",
            "Lambdasonde B2S1 langsame Reaktion",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Lambda / O2. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0153.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Lambda / O2. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0153."
        ),
        new DtcDefinition(
            "P0038",
            "OEM/manufacturer-specific DTC candidate found in binary",
            "OEM-/herstellerspezifischer DTC-Kandidat aus der BIN",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Powertrain / OEM. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0038.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Powertrain / OEM. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0038."
        ),
        new DtcDefinition(
            "P0037",
            "OEM/manufacturer-specific DTC candidate found in binary",
            "OEM-/herstellerspezifischer DTC-Kandidat aus der BIN",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Powertrain / OEM. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0037.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Powertrain / OEM. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0037."
        ),
        new DtcDefinition(
            "P0174",
            "System too lean Bank 2",
            "Gemisch zu mager Bank 2",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Fuel trim / mixture. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0174.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Fuel trim / mixture. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0174."
        ),
        new DtcDefinition(
            "P0175",
            "System too rich Bank 2",
            "Gemisch zu fett Bank 2",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Fuel trim / mixture. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0175.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Fuel trim / mixture. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0175."
        ),
        new DtcDefinition(
            "P0300",
            "Random/multiple cylinder misfire detected",
            "Zufällige/mehrere Fehlzündungen erkannt",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Ignition / misfire / crank. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0300.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Ignition / misfire / crank. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0300."
        ),
        new DtcDefinition(
            "P0302",
            "Cylinder 2 misfire detected",
            "Fehlzündung Zylinder 2 erkannt",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Ignition / misfire / crank. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0302.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Ignition / misfire / crank. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0302."
        ),
        new DtcDefinition(
            "P1309",
            "Manufacturer-specific misfire/ignition fault candidate",
            "Herstellerspezifischer Fehlzündungs-/Zündungsfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Ignition / misfire / crank. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1309.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Ignition / misfire / crank. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1309."
        ),
        new DtcDefinition(
            "P1110",
            "Manufacturer-specific intake/air temperature fault candidate",
            "Herstellerspezifischer Ansaug-/Temperaturfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Air / fuel / sensors. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1110.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Air / fuel / sensors. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1110."
        ),
        new DtcDefinition(
            "P1111",
            "Manufacturer-specific intake/air temperature fault candidate",
            "Herstellerspezifischer Ansaug-/Temperaturfehler Kandidat",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Air / fuel / sensors. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1111.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Air / fuel / sensors. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1111."
        ),
        new DtcDefinition(
            "P0140",
            "O2 sensor circuit no activity Bank 1 Sensor 2",
            "Lambdasonde B1S2 keine Aktivität",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: Lambda / O2. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 0140.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: Lambda / O2. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 0140."
        ),
        new DtcDefinition(
            "P1607",
            "MIL O/P Circuit Malfunction",
            "MIL O/P Stromkreis Fehlfunktion",
            null,
            null,
            null,
            "Vespa GTS 310 / MIU4 ECU-specific DTC. Group: MIL / ECU output. DTC table byte order: SAE 16-bit little-endian / low-high. Raw table word: 1607. Confirmed by BIN offset 0x7CADA and observed in MIU4 UDS DTC response.",
            "Vespa GTS 310 / MIU4 ECU-spezifischer DTC. Gruppe: MIL / ECU-Ausgang. DTC-Tabellen-Byteorder: SAE 16-bit Little Endian / Low-High. Rohwort: 1607. Bestätigt durch BIN-Offset 0x7CADA und beobachtete MIU4-UDS-DTC-Antwort."
        )
    );

    /**
     * Private and empty, so the only way to get an instance is INSTANCE. It must not depend on
     * familyDefinitions being set, because INSTANCE is built first.
     */
    private Miu4DtcDatabase() {
    }

    /**
     * Returns the one static list directly, so every caller, through any reference to INSTANCE,
     * receives the same object. If that list were modified through one caller, every other caller
     * would see the change. The method reads only static state, even though it is an instance
     * method reached through INSTANCE.
     */
    public final List<DtcDefinition> getFamilyDefinitions() {
        // No copy or filtering happens here, so repeated calls are cheap and return identical
        // references in identical order.
        return familyDefinitions;
    }
}
