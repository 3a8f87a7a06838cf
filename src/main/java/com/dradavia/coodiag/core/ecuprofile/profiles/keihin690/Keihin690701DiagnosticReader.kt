package com.dradavia.coodiag.core.ecuprofile.profiles.keihin690

import com.dradavia.coodiag.core.dtc.formatUdsDtc

/**
 * The Keihin 690/701 E5b UDS DTC records: three DTC bytes and a status byte, as answered to
 * 19 02 FF (Keihin690701Definitions.udsDtcReadRequests).
 */
object Keihin690701DiagnosticReader {

    data class UdsDtcEntry(
        val high: Int,
        val mid: Int,
        val low: Int,
        val status: Int
    )

    /**
     * One line per record, named from Keihin690701DtcDatabase (see formatUdsDtc).
     */
    @JvmStatic
    fun formatDtcEntry(entry: UdsDtcEntry): String =
        formatUdsDtc(entry.high, entry.mid, entry.low, entry.status, Keihin690701DtcDatabase.INSTANCE.familyDefinitions)
}
