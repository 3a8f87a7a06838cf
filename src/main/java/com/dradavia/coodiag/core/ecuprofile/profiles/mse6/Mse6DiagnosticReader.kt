package com.dradavia.coodiag.core.ecuprofile.profiles.mse6

import com.dradavia.coodiag.core.dtc.formatUdsDtc

/**
 * The UAES MSE6.0 UDS DTC records: three DTC bytes and a status byte, as the ECU answers
 * ReadDTCInformation (19 02).
 */
object Mse6DiagnosticReader {

    data class UdsDtcEntry(
        val high: Int,
        val mid: Int,
        val low: Int,
        val status: Int
    )

    /**
     * One line per record, named from Mse6DtcDatabase (see formatUdsDtc).
     */
    @JvmStatic
    fun describe(entry: UdsDtcEntry): String =
        formatUdsDtc(entry.high, entry.mid, entry.low, entry.status, Mse6DtcDatabase.INSTANCE.familyDefinitions)
}
