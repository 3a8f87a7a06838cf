package com.dradavia.coodiag.core.ecuprofile.profiles.mse8

import com.dradavia.coodiag.core.dtc.formatUdsDtc

/**
 * The UAES MSE8.0 UDS DTC records: three DTC bytes and a status byte, as answered to
 * 19 02 FF (Mse8Definitions.udsDtcReadRequests).
 */
object Mse8DiagnosticReader {

    data class UdsDtcEntry(
        val high: Int,
        val mid: Int,
        val low: Int,
        val status: Int
    )

    /**
     * One line per record, named from Mse8DtcDatabase (see formatUdsDtc).
     */
    @JvmStatic
    fun mapUdsDtcEntry(entry: UdsDtcEntry): String =
        formatUdsDtc(entry.high, entry.mid, entry.low, entry.status, Mse8DtcDatabase.INSTANCE.familyDefinitions)
}
