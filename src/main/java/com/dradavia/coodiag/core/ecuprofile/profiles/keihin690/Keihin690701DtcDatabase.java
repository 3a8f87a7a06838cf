/*
 * Keeps a fixed table of diagnostic trouble code definitions for one engine control unit family
 * and hands it out through one shared instance. The table is built once, during class
 * initialization, as a list of DtcDefinition objects. Each entry carries a code such as P0335, an
 * English name, a German name, and English and German detail text. All other constructor arguments
 * are null or the shared mask value. Callers reach the table only through INSTANCE and
 * getFamilyDefinitions, which returns the same list on every call, so no call order is required.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.keihin690;

import com.dradavia.coodiag.core.dtc.DtcDefinition;

import java.util.List;

import unnamed.ListUtils;

/**
 * The class is final and its constructor is private, so it cannot be subclassed or created from
 * outside. The instance has no fields of its own: all data lives in the static list, and any
 * instance would expose that same list. When adding an entry, give both detail strings the same
 * code, group and offset text. Write German text with ae, oe and ue instead of umlauts, as the
 * existing entries do.
 */
public final class Keihin690701DtcDatabase {
    /**
     * This field is declared above familyDefinitions, and Java runs static initializers in textual
     * order. As a result, the constructor runs while familyDefinitions is still null. That is
     * harmless now because the constructor is empty and the getter reads the static field only
     * when it is called. If the constructor is ever changed to read, copy or check the list, it
     * would see null. In that case, move the list declaration above this one first.
     */
    public static final Keihin690701DtcDatabase INSTANCE =
        new Keihin690701DtcDatabase();

    // Each entry sets only the code, the names and the details; the mask 65336
    // leaves every other constructor parameter at its default value.
    private static final List<DtcDefinition> familyDefinitions =
        ListUtils.listOf(
            new DtcDefinition(
                "U0122",
                "Lost communication with vehicle dynamics/ABS module candidate",
                "Kommunikation mit Fahrdynamik/ABS-Modul verloren " +
                "Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "C12200. Group: CAN communication. Table offset: 0x25FF08. " +
                "Raw LE32: 00 22 c1 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "C12200. Gruppe: CAN communication. Tabellen-Offset: 0x25FF08. " +
                "Raw LE32: 00 22 c1 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "U0416",
                "Invalid data received from vehicle dynamics module candidate",
                "Ungueltige Daten vom Fahrdynamikmodul Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "C41600. Group: CAN communication. Table offset: 0x25FF60. " +
                "Raw LE32: 00 16 c4 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "C41600. Gruppe: CAN communication. Tabellen-Offset: 0x25FF60. " +
                "Raw LE32: 00 16 c4 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P2138",
                "Throttle/pedal position sensor correlation",
                "Drossel-/Pedalpositionssensor Korrelation",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "213800. Group: TPS / ride-by-wire. Table offset: 0x25FFB8. " +
                "Raw LE32: 00 38 21 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "213800. Gruppe: TPS / ride-by-wire. Tabellen-Offset: 0x25FFB8. " +
                "Raw LE32: 00 38 21 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P2123",
                "Throttle/pedal position sensor signal high",
                "Drossel-/Pedalpositionssensor Signal hoch",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "212300. Group: TPS / ride-by-wire. Table offset: 0x260010. " +
                "Raw LE32: 00 23 21 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "212300. Gruppe: TPS / ride-by-wire. Tabellen-Offset: 0x260010. " +
                "Raw LE32: 00 23 21 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P2120",
                "Throttle/pedal position sensor circuit",
                "Drossel-/Pedalpositionssensor Stromkreis",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "212000. Group: TPS / ride-by-wire. Table offset: 0x260068. " +
                "Raw LE32: 00 20 21 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "212000. Gruppe: TPS / ride-by-wire. Tabellen-Offset: 0x260068. " +
                "Raw LE32: 00 20 21 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P2121",
                "Throttle/pedal position sensor range/performance",
                "Drossel-/Pedalpositionssensor Bereich/Plausibilitaet",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "212100. Group: TPS / ride-by-wire. Table offset: 0x2600C0. " +
                "Raw LE32: 00 21 21 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "212100. Gruppe: TPS / ride-by-wire. Tabellen-Offset: 0x2600C0. " +
                "Raw LE32: 00 21 21 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P2128",
                "Throttle/pedal position sensor signal high",
                "Drossel-/Pedalpositionssensor Signal hoch",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "212800. Group: TPS / ride-by-wire. Table offset: 0x260118. " +
                "Raw LE32: 00 28 21 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "212800. Gruppe: TPS / ride-by-wire. Tabellen-Offset: 0x260118. " +
                "Raw LE32: 00 28 21 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P2125",
                "Throttle/pedal position sensor circuit",
                "Drossel-/Pedalpositionssensor Stromkreis",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "212500. Group: TPS / ride-by-wire. Table offset: 0x260170. " +
                "Raw LE32: 00 25 21 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "212500. Gruppe: TPS / ride-by-wire. Tabellen-Offset: 0x260170. " +
                "Raw LE32: 00 25 21 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P2126",
                "Throttle/pedal position sensor range/performance",
                "Drossel-/Pedalpositionssensor Bereich/Plausibilitaet",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "212600. Group: TPS / ride-by-wire. Table offset: 0x2601C8. " +
                "Raw LE32: 00 26 21 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "212600. Gruppe: TPS / ride-by-wire. Tabellen-Offset: 0x2601C8. " +
                "Raw LE32: 00 26 21 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P1690",
                "Manufacturer-specific ECU/CAN diagnostic fault observed in trace",
                "Herstellerspezifischer ECU/CAN Diagnosefehler im Trace beobachtet",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "169000. Group: Manufacturer / ECU. Table offset: 0x260220. " +
                "Raw LE32: 00 90 16 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "169000. Gruppe: Manufacturer / ECU. Tabellen-Offset: 0x260220. " +
                "Raw LE32: 00 90 16 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P056C",
                "Powertrain DTC candidate",
                "Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "056C00. Group: Powertrain. Table offset: 0x260278. " +
                "Raw LE32: 00 6c 05 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "056C00. Gruppe: Powertrain. Tabellen-Offset: 0x260278. " +
                "Raw LE32: 00 6c 05 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P1FFE",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "1FFE00. Group: Manufacturer specific. Table offset: 0x2602D0. " +
                "Raw LE32: 00 fe 1f 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "1FFE00. Gruppe: Manufacturer specific. Tabellen-Offset: 0x2602D0. " +
                "Raw LE32: 00 fe 1f 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P1661",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "166100. Group: Manufacturer specific. Table offset: 0x260328. " +
                "Raw LE32: 00 61 16 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "166100. Gruppe: Manufacturer specific. Tabellen-Offset: 0x260328. " +
                "Raw LE32: 00 61 16 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P1662",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "166200. Group: Manufacturer specific. Table offset: 0x260380. " +
                "Raw LE32: 00 62 16 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "166200. Gruppe: Manufacturer specific. Tabellen-Offset: 0x260380. " +
                "Raw LE32: 00 62 16 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0704",
                "Clutch switch input circuit",
                "Kupplungsschalter Eingang Stromkreis",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "070400. Group: Switch / clutch. Table offset: 0x2603D8. " +
                "Raw LE32: 00 04 07 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "070400. Gruppe: Switch / clutch. Tabellen-Offset: 0x2603D8. " +
                "Raw LE32: 00 04 07 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0335",
                "Crankshaft position sensor circuit",
                "Kurbelwellensensor Stromkreis",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "033500. Group: Crankshaft sensor. Table offset: 0x260430. " +
                "Raw LE32: 00 35 03 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "033500. Gruppe: Crankshaft sensor. Tabellen-Offset: 0x260430. " +
                "Raw LE32: 00 35 03 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0301",
                "Cylinder 1 misfire detected",
                "Zylinder 1 Fehlzuendung erkannt",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "030100. Group: Misfire. Table offset: 0x260488. " +
                "Raw LE32: 00 01 03 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "030100. Gruppe: Misfire. Tabellen-Offset: 0x260488. " +
                "Raw LE32: 00 01 03 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0302",
                "Cylinder 2 misfire detected",
                "Zylinder 2 Fehlzuendung erkannt",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "030200. Group: Misfire. Table offset: 0x2604E0. " +
                "Raw LE32: 00 02 03 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "030200. Gruppe: Misfire. Tabellen-Offset: 0x2604E0. " +
                "Raw LE32: 00 02 03 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P2100",
                "Throttle actuator control motor circuit",
                "Drosselklappensteller Motor Stromkreis",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "210000. Group: Throttle actuator. Table offset: 0x260538. " +
                "Raw LE32: 00 00 21 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "210000. Gruppe: Throttle actuator. Tabellen-Offset: 0x260538. " +
                "Raw LE32: 00 00 21 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P2119",
                "Throttle actuator control throttle body range/performance",
                "Drosselklappensteller Bereich/Plausibilitaet",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "211900. Group: Throttle actuator. Table offset: 0x260590. " +
                "Raw LE32: 00 19 21 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "211900. Gruppe: Throttle actuator. Tabellen-Offset: 0x260590. " +
                "Raw LE32: 00 19 21 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P2102",
                "Throttle actuator control motor circuit low",
                "Drosselklappensteller Motor Signal niedrig",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "210200. Group: Throttle actuator. Table offset: 0x2605E8. " +
                "Raw LE32: 00 02 21 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "210200. Gruppe: Throttle actuator. Tabellen-Offset: 0x2605E8. " +
                "Raw LE32: 00 02 21 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P2103",
                "Throttle actuator control motor circuit high",
                "Drosselklappensteller Motor Signal hoch",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "210300. Group: Throttle actuator. Table offset: 0x260640. " +
                "Raw LE32: 00 03 21 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "210300. Gruppe: Throttle actuator. Tabellen-Offset: 0x260640. " +
                "Raw LE32: 00 03 21 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P2111",
                "Throttle actuator control system stuck open",
                "Drosselklappensteller haengt offen",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "211100. Group: Throttle actuator. Table offset: 0x260698. " +
                "Raw LE32: 00 11 21 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "211100. Gruppe: Throttle actuator. Tabellen-Offset: 0x260698. " +
                "Raw LE32: 00 11 21 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P1608",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "160800. Group: Manufacturer specific. Table offset: 0x2606F0. " +
                "Raw LE32: 00 08 16 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "160800. Gruppe: Manufacturer specific. Tabellen-Offset: 0x2606F0. " +
                "Raw LE32: 00 08 16 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0604",
                "Internal control module RAM error",
                "Steuergeraet interner RAM-Fehler",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "060400. Group: ECU memory. Table offset: 0x260748. " +
                "Raw LE32: 00 04 06 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "060400. Gruppe: ECU memory. Tabellen-Offset: 0x260748. " +
                "Raw LE32: 00 04 06 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P085D",
                "Powertrain DTC candidate",
                "Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "085D00. Group: Powertrain. Table offset: 0x2607A0. " +
                "Raw LE32: 00 5d 08 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "085D00. Gruppe: Powertrain. Tabellen-Offset: 0x2607A0. " +
                "Raw LE32: 00 5d 08 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P1FFF",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "1FFF00. Group: Manufacturer specific. Table offset: 0x2607F8. " +
                "Raw LE32: 00 ff 1f 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "1FFF00. Gruppe: Manufacturer specific. Tabellen-Offset: 0x2607F8. " +
                "Raw LE32: 00 ff 1f 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P044F",
                "Powertrain DTC candidate",
                "Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "044F00. Group: Powertrain. Table offset: 0x260850. " +
                "Raw LE32: 00 4f 04 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "044F00. Gruppe: Powertrain. Tabellen-Offset: 0x260850. " +
                "Raw LE32: 00 4f 04 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0412",
                "Secondary air injection switching valve circuit",
                "Sekundaerluftventil Schaltkreis",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "041200. Group: Secondary air. Table offset: 0x2608A8. " +
                "Raw LE32: 00 12 04 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "041200. Gruppe: Secondary air. Tabellen-Offset: 0x2608A8. " +
                "Raw LE32: 00 12 04 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0475",
                "Powertrain DTC candidate",
                "Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "047500. Group: Powertrain. Table offset: 0x260900. " +
                "Raw LE32: 00 75 04 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "047500. Gruppe: Powertrain. Tabellen-Offset: 0x260900. " +
                "Raw LE32: 00 75 04 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0692",
                "Fan control circuit high",
                "Lueftersteuerung Signal hoch",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "069200. Group: Fan / relay. Table offset: 0x260958. " +
                "Raw LE32: 00 92 06 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "069200. Gruppe: Fan / relay. Tabellen-Offset: 0x260958. " +
                "Raw LE32: 00 92 06 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0480",
                "Cooling fan control circuit",
                "Lueftersteuerung Stromkreis",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "048000. Group: Fan / relay. Table offset: 0x2609B0. " +
                "Raw LE32: 00 80 04 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "048000. Gruppe: Fan / relay. Tabellen-Offset: 0x2609B0. " +
                "Raw LE32: 00 80 04 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0602",
                "Control module programming error",
                "Steuergeraet Programmierfehler",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "060200. Group: ECU memory. Table offset: 0x260A08. " +
                "Raw LE32: 00 02 06 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "060200. Gruppe: ECU memory. Tabellen-Offset: 0x260A08. " +
                "Raw LE32: 00 02 06 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P1232",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "123200. Group: Manufacturer specific. Table offset: 0x260A60. " +
                "Raw LE32: 00 32 12 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "123200. Gruppe: Manufacturer specific. Tabellen-Offset: 0x260A60. " +
                "Raw LE32: 00 32 12 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P1231",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "123100. Group: Manufacturer specific. Table offset: 0x260AB8. " +
                "Raw LE32: 00 31 12 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "123100. Gruppe: Manufacturer specific. Tabellen-Offset: 0x260AB8. " +
                "Raw LE32: 00 31 12 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0171",
                "System too lean bank 1",
                "Gemisch zu mager Bank 1",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "017100. Group: Fuel trim. Table offset: 0x260B10. " +
                "Raw LE32: 00 71 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "017100. Gruppe: Fuel trim. Tabellen-Offset: 0x260B10. " +
                "Raw LE32: 00 71 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0172",
                "System too rich bank 1",
                "Gemisch zu fett Bank 1",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "017200. Group: Fuel trim. Table offset: 0x260B68. " +
                "Raw LE32: 00 72 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "017200. Gruppe: Fuel trim. Tabellen-Offset: 0x260B68. " +
                "Raw LE32: 00 72 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0174",
                "System too lean bank 2",
                "Gemisch zu mager Bank 2",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "017400. Group: Fuel trim. Table offset: 0x260BC0. " +
                "Raw LE32: 00 74 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "017400. Gruppe: Fuel trim. Tabellen-Offset: 0x260BC0. " +
                "Raw LE32: 00 74 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0175",
                "System too rich bank 2",
                "Gemisch zu fett Bank 2",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "017500. Group: Fuel trim. Table offset: 0x260C18. " +
                "Raw LE32: 00 75 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "017500. Gruppe: Fuel trim. Tabellen-Offset: 0x260C18. " +
                "Raw LE32: 00 75 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P2805",
                "Manufacturer/SAE powertrain DTC candidate",
                "Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "280500. Group: Powertrain. Table offset: 0x260C70. " +
                "Raw LE32: 00 05 28 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "280500. Gruppe: Powertrain. Tabellen-Offset: 0x260C70. " +
                "Raw LE32: 00 05 28 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0708",
                "Powertrain DTC candidate",
                "Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "070800. Group: Powertrain. Table offset: 0x260CC8. " +
                "Raw LE32: 00 08 07 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "070800. Gruppe: Powertrain. Tabellen-Offset: 0x260CC8. " +
                "Raw LE32: 00 08 07 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0707",
                "Powertrain DTC candidate",
                "Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "070700. Group: Powertrain. Table offset: 0x260D20. " +
                "Raw LE32: 00 07 07 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "070700. Gruppe: Powertrain. Tabellen-Offset: 0x260D20. " +
                "Raw LE32: 00 07 07 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P2803",
                "Manufacturer/SAE powertrain DTC candidate",
                "Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "280300. Group: Powertrain. Table offset: 0x260D78. " +
                "Raw LE32: 00 03 28 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "280300. Gruppe: Powertrain. Tabellen-Offset: 0x260D78. " +
                "Raw LE32: 00 03 28 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P2802",
                "Manufacturer/SAE powertrain DTC candidate",
                "Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "280200. Group: Powertrain. Table offset: 0x260DD0. " +
                "Raw LE32: 00 02 28 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "280200. Gruppe: Powertrain. Tabellen-Offset: 0x260DD0. " +
                "Raw LE32: 00 02 28 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0919",
                "Powertrain DTC candidate",
                "Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "091900. Group: Powertrain. Table offset: 0x260E28. " +
                "Raw LE32: 00 19 09 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "091900. Gruppe: Powertrain. Tabellen-Offset: 0x260E28. " +
                "Raw LE32: 00 19 09 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0133",
                "O2 sensor slow response bank 1 sensor 1",
                "Lambdasonde langsame Reaktion Bank 1 Sensor 1",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "013300. Group: Lambda / O2. Table offset: 0x260E80. " +
                "Raw LE32: 00 33 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "013300. Gruppe: Lambda / O2. Tabellen-Offset: 0x260E80. " +
                "Raw LE32: 00 33 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0130",
                "O2 sensor circuit bank 1 sensor 1",
                "Lambdasonde Stromkreis Bank 1 Sensor 1",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "013000. Group: Lambda / O2. Table offset: 0x260ED8. " +
                "Raw LE32: 00 30 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "013000. Gruppe: Lambda / O2. Tabellen-Offset: 0x260ED8. " +
                "Raw LE32: 00 30 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0131",
                "O2 sensor circuit low bank 1 sensor 1",
                "Lambdasonde Signal niedrig Bank 1 Sensor 1",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "013100. Group: Lambda / O2. Table offset: 0x260F30. " +
                "Raw LE32: 00 31 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "013100. Gruppe: Lambda / O2. Tabellen-Offset: 0x260F30. " +
                "Raw LE32: 00 31 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0134",
                "O2 sensor no activity bank 1 sensor 1",
                "Lambdasonde keine Aktivitaet Bank 1 Sensor 1",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "013400. Group: Lambda / O2. Table offset: 0x260F88. " +
                "Raw LE32: 00 34 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "013400. Gruppe: Lambda / O2. Tabellen-Offset: 0x260F88. " +
                "Raw LE32: 00 34 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0153",
                "O2 sensor slow response bank 2 sensor 1",
                "Lambdasonde langsame Reaktion Bank 2 Sensor 1",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "015300. Group: Lambda / O2. Table offset: 0x260FE0. " +
                "Raw LE32: 00 53 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "015300. Gruppe: Lambda / O2. Tabellen-Offset: 0x260FE0. " +
                "Raw LE32: 00 53 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0150",
                "O2 sensor circuit bank 2 sensor 1",
                "Lambdasonde Stromkreis Bank 2 Sensor 1",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "015000. Group: Lambda / O2. Table offset: 0x261038. " +
                "Raw LE32: 00 50 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "015000. Gruppe: Lambda / O2. Tabellen-Offset: 0x261038. " +
                "Raw LE32: 00 50 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0151",
                "O2 sensor circuit low bank 2 sensor 1",
                "Lambdasonde Signal niedrig Bank 2 Sensor 1",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "015100. Group: Lambda / O2. Table offset: 0x261090. " +
                "Raw LE32: 00 51 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "015100. Gruppe: Lambda / O2. Tabellen-Offset: 0x261090. " +
                "Raw LE32: 00 51 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0154",
                "O2 sensor no activity bank 2 sensor 1",
                "Lambdasonde keine Aktivitaet Bank 2 Sensor 1",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "015400. Group: Lambda / O2. Table offset: 0x2610E8. " +
                "Raw LE32: 00 54 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "015400. Gruppe: Lambda / O2. Tabellen-Offset: 0x2610E8. " +
                "Raw LE32: 00 54 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "C1300",
                "Chassis system DTC candidate",
                "Fahrwerks-/Chassis-Systemfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "530000. Group: Chassis. Table offset: 0x26113F. " +
                "Raw LE32: 00 00 53 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "530000. Gruppe: Chassis. Tabellen-Offset: 0x26113F. " +
                "Raw LE32: 00 00 53 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P3200",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "320000. Group: Manufacturer specific. Table offset: 0x261197. " +
                "Raw LE32: 00 00 32 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "320000. Gruppe: Manufacturer specific. Tabellen-Offset: 0x261197. " +
                "Raw LE32: 00 00 32 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P3000",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "300000. Group: Manufacturer specific. Table offset: 0x2611EF. " +
                "Raw LE32: 00 00 30 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "300000. Gruppe: Manufacturer specific. Tabellen-Offset: 0x2611EF. " +
                "Raw LE32: 00 00 30 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "C1900",
                "Chassis system DTC candidate",
                "Fahrwerks-/Chassis-Systemfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "590000. Group: Chassis. Table offset: 0x261247. " +
                "Raw LE32: 00 00 59 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "590000. Gruppe: Chassis. Tabellen-Offset: 0x261247. " +
                "Raw LE32: 00 00 59 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "C1200",
                "Chassis system DTC candidate",
                "Fahrwerks-/Chassis-Systemfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "520000. Group: Chassis. Table offset: 0x26129F. " +
                "Raw LE32: 00 00 52 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "520000. Gruppe: Chassis. Tabellen-Offset: 0x26129F. " +
                "Raw LE32: 00 00 52 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "C1000",
                "Chassis system DTC candidate",
                "Fahrwerks-/Chassis-Systemfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "500000. Group: Chassis. Table offset: 0x2612F7. " +
                "Raw LE32: 00 00 50 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "500000. Gruppe: Chassis. Tabellen-Offset: 0x2612F7. " +
                "Raw LE32: 00 00 50 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0507",
                "Idle control system RPM higher than expected",
                "Leerlaufregelung Drehzahl hoeher als erwartet",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "050700. Group: Idle control. Table offset: 0x261350. " +
                "Raw LE32: 00 07 05 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "050700. Gruppe: Idle control. Tabellen-Offset: 0x261350. " +
                "Raw LE32: 00 07 05 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0506",
                "Idle control system RPM lower than expected",
                "Leerlaufregelung Drehzahl niedriger als erwartet",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "050600. Group: Idle control. Table offset: 0x2613A8. " +
                "Raw LE32: 00 06 05 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "050600. Gruppe: Idle control. Tabellen-Offset: 0x2613A8. " +
                "Raw LE32: 00 06 05 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0351",
                "Ignition coil A primary/secondary circuit",
                "Zuendspule A Primaer-/Sekundaerkreis",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "035100. Group: Ignition. Table offset: 0x261400. " +
                "Raw LE32: 00 51 03 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "035100. Gruppe: Ignition. Tabellen-Offset: 0x261400. " +
                "Raw LE32: 00 51 03 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0352",
                "Ignition coil B primary/secondary circuit",
                "Zuendspule B Primaer-/Sekundaerkreis",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "035200. Group: Ignition. Table offset: 0x261458. " +
                "Raw LE32: 00 52 03 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "035200. Gruppe: Ignition. Tabellen-Offset: 0x261458. " +
                "Raw LE32: 00 52 03 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0353",
                "Ignition coil C primary/secondary circuit",
                "Zuendspule C Primaer-/Sekundaerkreis",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "035300. Group: Ignition. Table offset: 0x2614B0. " +
                "Raw LE32: 00 53 03 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "035300. Gruppe: Ignition. Tabellen-Offset: 0x2614B0. " +
                "Raw LE32: 00 53 03 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0354",
                "Ignition coil D primary/secondary circuit",
                "Zuendspule D Primaer-/Sekundaerkreis",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "035400. Group: Ignition. Table offset: 0x261508. " +
                "Raw LE32: 00 54 03 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "035400. Gruppe: Ignition. Tabellen-Offset: 0x261508. " +
                "Raw LE32: 00 54 03 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P1659",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "165900. Group: Manufacturer specific. Table offset: 0x261560. " +
                "Raw LE32: 00 59 16 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "165900. Gruppe: Manufacturer specific. Tabellen-Offset: 0x261560. " +
                "Raw LE32: 00 59 16 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P1650",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "165000. Group: Manufacturer specific. Table offset: 0x2615B8. " +
                "Raw LE32: 00 50 16 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "165000. Gruppe: Manufacturer specific. Tabellen-Offset: 0x2615B8. " +
                "Raw LE32: 00 50 16 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0201",
                "Injector circuit cylinder 1",
                "Einspritzventil Zylinder 1 Stromkreis",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "020100. Group: Injector. Table offset: 0x261610. " +
                "Raw LE32: 00 01 02 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "020100. Gruppe: Injector. Tabellen-Offset: 0x261610. " +
                "Raw LE32: 00 01 02 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0202",
                "Injector circuit cylinder 2",
                "Einspritzventil Zylinder 2 Stromkreis",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "020200. Group: Injector. Table offset: 0x261668. " +
                "Raw LE32: 00 02 02 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "020200. Gruppe: Injector. Tabellen-Offset: 0x261668. " +
                "Raw LE32: 00 02 02 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0203",
                "Injector circuit cylinder 3",
                "Einspritzventil Zylinder 3 Stromkreis",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "020300. Group: Injector. Table offset: 0x2616C0. " +
                "Raw LE32: 00 03 02 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "020300. Gruppe: Injector. Tabellen-Offset: 0x2616C0. " +
                "Raw LE32: 00 03 02 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0204",
                "Injector circuit cylinder 4",
                "Einspritzventil Zylinder 4 Stromkreis",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "020400. Group: Injector. Table offset: 0x261718. " +
                "Raw LE32: 00 04 02 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "020400. Gruppe: Injector. Tabellen-Offset: 0x261718. " +
                "Raw LE32: 00 04 02 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P1560",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "156000. Group: Manufacturer specific. Table offset: 0x261770. " +
                "Raw LE32: 00 60 15 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "156000. Gruppe: Manufacturer specific. Tabellen-Offset: 0x261770. " +
                "Raw LE32: 00 60 15 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P1685",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "168500. Group: Manufacturer specific. Table offset: 0x2617C8. " +
                "Raw LE32: 00 85 16 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "168500. Gruppe: Manufacturer specific. Tabellen-Offset: 0x2617C8. " +
                "Raw LE32: 00 85 16 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0300",
                "Powertrain DTC candidate",
                "Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "030000. Group: Powertrain. Table offset: 0x261820. " +
                "Raw LE32: 00 00 03 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "030000. Gruppe: Powertrain. Tabellen-Offset: 0x261820. " +
                "Raw LE32: 00 00 03 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "U0316",
                "Software incompatibility with vehicle dynamics control module candidate",
                "Software-Inkompatibilitaet mit Fahrdynamikmodul Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "C31600. Group: CAN communication. Table offset: 0x261878. " +
                "Raw LE32: 00 16 c3 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "C31600. Gruppe: CAN communication. Tabellen-Offset: 0x261878. " +
                "Raw LE32: 00 16 c3 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P06B8",
                "Sensor reference/control module DTC candidate",
                "Sensorreferenz-/Steuergeraetfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "06B800. Group: Reference voltage / ECU. Table offset: 0x2618D0. " +
                "Raw LE32: 00 b8 06 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "06B800. Gruppe: Reference voltage / ECU. Tabellen-Offset: 0x2618D0. " +
                "Raw LE32: 00 b8 06 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P2226",
                "Manufacturer/SAE powertrain DTC candidate",
                "Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "222600. Group: Powertrain. Table offset: 0x261928. " +
                "Raw LE32: 00 26 22 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "222600. Gruppe: Powertrain. Tabellen-Offset: 0x261928. " +
                "Raw LE32: 00 26 22 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P2227",
                "Manufacturer/SAE powertrain DTC candidate",
                "Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "222700. Group: Powertrain. Table offset: 0x261980. " +
                "Raw LE32: 00 27 22 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "222700. Gruppe: Powertrain. Tabellen-Offset: 0x261980. " +
                "Raw LE32: 00 27 22 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P2228",
                "Manufacturer/SAE powertrain DTC candidate",
                "Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "222800. Group: Powertrain. Table offset: 0x2619D8. " +
                "Raw LE32: 00 28 22 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "222800. Gruppe: Powertrain. Tabellen-Offset: 0x2619D8. " +
                "Raw LE32: 00 28 22 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0459",
                "Purge control valve circuit high",
                "Tankentlueftungsventil Signal hoch",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "045900. Group: EVAP / purge. Table offset: 0x261A30. " +
                "Raw LE32: 00 59 04 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "045900. Gruppe: EVAP / purge. Tabellen-Offset: 0x261A30. " +
                "Raw LE32: 00 59 04 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0443",
                "Purge control valve circuit",
                "Tankentlueftungsventil Stromkreis",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "044300. Group: EVAP / purge. Table offset: 0x261A88. " +
                "Raw LE32: 00 43 04 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "044300. Gruppe: EVAP / purge. Tabellen-Offset: 0x261A88. " +
                "Raw LE32: 00 43 04 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0105",
                "MAP/barometric pressure sensor circuit",
                "MAP/Barodrucksensor Stromkreis",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "010500. Group: MAP sensor. Table offset: 0x261AE0. " +
                "Raw LE32: 00 05 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "010500. Gruppe: MAP sensor. Tabellen-Offset: 0x261AE0. " +
                "Raw LE32: 00 05 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0107",
                "MAP/barometric pressure sensor signal low",
                "MAP/Barodrucksensor Signal niedrig",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "010700. Group: MAP sensor. Table offset: 0x261B38. " +
                "Raw LE32: 00 07 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "010700. Gruppe: MAP sensor. Tabellen-Offset: 0x261B38. " +
                "Raw LE32: 00 07 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "C2900",
                "Chassis system DTC candidate",
                "Fahrwerks-/Chassis-Systemfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "690000. Group: Chassis. Table offset: 0x261B8F. " +
                "Raw LE32: 00 00 69 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "690000. Gruppe: Chassis. Tabellen-Offset: 0x261B8F. " +
                "Raw LE32: 00 00 69 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "C2800",
                "Chassis system DTC candidate",
                "Fahrwerks-/Chassis-Systemfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "680000. Group: Chassis. Table offset: 0x261BE7. " +
                "Raw LE32: 00 00 68 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "680000. Gruppe: Chassis. Tabellen-Offset: 0x261BE7. " +
                "Raw LE32: 00 00 68 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P2A0A",
                "Manufacturer/SAE powertrain DTC candidate",
                "Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "2A0A00. Group: Powertrain. Table offset: 0x261C40. " +
                "Raw LE32: 00 0a 2a 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "2A0A00. Gruppe: Powertrain. Tabellen-Offset: 0x261C40. " +
                "Raw LE32: 00 0a 2a 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P2A0C",
                "Manufacturer/SAE powertrain DTC candidate",
                "Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "2A0C00. Group: Powertrain. Table offset: 0x261C98. " +
                "Raw LE32: 00 0c 2a 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "2A0C00. Gruppe: Powertrain. Tabellen-Offset: 0x261C98. " +
                "Raw LE32: 00 0c 2a 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P1151",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "115100. Group: Manufacturer specific. Table offset: 0x261CF0. " +
                "Raw LE32: 00 51 11 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "115100. Gruppe: Manufacturer specific. Tabellen-Offset: 0x261CF0. " +
                "Raw LE32: 00 51 11 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P1150",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "115000. Group: Manufacturer specific. Table offset: 0x261D48. " +
                "Raw LE32: 00 50 11 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "115000. Gruppe: Manufacturer specific. Tabellen-Offset: 0x261D48. " +
                "Raw LE32: 00 50 11 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P1632",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "163200. Group: Manufacturer specific. Table offset: 0x261DA0. " +
                "Raw LE32: 00 32 16 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "163200. Gruppe: Manufacturer specific. Tabellen-Offset: 0x261DA0. " +
                "Raw LE32: 00 32 16 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P1631",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "163100. Group: Manufacturer specific. Table offset: 0x261DF8. " +
                "Raw LE32: 00 31 16 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "163100. Gruppe: Manufacturer specific. Tabellen-Offset: 0x261DF8. " +
                "Raw LE32: 00 31 16 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0606",
                "PCM/ECM processor fault",
                "ECU Prozessorfehler",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "060600. Group: ECU memory. Table offset: 0x261E50. " +
                "Raw LE32: 00 06 06 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "060600. Gruppe: ECU memory. Tabellen-Offset: 0x261E50. " +
                "Raw LE32: 00 06 06 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P1703",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "170300. Group: Manufacturer specific. Table offset: 0x261EA8. " +
                "Raw LE32: 00 03 17 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "170300. Gruppe: Manufacturer specific. Tabellen-Offset: 0x261EA8. " +
                "Raw LE32: 00 03 17 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P1702",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "170200. Group: Manufacturer specific. Table offset: 0x261F00. " +
                "Raw LE32: 00 02 17 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "170200. Gruppe: Manufacturer specific. Tabellen-Offset: 0x261F00. " +
                "Raw LE32: 00 02 17 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0136",
                "Powertrain DTC candidate",
                "Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "013600. Group: Powertrain. Table offset: 0x261F58. " +
                "Raw LE32: 00 36 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "013600. Gruppe: Powertrain. Tabellen-Offset: 0x261F58. " +
                "Raw LE32: 00 36 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0137",
                "Powertrain DTC candidate",
                "Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "013700. Group: Powertrain. Table offset: 0x261FB0. " +
                "Raw LE32: 00 37 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "013700. Gruppe: Powertrain. Tabellen-Offset: 0x261FB0. " +
                "Raw LE32: 00 37 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P3800",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "380000. Group: Manufacturer specific. Table offset: 0x262007. " +
                "Raw LE32: 00 00 38 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "380000. Gruppe: Manufacturer specific. Tabellen-Offset: 0x262007. " +
                "Raw LE32: 00 00 38 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P3600",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "360000. Group: Manufacturer specific. Table offset: 0x26205F. " +
                "Raw LE32: 00 00 36 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "360000. Gruppe: Manufacturer specific. Tabellen-Offset: 0x26205F. " +
                "Raw LE32: 00 00 36 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P16C1",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "16C100. Group: Manufacturer specific. Table offset: 0x2620B8. " +
                "Raw LE32: 00 c1 16 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "16C100. Gruppe: Manufacturer specific. Tabellen-Offset: 0x2620B8. " +
                "Raw LE32: 00 c1 16 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P1590",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "159000. Group: Manufacturer specific. Table offset: 0x262110. " +
                "Raw LE32: 00 90 15 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "159000. Gruppe: Manufacturer specific. Tabellen-Offset: 0x262110. " +
                "Raw LE32: 00 90 15 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0617",
                "Starter relay circuit high",
                "Starterrelais Signal hoch",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "061700. Group: Starter. Table offset: 0x262168. " +
                "Raw LE32: 00 17 06 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "061700. Gruppe: Starter. Tabellen-Offset: 0x262168. " +
                "Raw LE32: 00 17 06 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0615",
                "Starter relay circuit",
                "Starterrelais Stromkreis",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "061500. Group: Starter. Table offset: 0x2621C0. " +
                "Raw LE32: 00 15 06 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "061500. Gruppe: Starter. Tabellen-Offset: 0x2621C0. " +
                "Raw LE32: 00 15 06 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0110",
                "Intake air temperature sensor circuit",
                "Ansauglufttemperatur-Sensor Stromkreis",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "011000. Group: IAT. Table offset: 0x262218. " +
                "Raw LE32: 00 10 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "011000. Gruppe: IAT. Tabellen-Offset: 0x262218. " +
                "Raw LE32: 00 10 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0112",
                "Intake air temperature sensor signal low",
                "Ansauglufttemperatur-Sensor Signal niedrig",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "011200. Group: IAT. Table offset: 0x262270. " +
                "Raw LE32: 00 12 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "011200. Gruppe: IAT. Tabellen-Offset: 0x262270. " +
                "Raw LE32: 00 12 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0111",
                "Intake air temperature sensor range/performance",
                "Ansauglufttemperatur-Sensor Bereich/Plausibilitaet",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "011100. Group: IAT. Table offset: 0x2622C8. " +
                "Raw LE32: 00 11 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "011100. Gruppe: IAT. Tabellen-Offset: 0x2622C8. " +
                "Raw LE32: 00 11 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P2135",
                "Manufacturer/SAE powertrain DTC candidate",
                "Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "213500. Group: Powertrain. Table offset: 0x262320. " +
                "Raw LE32: 00 35 21 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "213500. Gruppe: Powertrain. Tabellen-Offset: 0x262320. " +
                "Raw LE32: 00 35 21 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0120",
                "Throttle position sensor circuit",
                "Drosselklappensensor Stromkreis",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "012000. Group: TPS. Table offset: 0x262378. " +
                "Raw LE32: 00 20 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "012000. Gruppe: TPS. Tabellen-Offset: 0x262378. " +
                "Raw LE32: 00 20 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0122",
                "Throttle position sensor signal low",
                "Drosselklappensensor Signal niedrig",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "012200. Group: TPS. Table offset: 0x2623D0. " +
                "Raw LE32: 00 22 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "012200. Gruppe: TPS. Tabellen-Offset: 0x2623D0. " +
                "Raw LE32: 00 22 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0121",
                "Throttle position sensor range/performance",
                "Drosselklappensensor Bereich/Plausibilitaet",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "012100. Group: TPS. Table offset: 0x262428. " +
                "Raw LE32: 00 21 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "012100. Gruppe: TPS. Tabellen-Offset: 0x262428. " +
                "Raw LE32: 00 21 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0220",
                "Throttle/pedal position sensor B circuit",
                "Drossel-/Pedalpositionssensor B Stromkreis",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "022000. Group: TPS. Table offset: 0x262480. " +
                "Raw LE32: 00 20 02 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "022000. Gruppe: TPS. Tabellen-Offset: 0x262480. " +
                "Raw LE32: 00 20 02 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0222",
                "Throttle/pedal position sensor B signal low",
                "Drossel-/Pedalpositionssensor B Signal niedrig",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "022200. Group: TPS. Table offset: 0x2624D8. " +
                "Raw LE32: 00 22 02 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "022200. Gruppe: TPS. Tabellen-Offset: 0x2624D8. " +
                "Raw LE32: 00 22 02 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0221",
                "Throttle/pedal position sensor B range/performance",
                "Drossel-/Pedalpositionssensor B Bereich/Plausibilitaet",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "022100. Group: TPS. Table offset: 0x262530. " +
                "Raw LE32: 00 21 02 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "022100. Gruppe: TPS. Tabellen-Offset: 0x262530. " +
                "Raw LE32: 00 21 02 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P1251",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "125100. Group: Manufacturer specific. Table offset: 0x262588. " +
                "Raw LE32: 00 51 12 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "125100. Gruppe: Manufacturer specific. Tabellen-Offset: 0x262588. " +
                "Raw LE32: 00 51 12 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0195",
                "Powertrain DTC candidate",
                "Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "019500. Group: Powertrain. Table offset: 0x2625E0. " +
                "Raw LE32: 00 95 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "019500. Gruppe: Powertrain. Tabellen-Offset: 0x2625E0. " +
                "Raw LE32: 00 95 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0197",
                "Powertrain DTC candidate",
                "Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "019700. Group: Powertrain. Table offset: 0x262638. " +
                "Raw LE32: 00 97 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "019700. Gruppe: Powertrain. Tabellen-Offset: 0x262638. " +
                "Raw LE32: 00 97 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P1260",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "126000. Group: Manufacturer specific. Table offset: 0x262690. " +
                "Raw LE32: 00 60 12 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "126000. Gruppe: Manufacturer specific. Tabellen-Offset: 0x262690. " +
                "Raw LE32: 00 60 12 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P1250",
                "Manufacturer-specific powertrain DTC candidate",
                "Herstellerspezifischer Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "125000. Group: Manufacturer specific. Table offset: 0x2626E8. " +
                "Raw LE32: 00 50 12 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "125000. Gruppe: Manufacturer specific. Tabellen-Offset: 0x2626E8. " +
                "Raw LE32: 00 50 12 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P050C",
                "Powertrain DTC candidate",
                "Antriebsstrangfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "050C00. Group: Powertrain. Table offset: 0x262740. " +
                "Raw LE32: 00 0c 05 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "050C00. Gruppe: Powertrain. Tabellen-Offset: 0x262740. " +
                "Raw LE32: 00 0c 05 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0115",
                "Coolant temperature sensor circuit",
                "Kuehlmitteltemperatur-Sensor Stromkreis",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "011500. Group: Coolant temperature. Table offset: 0x262798. " +
                "Raw LE32: 00 15 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "011500. Gruppe: Coolant temperature. Tabellen-Offset: 0x262798. " +
                "Raw LE32: 00 15 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0116",
                "Coolant temperature sensor range/performance",
                "Kuehlmitteltemperatur-Sensor Bereich/Plausibilitaet",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "011600. Group: Coolant temperature. Table offset: 0x2627F0. " +
                "Raw LE32: 00 16 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "011600. Gruppe: Coolant temperature. Tabellen-Offset: 0x2627F0. " +
                "Raw LE32: 00 16 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0117",
                "Coolant temperature sensor signal low",
                "Kuehlmitteltemperatur-Sensor Signal niedrig",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "011700. Group: Coolant temperature. Table offset: 0x262848. " +
                "Raw LE32: 00 17 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "011700. Gruppe: Coolant temperature. Tabellen-Offset: 0x262848. " +
                "Raw LE32: 00 17 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P011B",
                "Coolant/intake air temperature correlation",
                "Kuehlmittel-/Ansauglufttemperatur Korrelation",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "011B00. Group: Temperature plausibility. Table offset: 0x2628A0. " +
                "Raw LE32: 00 1b 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "011B00. Gruppe: Temperature plausibility. Tabellen-Offset: 0x2628A0. " +
                "Raw LE32: 00 1b 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0125",
                "Insufficient coolant temperature for closed loop",
                "Kuehlmitteltemperatur fuer Closed Loop nicht ausreichend",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "012500. Group: Coolant temperature. Table offset: 0x2628F8. " +
                "Raw LE32: 00 25 01 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "012500. Gruppe: Coolant temperature. Tabellen-Offset: 0x2628F8. " +
                "Raw LE32: 00 25 01 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0560",
                "System voltage",
                "Systemspannung",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "056000. Group: Battery voltage. Table offset: 0x262950. " +
                "Raw LE32: 00 60 05 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "056000. Gruppe: Battery voltage. Tabellen-Offset: 0x262950. " +
                "Raw LE32: 00 60 05 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0563",
                "System voltage high",
                "Systemspannung hoch",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "056300. Group: Battery voltage. Table offset: 0x2629A8. " +
                "Raw LE32: 00 63 05 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "056300. Gruppe: Battery voltage. Tabellen-Offset: 0x2629A8. " +
                "Raw LE32: 00 63 05 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0562",
                "System voltage low",
                "Systemspannung niedrig",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "056200. Group: Battery voltage. Table offset: 0x262A00. " +
                "Raw LE32: 00 62 05 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "056200. Gruppe: Battery voltage. Tabellen-Offset: 0x262A00. " +
                "Raw LE32: 00 62 05 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0642",
                "Sensor reference voltage A low",
                "Sensor-Referenzspannung A niedrig",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "064200. Group: Reference voltage. Table offset: 0x262A58. " +
                "Raw LE32: 00 42 06 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "064200. Gruppe: Reference voltage. Tabellen-Offset: 0x262A58. " +
                "Raw LE32: 00 42 06 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P06A6",
                "Sensor reference/control module DTC candidate",
                "Sensorreferenz-/Steuergeraetfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "06A600. Group: Reference voltage / ECU. Table offset: 0x262AB0. " +
                "Raw LE32: 00 a6 06 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "06A600. Gruppe: Reference voltage / ECU. Tabellen-Offset: 0x262AB0. " +
                "Raw LE32: 00 a6 06 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0643",
                "Sensor reference voltage A high",
                "Sensor-Referenzspannung A hoch",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "064300. Group: Reference voltage. Table offset: 0x262B08. " +
                "Raw LE32: 00 43 06 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "064300. Gruppe: Reference voltage. Tabellen-Offset: 0x262B08. " +
                "Raw LE32: 00 43 06 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0652",
                "Sensor reference voltage B low",
                "Sensor-Referenzspannung B niedrig",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "065200. Group: Reference voltage. Table offset: 0x262B60. " +
                "Raw LE32: 00 52 06 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "065200. Gruppe: Reference voltage. Tabellen-Offset: 0x262B60. " +
                "Raw LE32: 00 52 06 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P06A7",
                "Sensor reference/control module DTC candidate",
                "Sensorreferenz-/Steuergeraetfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "06A700. Group: Reference voltage / ECU. Table offset: 0x262BB8. " +
                "Raw LE32: 00 a7 06 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "06A700. Gruppe: Reference voltage / ECU. Tabellen-Offset: 0x262BB8. " +
                "Raw LE32: 00 a7 06 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0653",
                "Sensor reference voltage B high",
                "Sensor-Referenzspannung B hoch",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "065300. Group: Reference voltage. Table offset: 0x262C10. " +
                "Raw LE32: 00 53 06 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "065300. Gruppe: Reference voltage. Tabellen-Offset: 0x262C10. " +
                "Raw LE32: 00 53 06 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0698",
                "Sensor reference voltage C low",
                "Sensor-Referenzspannung C niedrig",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "069800. Group: Reference voltage. Table offset: 0x262C68. " +
                "Raw LE32: 00 98 06 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "069800. Gruppe: Reference voltage. Tabellen-Offset: 0x262C68. " +
                "Raw LE32: 00 98 06 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P06A8",
                "Sensor reference/control module DTC candidate",
                "Sensorreferenz-/Steuergeraetfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "06A800. Group: Reference voltage / ECU. Table offset: 0x262CC0. " +
                "Raw LE32: 00 a8 06 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "06A800. Gruppe: Reference voltage / ECU. Tabellen-Offset: 0x262CC0. " +
                "Raw LE32: 00 a8 06 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0699",
                "Sensor reference voltage C high",
                "Sensor-Referenzspannung C hoch",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "069900. Group: Reference voltage. Table offset: 0x262D18. " +
                "Raw LE32: 00 99 06 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "069900. Gruppe: Reference voltage. Tabellen-Offset: 0x262D18. " +
                "Raw LE32: 00 99 06 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P06A4",
                "Sensor reference/control module DTC candidate",
                "Sensorreferenz-/Steuergeraetfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "06A400. Group: Reference voltage / ECU. Table offset: 0x262D70. " +
                "Raw LE32: 00 a4 06 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "06A400. Gruppe: Reference voltage / ECU. Tabellen-Offset: 0x262D70. " +
                "Raw LE32: 00 a4 06 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P06A9",
                "Sensor reference/control module DTC candidate",
                "Sensorreferenz-/Steuergeraetfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "06A900. Group: Reference voltage / ECU. Table offset: 0x262DC8. " +
                "Raw LE32: 00 a9 06 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "06A900. Gruppe: Reference voltage / ECU. Tabellen-Offset: 0x262DC8. " +
                "Raw LE32: 00 a9 06 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P06A5",
                "Sensor reference/control module DTC candidate",
                "Sensorreferenz-/Steuergeraetfehler Kandidat",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "06A500. Group: Reference voltage / ECU. Table offset: 0x262E20. " +
                "Raw LE32: 00 a5 06 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "06A500. Gruppe: Reference voltage / ECU. Tabellen-Offset: 0x262E20. " +
                "Raw LE32: 00 a5 06 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P0500",
                "Vehicle speed sensor",
                "Fahrgeschwindigkeitssensor",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "050000. Group: Vehicle speed. Table offset: 0x262E78. " +
                "Raw LE32: 00 00 05 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "050000. Gruppe: Vehicle speed. Tabellen-Offset: 0x262E78. " +
                "Raw LE32: 00 00 05 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            ),
            new DtcDefinition(
                "P2158",
                "Vehicle speed sensor B",
                "Fahrgeschwindigkeitssensor B",
                null, null, null,
                "KTM/HQV Keihin 690/701 E5b ECU-specific DTC. UDS DTC: " +
                "215800. Group: Vehicle speed. Table offset: 0x262ED0. " +
                "Raw LE32: 00 58 21 00.",
                "KTM/HQV Keihin 690/701 E5b ECU-spezifischer DTC. UDS-DTC: " +
                "215800. Gruppe: Vehicle speed. Tabellen-Offset: 0x262ED0. " +
                "Raw LE32: 00 58 21 00.",
                null, null, null, null, null, null, null, null,
                65336, null
            )
        );

    /**
     * The constructor is private and empty, so INSTANCE is the only instance this class creates.
     * Any work added here runs during static initialization, before the definition list has been
     * assigned, so it must not depend on that list.
     */
    private Keihin690701DtcDatabase() {}

    /**
     * Returns the static list itself, with no copy made here. Every caller and every call gets the
     * same object, so two calls compare equal with ==. Whether callers may change the list depends
     * on what ListUtils.listOf returned. Entries come back in declaration order, which follows the
     * rising table offsets quoted in their detail text rather than code order: U0122 comes first
     * and P2158 last. Code that needs one code must therefore scan the list or build its own
     * index.
     */
    public final List<DtcDefinition> getFamilyDefinitions() {
        return familyDefinitions;
    }
}
