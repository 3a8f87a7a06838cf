/*
 * Turns raw ECU response bytes for an M4c profile into readable strings. Identification data
 * arrives as whitespace-separated hex text and is parsed into byte values, then the DID picks hex,
 * a big-endian integer or a BCD date. Current data arrives as a byte array masked to 0–255, and
 * each PID picks a scaling helper that reads one or two leading big-endian bytes. The object holds
 * no state, so calls can come in any order. Short input makes most helpers fall back to one byte
 * or zero; the engine-hours matrix checks its length before reading.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m4c

import java.math.BigInteger
import java.util.Locale

object M4cValueDecoder {

    fun decodeIdentificationData(did: String, raw: String): String {
        // Tokens that are not valid hex are dropped silently, so "1A zz 03" yields two bytes; a
        // token such as "1FF" parses to 511 and is kept.
        val bytes = raw.trim().split(Regex("\\s+")).mapNotNull { it.toIntOrNull(16) }
        if (bytes.isEmpty()) return ""

        return when (did.uppercase(Locale.US)) {
            "F198" -> {
                // Big-endian accumulation of all bytes into one integer
                var value = BigInteger.ZERO
                // Each step shifts the earlier bytes up by 8 bits, so 01 02 gives 258; BigInteger
                // keeps long identifiers from overflowing.
                for (b in bytes) value = value.shiftLeft(8).or(BigInteger.valueOf(b.toLong()))
                "0x${compactHex(bytes)} (decimal $value)"
            }
            "F199" -> {
                // BCD-encoded date: YYYY MM DD
                if (bytes.size >= 4) {
                    // Only the first four bytes are used, so 20 24 03 15 decodes to 2024-03-15.
                    val year = bcd(bytes[0]) * 100 + bcd(bytes[1])
                    val month = bcd(bytes[2])
                    val day = bcd(bytes[3])
                    // A date outside these ranges falls back to plain hex of every byte; the day
                    // check does not depend on the month.
                    if (year in 2000 until 2200 && month in 1 until 13 && day in 1 until 32) {
                        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day)
                    }
                }
                compactHex(bytes)
            }
            "F201",
            "F202",
            "F203" -> compactHex(bytes)

            else -> compactHex(bytes)
        }
    }

    fun decodeCurrentData(pid: String, raw: ByteArray): String {
        if (raw.isEmpty()) return ""
        // Masking turns signed Kotlin bytes into 0–255, so 0xFF reads as 255 instead of -1.
        val bytes = raw.map { it.toInt() and 0xFF }

        // Example: PID 0103 with byte 0x5A (90) gives 50 °C, and PID 0106 with 0xC8 (200) gives
        // 12.50 V.
        return when (pid.uppercase(Locale.US)) {
            "0101" -> "${u16(bytes)} rpm"
            "0103" -> "${u8(bytes) - 40} °C"
            "0104" -> "${fmt(u16(bytes) / 64.0, 3)} mg/stroke"
            "0106" -> "${fmt(u8(bytes) / 16.0, 2)} V"
            "010A" -> throttleAngle(bytes)
            "0111" -> "${u8(bytes)}"
            "0114" -> voltage15Bit(bytes)
            "0116" -> onOff(bytes)
            "0120" -> decodeOperatingMinutes(u16(bytes).toLong())
            "0310" -> when (u8(bytes)) {
                0 -> "Lock"
                1 -> "Temporary Unlock"
                2 -> "Unlock"
                else -> "raw ${u8(bytes)}"
            }
            "0402", "0403", "0405",
            "040E" -> voltage10Bit(bytes)
            "0404",
            "0406" -> "${u16(bytes)} mbar"
            "0407" -> "${fmt((s16(bytes) * 5.0) / 1024.0, 3)} V"
            "0408" -> onOff(bytes)
            "0409" -> voltage15Bit(bytes)
            "040A" -> onOff(bytes)
            "040B",
            "040C" -> voltage15Bit(bytes)
            "040D" -> onOff(bytes)
            "0401" -> "${u8(bytes) - 40} °C"
            "0410" -> "${fmt((u8(bytes) * 390625.0) / 1_000_000.0, 1)} %"
            "0411" -> "${fmt((u16(bytes) * 61.0) / 10_000.0, 1)} %"
            "0412" -> voltage15Bit(bytes)
            "0502" -> decodeEngineHoursMatrix(raw)
            "0500",
            "0501",
            "0503",
            "0505",
            "0506" -> onOff(bytes)
            "0504" -> when (u8(bytes)) {
                0 -> "Riding Mode 1"
                1 -> "Riding Mode 2"
                2 -> "Riding Mode 3"
                0xFF -> "Invalid"
                else -> "raw ${u8(bytes)}"
            }
            "0515", "0516", "0517", "0518" -> throttleAngle(bytes)
            else -> rawHex(bytes)
        }
    }

    /**
     * For 125 the result is "2 h 5 min (125 min)".
     */
    fun decodeOperatingMinutes(totalMinutes: Long): String {
        val h = totalMinutes / 60
        val m = totalMinutes % 60
        return "$h h $m min ($totalMinutes min)"
    }

    private fun decodeEngineHoursMatrix(raw: ByteArray): String {
        // 6x6 matrix, then 6 RPM axis values, then 6 TPS axis values, all 16-bit big-endian
        val expectedSize = 6 * 6 * 2 + 6 * 2 + 6 * 2
        // The expected size is 96 bytes; shorter input is shown as hex instead, so u16Be never
        // reads past the end, and bytes after the 96th are ignored.
        if (raw.size < expectedSize) return "${raw.size} bytes engine-hours matrix (expected $expectedSize); ${raw.joinToString(" ") { formatHexByte(it) }}"

        // idx advances by 2 after every read, walking the matrix row by row from offset 0, then
        // the RPM axis from 72 and the TPS axis from 84.
        var idx = 0
        val hours = Array(6) { IntArray(6) }

        for (row in 0 until 6) {
            for (col in 0 until 6) {
                hours[row][col] = u16Be(raw, idx)
                idx += 2
            }
        }

        val rpmAxis = IntArray(6)
        for (i in 0 until 6) {
            rpmAxis[i] = u16Be(raw, idx)
            idx += 2
        }

        val tpsAxis = DoubleArray(6)
        for (i in 0 until 6) {
            // Same scale as throttleAngle: 0x2000 (8192) becomes 16.000°.
            tpsAxis[i] = u16Be(raw, idx).toDouble() / 512.0
            idx += 2
        }

        return buildString {
            append("RPM axis: ").append(rpmAxis.joinToString(", ") { toRpmText(it) }).append('\n')
            append("TPS axis: ").append(tpsAxis.joinToString(", ") { formatAngle(it) }).append('\n')
            append("Engine hours matrix [min]:\n")
            hours.forEachIndexed { rowIndex, row ->
                append("row ").append(rowIndex + 1).append(": ")
                    .append(row.joinToString(", ")).append('\n')
            }
            append("Total matrix minutes: ")
                .append(hours.sumOf { row -> row.sum() })
        }.trim()
    }

    private fun fmt(value: Double, decimals: Int): String =
        String.format(Locale.US, "%.${decimals}f", value)

    private fun u8(bytes: List<Int>, index: Int = 0): Int = bytes.getOrElse(index) { 0 }

    private fun u16(bytes: List<Int>, index: Int = 0): Int =
        if (bytes.size >= index + 2) ((bytes[index] shl 8) or bytes[index + 1]) else u8(bytes, index)

    private fun s16(bytes: List<Int>, index: Int = 0): Int {
        val value = u16(bytes, index)
        // Two's complement: 0xFFFF becomes -1, which PID 0407 turns into -0.005 V.
        return if ((value and 0x8000) != 0) value - 0x10000 else value
    }

    private fun toRpmText(value: Int) = "$value rpm"

    private fun u16Be(raw: ByteArray, start: Int): Int =
        ((raw[start].toInt() and 0xFF) shl 8) or (raw[start + 1].toInt() and 0xFF)

    /**
     * Each nibble is one decimal digit, so 0x24 gives 24.
     */
    private fun bcd(value: Int): Int = ((value shr 4) and 0x0F) * 10 + (value and 0x0F)

    private fun compactHex(bytes: List<Int>): String =
        bytes.joinToString("") { value -> toCompactHex(value) }

    private fun rawHex(bytes: List<Int>): String =
        bytes.joinToString(" ") { value -> formatHexInt(value) }

    /**
     * padStart keeps single-digit values two wide, so 10 becomes "0A".
     */
    private fun toCompactHex(value: Int): CharSequence =
        value.toString(16).padStart(2, '0').uppercase(Locale.US)

    private fun formatHexInt(value: Int): CharSequence =
        String.format(Locale.US, "%02X", value)

    private fun formatHexByte(value: Byte): CharSequence =
        String.format(Locale.US, "%02X", value.toInt() and 0xFF)

    private fun throttleAngle(bytes: List<Int>): String =
        "${fmt(u16(bytes) / 512.0, 3)} °"

    private fun formatAngle(value: Double): CharSequence =
        String.format(Locale.US, "%.3f°", value)

    /**
     * Only the first byte is examined; any value other than 0 or 1 is echoed as raw.
     */
    private fun onOff(bytes: List<Int>): String = when (u8(bytes)) {
        0 -> "Off"
        1 -> "On"
        else -> "raw ${u8(bytes)}"
    }

    /**
     * Full scale is 5 V over 1024 steps, so 0x0200 (512) gives 2.500 V.
     */
    private fun voltage10Bit(bytes: List<Int>): String =
        "${fmt((u16(bytes) * 5.0) / 1024.0, 3)} V"

    /**
     * Same 5 V range over 32768 steps, so 0x4000 (16384) gives 2.500 V.
     */
    private fun voltage15Bit(bytes: List<Int>): String =
        "${fmt((u16(bytes) * 5.0) / 32768.0, 3)} V"
}
