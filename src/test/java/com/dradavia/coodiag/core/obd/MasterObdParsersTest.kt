/*
 * Checks the mode 09 helpers: splitting a reply into records, and reading each record as ASCII or
 * as hex.
 */
package com.dradavia.coodiag.core.obd

import org.junit.Assert.assertEquals
import org.junit.Test

class MasterObdParsersTest {
    @Test
    fun twoRecordMode09RepliesGiveOneValueARecord() {
        // 0x023 is 35 bytes: 49 04 02 followed by two 16-byte calibration IDs, whose zero padding
        // is not part of the value.
        val calibrationIds = "023\r0:490402333750\r1:31443231300000\r2:00000000000033\r3:37503144325835\r4:00000000000000\r5:00000000000000\r\r>"
        assertEquals(listOf("37P1D210", "37P1D2X5"), splitMode09Records(calibrationIds, "04", 16).map { parseMode09AsciiValue(it, "04") })
        // 0x00B is 11 bytes: 49 06 02 followed by two 4-byte CVNs.
        val cvns = "00B\r0:490602A1B2C3\r1:D1122334400000\r\r>"
        assertEquals(listOf("A1 B2 C3 D1", "12 23 34 40"), splitMode09Records(cvns, "06", 4).map { parseMode09HexValue(it, "06") })
    }

    @Test
    fun cvnKeepsTheZeroDigitOfItsFirstByte() {
        // Hex values keep a leading 0 digit and even a whole 00 byte.
        assertEquals("0B AD CA FE", parseMode09HexValue("49 06 01 0B AD CA FE\r\r>", "06"))
        assertEquals("00 AD CA FE", parseMode09HexValue("49 06 01 00 AD CA FE\r\r>", "06"))
    }
}
