package com.dradavia.coodiag.core.livedata

/**
 * How the data bytes of a mode 01 / 02 reply are turned into a value (SAE J1979 scaling; A, B are
 * the bytes after the PID echo). GenericLiveDataManager.decodeValue applies the formula.
 */
enum class LiveDataDecoder {
    /** PID 01: MIL, stored DTC count and readiness of the continuous monitors. */
    MONITOR_STATUS_0101,
    /** PID 03: fuel system 1 and 2 status. */
    FUEL_SYSTEM_STATUS_0103,
    /** A*100/255 %. */
    PERCENT_A,
    /** A-40 °C. */
    TEMPERATURE_MINUS_40,
    /** (A-128)*100/128 %. */
    FUEL_TRIM,
    /** A*3 kPa. */
    FUEL_PRESSURE,
    /** A kPa. */
    PRESSURE_KPA,
    /** (A*256+B)/4 rpm. */
    RPM,
    /** A km/h. */
    SPEED,
    /** A/2-64 ° before TDC. */
    TIMING_ADVANCE,
    /** (A*256+B)/100 g/s. */
    MAF,
    /** A/200 V and (B-128)*100/128 % short term trim; B = 0xFF means no trim. */
    O2_VOLTAGE_TRIM,
    /** PID 1C: the OBD standard the vehicle conforms to. */
    OBD_STANDARD,
    /** A*256+B s. */
    RUN_TIME_SECONDS,
    /** A*256+B km. */
    DISTANCE_KM,
    /** A*100/255 %. */
    COMMANDED_EGR,
    /** (A*256+B)-32767 Pa. */
    EVAP_PRESSURE,
    /** ((A*256+B)/10)-40 °C. */
    CATALYST_TEMP,
    /** (A*256+B)/1000 V. */
    VOLTAGE_0142,
    /** (A*256+B)*100/255 %. */
    ABSOLUTE_LOAD,
    /** (A*256+B)/32768 (lambda). */
    EQUIVALENCE_RATIO_0144,
    /** (A*256+B)*2/65536 (lambda). */
    COMMANDED_AFR,
    /** A*100/255 %. */
    RELATIVE_ACCELERATOR,
    /** PID 51: fuel type code. */
    FUEL_TYPE,
    /** A*100/255 %. */
    ETHANOL_PERCENT,
    /** A-40 °C. */
    OIL_TEMP,
    /** The data bytes as hex text. */
    RAW,
    /** A as a decimal number. */
    RAW_DECIMAL,
}
