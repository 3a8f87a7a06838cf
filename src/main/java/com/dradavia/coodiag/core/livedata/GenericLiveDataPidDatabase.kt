/*
 * Holds one fixed, read-only table of mode 01 PID definitions and nothing else. Each entry pairs a
 * PID with an English and a German display name, an optional unit, the number of reply data bytes
 * it needs, and a LiveDataDecoder that chooses the scaling formula. The decoder formula sets how
 * many bytes an entry needs: one-byte formulas read only A, two-byte formulas read A and B.
 * Several PIDs share one decoder, so changing a decoder changes every PID that uses it.
 */
package com.dradavia.coodiag.core.livedata

/**
 * The generic OBD mode 01 PIDs (SAE J1979) that any ECU may report. PIDs are two uppercase hex
 * characters without the mode; family profiles filter this list by their own allow-lists and may
 * replace single entries with their own definitions.
 */
object GenericLiveDataPidDatabase {

    /**
     * Entries are in ascending PID order, and each PID appears once. The decoder formulas read the
     * data bytes after the PID echo. For coolant (05), a reply byte A = 0x5A (90) gives 90 - 40 =
     * 50 °C. For RPM (0C), A = 0x1A and B = 0xF8 give (26*256 + 248)/4 = 1726 rpm. An entry's unit
     * is only the label shown next to the value and does not change the scaling. For example, 4D
     * and 4E show "min" but use the same A*256+B decoder as 1F, which shows "s". Entry 24 asks for
     * four bytes, but the equivalence-ratio decoder reads only A and B.
     */
    val pids: List<LiveDataPid> = listOf(
        LiveDataPid(pid = "01", nameEn = "Monitor status", nameDe = "Monitorstatus", bytesRequired = 4, decoder = LiveDataDecoder.MONITOR_STATUS_0101),
        LiveDataPid(pid = "03", nameEn = "Fuel system status", nameDe = "Kraftstoffsystem-Status", bytesRequired = 2, decoder = LiveDataDecoder.FUEL_SYSTEM_STATUS_0103),
        LiveDataPid(pid = "04", nameEn = "Calculated engine load", nameDe = "Berechnete Motorlast", unit = "%", bytesRequired = 1, decoder = LiveDataDecoder.PERCENT_A),
        LiveDataPid(pid = "05", nameEn = "Coolant temperature", nameDe = "Kühlmitteltemperatur", unit = "°C", bytesRequired = 1, decoder = LiveDataDecoder.TEMPERATURE_MINUS_40),
        LiveDataPid(pid = "06", nameEn = "Short term fuel trim bank 1", nameDe = "Kurzzeit-Gemischkorrektur Bank 1", unit = "%", bytesRequired = 1, decoder = LiveDataDecoder.FUEL_TRIM),
        LiveDataPid(pid = "07", nameEn = "Long term fuel trim bank 1", nameDe = "Langzeit-Gemischkorrektur Bank 1", unit = "%", bytesRequired = 1, decoder = LiveDataDecoder.FUEL_TRIM),
        LiveDataPid(pid = "08", nameEn = "Short term fuel trim bank 2", nameDe = "Kurzzeit-Gemischkorrektur Bank 2", unit = "%", bytesRequired = 1, decoder = LiveDataDecoder.FUEL_TRIM),
        LiveDataPid(pid = "09", nameEn = "Long term fuel trim bank 2", nameDe = "Langzeit-Gemischkorrektur Bank 2", unit = "%", bytesRequired = 1, decoder = LiveDataDecoder.FUEL_TRIM),
        LiveDataPid(pid = "0A", nameEn = "Fuel pressure", nameDe = "Kraftstoffdruck", unit = "kPa", bytesRequired = 1, decoder = LiveDataDecoder.FUEL_PRESSURE),
        LiveDataPid(pid = "0B", nameEn = "Intake manifold pressure", nameDe = "Saugrohrdruck", unit = "kPa", bytesRequired = 1, decoder = LiveDataDecoder.PRESSURE_KPA),
        LiveDataPid(pid = "0C", nameEn = "Engine RPM", nameDe = "Motordrehzahl", unit = "rpm", bytesRequired = 2, decoder = LiveDataDecoder.RPM),
        LiveDataPid(pid = "0D", nameEn = "Vehicle speed", nameDe = "Fahrzeuggeschwindigkeit", unit = "km/h", bytesRequired = 1, decoder = LiveDataDecoder.SPEED),
        LiveDataPid(pid = "0E", nameEn = "Timing advance", nameDe = "Zündwinkel", unit = "°", bytesRequired = 1, decoder = LiveDataDecoder.TIMING_ADVANCE),
        LiveDataPid(pid = "0F", nameEn = "Intake air temperature", nameDe = "Ansauglufttemperatur", unit = "°C", bytesRequired = 1, decoder = LiveDataDecoder.TEMPERATURE_MINUS_40),
        LiveDataPid(pid = "10", nameEn = "MAF air flow", nameDe = "Luftmasse", unit = "g/s", bytesRequired = 2, decoder = LiveDataDecoder.MAF),
        LiveDataPid(pid = "11", nameEn = "Throttle position", nameDe = "Drosselklappenposition", unit = "%", bytesRequired = 1, decoder = LiveDataDecoder.PERCENT_A),
        LiveDataPid(pid = "13", nameEn = "O2 sensors present", nameDe = "Vorhandene O2-Sensoren", bytesRequired = 1, decoder = LiveDataDecoder.RAW),
        LiveDataPid(pid = "14", nameEn = "O2 B1S1 Voltage", nameDe = "O2 B1S1 Spannung", bytesRequired = 2, decoder = LiveDataDecoder.O2_VOLTAGE_TRIM),
        LiveDataPid(pid = "15", nameEn = "O2 B1S2 Voltage", nameDe = "O2 B1S2 Spannung", bytesRequired = 2, decoder = LiveDataDecoder.O2_VOLTAGE_TRIM),
        LiveDataPid(pid = "16", nameEn = "O2 B1S3 Voltage", nameDe = "O2 B1S3 Spannung", bytesRequired = 2, decoder = LiveDataDecoder.O2_VOLTAGE_TRIM),
        LiveDataPid(pid = "17", nameEn = "O2 B1S4 Voltage", nameDe = "O2 B1S4 Spannung", bytesRequired = 2, decoder = LiveDataDecoder.O2_VOLTAGE_TRIM),
        LiveDataPid(pid = "18", nameEn = "O2 B2S1 Voltage", nameDe = "O2 B2S1 Spannung", bytesRequired = 2, decoder = LiveDataDecoder.O2_VOLTAGE_TRIM),
        LiveDataPid(pid = "19", nameEn = "O2 B2S2 Voltage", nameDe = "O2 B2S2 Spannung", bytesRequired = 2, decoder = LiveDataDecoder.O2_VOLTAGE_TRIM),
        LiveDataPid(pid = "1C", nameEn = "OBD standard", nameDe = "OBD-Standard", bytesRequired = 1, decoder = LiveDataDecoder.OBD_STANDARD),
        LiveDataPid(pid = "1F", nameEn = "Run time since engine start", nameDe = "Laufzeit seit Motorstart", unit = "s", bytesRequired = 2, decoder = LiveDataDecoder.RUN_TIME_SECONDS),
        LiveDataPid(pid = "21", nameEn = "Distance with MIL on", nameDe = "Strecke mit MIL an", unit = "km", bytesRequired = 2, decoder = LiveDataDecoder.DISTANCE_KM),
        LiveDataPid(pid = "24", nameEn = "O2 S1 equivalence ratio", nameDe = "O2 S1 Lambda", bytesRequired = 4, decoder = LiveDataDecoder.COMMANDED_AFR),
        LiveDataPid(pid = "2C", nameEn = "Commanded EGR", nameDe = "AGR-Sollwert", unit = "%", bytesRequired = 1, decoder = LiveDataDecoder.COMMANDED_EGR),
        LiveDataPid(pid = "2E", nameEn = "Commanded evaporative purge", nameDe = "Tankentlüftung Sollwert", unit = "%", bytesRequired = 1, decoder = LiveDataDecoder.PERCENT_A),
        LiveDataPid(pid = "2F", nameEn = "Fuel tank level", nameDe = "Tankfüllstand", unit = "%", bytesRequired = 1, decoder = LiveDataDecoder.PERCENT_A),
        LiveDataPid(pid = "30", nameEn = "Warm-ups since codes cleared", nameDe = "Warmläufe seit Fehlerlöschen", bytesRequired = 1, decoder = LiveDataDecoder.RAW_DECIMAL),
        LiveDataPid(pid = "31", nameEn = "Distance since codes cleared", nameDe = "Strecke seit Fehlerlöschen", unit = "km", bytesRequired = 2, decoder = LiveDataDecoder.DISTANCE_KM),
        LiveDataPid(pid = "33", nameEn = "Barometric pressure", nameDe = "Umgebungsdruck", unit = "kPa", bytesRequired = 1, decoder = LiveDataDecoder.PRESSURE_KPA),
        LiveDataPid(pid = "3C", nameEn = "Catalyst temperature B1S1", nameDe = "Katalysatortemperatur B1S1", unit = "°C", bytesRequired = 2, decoder = LiveDataDecoder.CATALYST_TEMP),
        LiveDataPid(pid = "3D", nameEn = "Catalyst temperature B2S1", nameDe = "Katalysatortemperatur B2S1", unit = "°C", bytesRequired = 2, decoder = LiveDataDecoder.CATALYST_TEMP),
        LiveDataPid(pid = "42", nameEn = "Control module voltage", nameDe = "Steuergerätespannung", unit = "V", bytesRequired = 2, decoder = LiveDataDecoder.VOLTAGE_0142),
        LiveDataPid(pid = "43", nameEn = "Absolute load", nameDe = "Absolute Last", unit = "%", bytesRequired = 2, decoder = LiveDataDecoder.ABSOLUTE_LOAD),
        LiveDataPid(pid = "44", nameEn = "Commanded equivalence ratio", nameDe = "Soll-Lambda", bytesRequired = 2, decoder = LiveDataDecoder.EQUIVALENCE_RATIO_0144),
        LiveDataPid(pid = "45", nameEn = "Relative throttle position", nameDe = "Relative Drosselklappenposition", unit = "%", bytesRequired = 1, decoder = LiveDataDecoder.PERCENT_A),
        LiveDataPid(pid = "46", nameEn = "Ambient air temperature", nameDe = "Umgebungstemperatur", unit = "°C", bytesRequired = 1, decoder = LiveDataDecoder.TEMPERATURE_MINUS_40),
        LiveDataPid(pid = "47", nameEn = "Absolute throttle position B", nameDe = "Absolute Drosselklappenposition B", unit = "%", bytesRequired = 1, decoder = LiveDataDecoder.PERCENT_A),
        LiveDataPid(pid = "49", nameEn = "Accelerator pedal position D", nameDe = "Gaspedalposition D", unit = "%", bytesRequired = 1, decoder = LiveDataDecoder.PERCENT_A),
        LiveDataPid(pid = "4A", nameEn = "Accelerator pedal position E", nameDe = "Gaspedalposition E", unit = "%", bytesRequired = 1, decoder = LiveDataDecoder.PERCENT_A),
        LiveDataPid(pid = "4C", nameEn = "Commanded throttle actuator", nameDe = "Soll-Drosselklappensteller", unit = "%", bytesRequired = 1, decoder = LiveDataDecoder.PERCENT_A),
        LiveDataPid(pid = "4D", nameEn = "Time run with MIL on", nameDe = "Laufzeit mit MIL an", unit = "min", bytesRequired = 2, decoder = LiveDataDecoder.RUN_TIME_SECONDS),
        LiveDataPid(pid = "4E", nameEn = "Time since codes cleared", nameDe = "Zeit seit Fehlerlöschen", unit = "min", bytesRequired = 2, decoder = LiveDataDecoder.RUN_TIME_SECONDS),
        LiveDataPid(pid = "51", nameEn = "Fuel type", nameDe = "Kraftstoffart", bytesRequired = 1, decoder = LiveDataDecoder.FUEL_TYPE),
        LiveDataPid(pid = "52", nameEn = "Ethanol fuel", nameDe = "Ethanolanteil", unit = "%", bytesRequired = 1, decoder = LiveDataDecoder.ETHANOL_PERCENT),
        LiveDataPid(pid = "54", nameEn = "Evap system vapor pressure", nameDe = "Tankentlüftung Dampfdruck", unit = "Pa", bytesRequired = 2, decoder = LiveDataDecoder.EVAP_PRESSURE),
        LiveDataPid(pid = "5A", nameEn = "Relative accelerator pedal position", nameDe = "Relative Gaspedalposition", unit = "%", bytesRequired = 1, decoder = LiveDataDecoder.RELATIVE_ACCELERATOR),
        LiveDataPid(pid = "5C", nameEn = "Engine oil temperature", nameDe = "Motoröltemperatur", unit = "°C", bytesRequired = 1, decoder = LiveDataDecoder.OIL_TEMP),
    )
}
