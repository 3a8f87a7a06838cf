/*
 * Provides a fixed catalogue of 39 diagnostic trouble code definitions for the M4C family through
 * one shared object. The catalogue is a static list built once, during class initialisation, from
 * uniform constructor calls. These calls often come in related pairs with the higher-numbered code
 * first, such as P0118 (high input) before P0117 (low input). Callers reach the list through
 * INSTANCE and getFamilyDefinitions, which returns the same list on every call. No work is done
 * per call, and the only order to observe is that the class is loaded first.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m4c;

import com.dradavia.coodiag.core.dtc.DtcDefinition;

import java.util.List;

import unnamed.ListUtils;

/**
 * Declared final, so no subclass can add definitions or override getFamilyDefinitions. With the
 * private constructor, INSTANCE stays the only object of this type. The class holds no instance
 * fields and all data sits in the static list, so adding a definition means appending one more
 * constructor call to that list rather than changing any method here.
 */
public final class M4cDtcDatabase {
    /**
     * Static fields initialise in the order they are written, so INSTANCE is created while
     * familyDefinitions is still null. That is harmless only because the constructor is empty. If
     * the constructor ever read the list, for instance to build an index by code, the list field
     * would have to move above this line, or the index would be built from null and fail with a
     * NullPointerException.
     */
    public static final M4cDtcDatabase INSTANCE = new M4cDtcDatabase();
    public static final int $stable = 8;

    /**
     * Each entry passes 18 positional arguments: the code first, the same English text second and
     * third, one shared English and German note seventh and eighth, 65336 seventeenth, and null
     * everywhere else. For example, the first entry yields code P0118 with "Engine Coolant
     * Temperature sensor circuit high input" in both text slots. All codes are distinct, but the
     * texts repeat; P1402 through P1406 share one text, so entries must be told apart by code.
     * P250D and P250C end in letters, so the codes cannot be treated as decimal numbers.
     */
    private static final List<DtcDefinition> familyDefinitions = ListUtils.asList(new DtcDefinition[]{
            new DtcDefinition("P0118", "Engine Coolant Temperature sensor circuit high input", "Engine Coolant Temperature sensor circuit high input", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0117", "Engine Coolant Temperature sensor circuit low input", "Engine Coolant Temperature sensor circuit low input", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0113", "Intake Air Temperature sensor circuit high input", "Intake Air Temperature sensor circuit high input", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0112", "Intake Air Temperature sensor circuit low input", "Intake Air Temperature sensor circuit low input", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0114", "Intake Air Temperature sensor intermittent", "Intake Air Temperature sensor intermittent", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0132", "O2 sensor circuit high voltage Bank 1 Sensor 1", "O2 sensor circuit high voltage Bank 1 Sensor 1", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0131", "O2 sensor circuit low voltage Bank 1 Sensor 1", "O2 sensor circuit low voltage Bank 1 Sensor 1", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0123", "Throttle/Pedal Position Sensor/Switch A circuit high", "Throttle/Pedal Position Sensor/Switch A circuit high", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0122", "Throttle/Pedal Position Sensor/Switch A circuit low", "Throttle/Pedal Position Sensor/Switch A circuit low", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0120", "Throttle/Pedal Position Sensor/Switch A circuit", "Throttle/Pedal Position Sensor/Switch A circuit", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0563", "System voltage high", "System voltage high", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0562", "System voltage low", "System voltage low", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0643", "Sensor reference voltage A circuit high", "Sensor reference voltage A circuit high", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0642", "Sensor reference voltage A circuit low", "Sensor reference voltage A circuit low", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0653", "Sensor reference voltage B circuit high", "Sensor reference voltage B circuit high", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0652", "Sensor reference voltage B circuit low", "Sensor reference voltage B circuit low", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P1632", "Manufacturer-specific ECU/immobilizer/reference code", "Manufacturer-specific ECU/immobilizer/reference code", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P1631", "Manufacturer-specific ECU/immobilizer/reference code", "Manufacturer-specific ECU/immobilizer/reference code", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0351", "Ignition coil A primary/secondary circuit", "Ignition coil A primary/secondary circuit", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0262", "Cylinder 1 injector circuit high", "Cylinder 1 injector circuit high", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0261", "Cylinder 1 injector circuit low", "Cylinder 1 injector circuit low", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0265", "Cylinder 2 injector circuit high", "Cylinder 2 injector circuit high", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0264", "Cylinder 2 injector circuit low", "Cylinder 2 injector circuit low", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0101", "MAF/MAP flow/performance range; generic MAF range/performance", "MAF/MAP flow/performance range; generic MAF range/performance", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0459", "EVAP purge control valve circuit high", "EVAP purge control valve circuit high", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0458", "EVAP purge control valve circuit low", "EVAP purge control valve circuit low", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0444", "EVAP purge control valve circuit open", "EVAP purge control valve circuit open", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0370", "Timing reference high-resolution signal A malfunction", "Timing reference high-resolution signal A malfunction", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0523", "Engine oil pressure sensor/switch high voltage", "Engine oil pressure sensor/switch high voltage", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0522", "Engine oil pressure sensor/switch low voltage", "Engine oil pressure sensor/switch low voltage", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P1403", "Manufacturer-specific auxiliary/emissions function", "Manufacturer-specific auxiliary/emissions function", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P1402", "Manufacturer-specific auxiliary/emissions function", "Manufacturer-specific auxiliary/emissions function", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0479", "Exhaust pressure control valve intermittent", "Exhaust pressure control valve intermittent", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P0475", "Exhaust pressure control valve malfunction", "Exhaust pressure control valve malfunction", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P1405", "Manufacturer-specific auxiliary/emissions function", "Manufacturer-specific auxiliary/emissions function", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P1404", "Manufacturer-specific auxiliary/emissions function", "Manufacturer-specific auxiliary/emissions function", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P1406", "Manufacturer-specific auxiliary/emissions function", "Manufacturer-specific auxiliary/emissions function", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P250D", "Engine oil level sensor circuit high", "Engine oil level sensor circuit high", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null),
            new DtcDefinition("P250C", "Engine oil level sensor circuit low", "Engine oil level sensor circuit low", null, null, null, "Vitesco M4C configured DTC extracted from big-endian flash DTC table.", "Vitesco M4C Fehlercode aus der Big-Endian-DTC-Tabelle der Flash-Auswertung.", null, null, null, null, null, null, null, null, 65336, null)
    });

    /**
     * Private so that no code outside the class can create a second instance. Its empty body is
     * what keeps the static initialisation order safe, as explained on INSTANCE. Keep setup logic
     * out of it, or move the list above INSTANCE first.
     */
    private M4cDtcDatabase() { }

    /**
     * Instance method on the singleton, so callers write INSTANCE.getFamilyDefinitions(). It does
     * no filtering, sorting, copying or lookup and cannot fail; it hands back the whole catalogue
     * of 39 entries. Finding one code is left to the caller, which should match on the code string
     * rather than the text, since several entries share a text.
     */
    public final List<DtcDefinition> getFamilyDefinitions() {
        // Returns the field itself, so every call from every caller yields the same list object.
        // Whatever mutability ListUtils.asList gives that list is therefore shared. If the list
        // allows changes, an entry added or removed through one reference would be seen by every
        // later caller for as long as the class stays loaded.
        return familyDefinitions;
    }
}
