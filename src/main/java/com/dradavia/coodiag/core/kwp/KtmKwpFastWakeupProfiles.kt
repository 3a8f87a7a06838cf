/*
 * Supplies fixed FastWakeUp K-Line access profiles for M4C ECUs as KwpFastWakeupProfile values.
 * The EXC-F 2024+ candidate is built by copying the SX-F 2023+ profile, so it inherits that
 * profile's tester, ECU and functional addresses and its identity services. It replaces only the
 * id and display name, and it appends one caution to the inherited notes.
 */
package com.dradavia.coodiag.core.kwp

/**
 * KTM FastWakeUp K-Line profiles for Vitesco M4C ECUs.
 */
object KtmKwpFastWakeupProfiles {
    /**
     * This is declared before excF2024PlusM4c because object properties initialize in order and
     * that copy reads this value, so reordering them would read it before it is set.
     */
    val sxF2023PlusM4c: KwpFastWakeupProfile = KwpFastWakeupProfile(
        profileId = "ktm_sx_f_2023_plus_m4c_fastwakeup_kline",
        displayName = "KTM SX-F 2023+ / Vitesco M4C FastWakeUp K-Line",
        testerSourceAddress = "F5",
        ecuTargetAddress = "D5",
        functionalTargetAddress = "33",
        positiveIdentityServices = listOf(
            "81 start communication / ping",
            "22 F1 10 ECU type definition",
            "22 F1 11 application flash filename",
            "22 F1 90 VIN / identification",
        ),
        negativeDoNotTreatAsEngineEcu = listOf(
            "Bluetooth module / CCU on CAN",
            "non-EMS CAN-only response",
        ),
        notes = listOf(
            "FastWakeUp describes the access path, not the ECU manufacturer.",
            "SX-F 4T 2023+ is treated as Vitesco M4C, not Keihin.",
            "If CAN/UDS does not answer as EMS, keep M4C candidate state and require K-Line-capable transport.",
        ),
    )

    /** Conservative EXC-F candidate: same access-path category, but model variant must prove itself on the bike. */
    val excF2024PlusM4c: KwpFastWakeupProfile = sxF2023PlusM4c.copy(
        profileId = "ktm_exc_f_2024_plus_m4c_fastwakeup_kline_candidate",
        displayName = "KTM/HQV EXC-F 2024+ / Vitesco M4C FastWakeUp K-Line candidate",
        notes = sxF2023PlusM4c.notes + listOf(
            "EXC-F M4C may use a different access path than SX-F; validate on the real motorcycle before enabling active functions.",
        ),
    )
}
