/*
 * Turns raw adapter reply text and local-identifier byte arrays into readable diagnostic text for
 * KWP and OBD services. Each reply decoder first calls extractHexBytes to get unsigned byte
 * values. It then checks for an empty reply and for a negative reply (0x7F first), finds the
 * positive service byte (request service + 0x40), slices off the payload and formats it through
 * the PID-, service- or identifier-specific helpers. Finished text goes through
 * ReportValueFormatter.cleanDisplayText. The byte-reading helpers u8/u16/s16/u32 read missing
 * bytes as zero or as a shorter value instead of throwing, so short replies still decode to a
 * number.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m3c

import com.dradavia.coodiag.core.report.ReportValueFormatter
import java.util.Locale

/**
 * Stateless: every function works only on its arguments, so calls need no order.
 */
object M3cValueDecoder {

    /**
     * Returns unsigned byte values (0..255) parsed from adapter text, with prompt, line breaks and
     * status words removed first.
     */
    fun extractHexBytes(raw: String): List<Int> {
        // Status words are removed before any hex scan because they contain hex letters: "NO DATA"
        // would otherwise give 0xDA and "STOPPED" 0xED. "SEARCHING..." is replaced before
        // "SEARCHING" so the dots do not remain behind.
        val cleaned = raw
            .uppercase(Locale.US)
            .replace("SEARCHING...", " ")
            .replace("SEARCHING", " ")
            .replace("NO DATA", " ")
            .replace("STOPPED", " ")
            .replace("OK", " ")
            .replace(">", " ")
            .replace("\r", " ")
            .replace("\n", " ")
            .trim()

        if (cleaned.isBlank()) return emptyList()

        // Multi-frame responses carry "n:" line markers; only the hex run directly after each marker is kept
        val hexText: String = if (cleaned.contains(':')) {
            cleaned
                .split(':')
                .drop(1)
                .joinToString("") { segment ->
                    segment.takeWhile { ch -> ch.isDigit() || ch in 'A'..'F' }
                }
        } else {
            // Without markers, only two adjacent hex characters form a byte; a lone hex character
            // between spaces is skipped. Example: "41 0C 1A F8" becomes "410C1AF8".
            Regex("[0-9A-F]{2}")
                .findAll(cleaned)
                .joinToString("") { it.value }
        }

        // A trailing odd character is dropped by the length check. Example: "410C1" gives [0x41,
        // 0x0C].
        return hexText
            .filter { ch -> ch.isDigit() || ch in 'A'..'F' }
            .chunked(2)
            .mapNotNull { token ->
                if (token.length == 2) token.toIntOrNull(16) else null
            }
    }

    /**
     * Decodes a KWP service 0x12 reply, whose positive service byte is 0x52. The layout is a
     * record number, a two-byte DTC, a status byte, then snapshot values at fault time. Each field
     * is printed only when the payload reaches it, and the raw payload is always listed last.
     */
    fun decodeKwp12Environmental(raw: String): String {
        val bytes = extractHexBytes(raw)

        if (bytes.isEmpty()) {
            return "not available / no response"
        }

        if (isNegative(bytes)) {
            return decodeNegative(bytes)
        }

        // The first 0x52 anywhere in the bytes is taken as the service byte.
        val index = bytes.indexOf(0x52)

        // With no service byte, the reply text is returned unchanged, uncleaned.
        if (index < 0) {
            return if (raw.isBlank()) "positive response" else raw
        }

        // If the reply ends at the service byte, recordNumber is null and the payload is empty.
        val rest = bytes.drop(index + 1)
        val recordNumber = rest.getOrNull(0)
        val payload = rest.drop(1)

        if (payload.isEmpty()) {
            return "KWP12 freeze/environmental record ${recordNumber?.toHex2() ?: ""} / no payload"
        }

        val lines = mutableListOf<String>()

        lines += "Record ${recordNumber?.toHex2() ?: "--"}"

        if (payload.size >= 3) {
            val dtc = decodeObdDtc(payload[0], payload[1])
            val status = payload[2]

            lines += "DTC $dtc / status 0x${status.toHex2()}"
        }

        if (payload.size >= 4) {
            // Example: 0x7D (125) gives 85 °C.
            val coolantFault = payload[3] - 40
            lines += "Coolant at fault $coolantFault °C"
        }

        if (payload.size >= 6) {
            // Big-endian, e.g. 0x0B 0xB8 gives 3000 rpm.
            val rpmFault = payload[4] * 256 + payload[5]
            lines += "RPM at fault $rpmFault rpm"
        }

        if (payload.size >= 7) {
            lines += "Vehicle speed at fault ${payload[6]} km/h"
        }

        if (payload.size >= 8) {
            lines += "MAP at fault ${payload[7]} kPa"
        }

        if (payload.size >= 9) {
            val intakeFault = payload[8] - 40
            lines += "Intake air at fault $intakeFault °C"
        }

        if (payload.size >= 10) {
            lines += "TPS at fault ${payload[9]} %"
        }

        // Anything past the tenth payload byte has no known meaning here and is shown as hex.
        if (payload.size > 10) {
            lines += "Remaining bytes ${payload.drop(10).joinToString(" ") { it.toHex2() }}"
        }

        lines += "Raw environmental payload ${payload.joinToString(" ") { it.toHex2() }}"

        return cleanDecodedText(
            lines.joinToString(separator = "\n")
        )
    }

    /**
     * Decodes KWP service 0x17 (reply 0x57) or 0x18 (reply 0x58) DTC replies. Both are parsed as
     * DTC triples: two DTC bytes and one status byte.
     */
    fun decodeKwpDtcStatus(raw: String): String {
        val bytes = extractHexBytes(raw)

        if (bytes.isEmpty()) {
            return "not available / no response"
        }

        if (isNegative(bytes)) {
            return decodeNegative(bytes)
        }

        // Whichever of 0x57 or 0x58 appears first decides the layout.
        val index = bytes.indexOfFirst { it == 0x57 || it == 0x58 }

        if (index < 0) {
            return if (raw.isBlank()) "positive response" else raw
        }

        val service = bytes[index]
        val rest = bytes.drop(index + 1)

        if (rest.isEmpty()) {
            return when (service) {
                0x57 -> "KWP 17 positive response"
                else -> "KWP 18 positive response"
            }
        }

        // Only the 0x58 reply carries a status mask; it stays null for 0x57.
        var statusMask: Int? = null
        var count: Int?
        var dtcPayload = rest

        // The count byte is only trusted when the payload is long enough for that many DTC triples
        when (service) {
            0x57 -> {
                count = rest.firstOrNull()

                // Example: count 2 needs at least 7 bytes (count + 2×3). If the count fails, the
                // whole rest, count byte included, is parsed as triples.
                if (count != null && rest.size >= count * 3 + 1) {
                    dtcPayload = rest.drop(1)
                } else {
                    count = null
                }
            }

            0x58 -> {
                statusMask = rest.firstOrNull()
                count = rest.getOrNull(1)

                // Example: mask, count 2 and two triples need 8 bytes. If the count fails, only
                // the mask byte is skipped, and parsing starts at the count byte.
                if (count != null && rest.size >= count * 3 + 2) {
                    dtcPayload = rest.drop(2)
                } else {
                    dtcPayload = rest.drop(1)
                    count = null
                }
            }

            else -> count = null
        }

        // A trailing pair without a status byte still yields a DTC line, and all-zero DTCs are
        // left out.
        val dtcLines = parseDtcTriples(dtcPayload)

        val title = when (service) {
            0x57 -> "KWP 17 DTC status"
            else -> "KWP 18 DTC by status"
        }

        val text = buildString {
            append(title)

            if (statusMask != null) {
                append("\nStatus mask: 0x${statusMask.toHex2()}")
            }

            if (count != null) {
                append("\nReported count: $count")
            }

            if (dtcLines.isEmpty()) {
                append("\nNo decodable DTC payload")
            } else {
                append("\n")
                append(
                    dtcLines.joinToString(separator = "\n")
                )
            }
        }

        return cleanDecodedText(text)
    }

    /**
     * Decodes an OBD Mode 06 reply (service byte 0x46). It gives either a supported-monitor
     * bitmask or one test result.
     */
    fun decodeMode06(raw: String): String {
        val bytes = extractHexBytes(raw)

        if (bytes.isEmpty()) {
            return "not available / no response"
        }

        if (isNegative(bytes)) {
            return decodeNegative(bytes)
        }

        val index = bytes.indexOf(0x46)

        if (index < 0) {
            return if (raw.isBlank()) "positive response" else raw
        }

        val rest = bytes.drop(index + 1)

        if (rest.isEmpty()) {
            return "Mode 06 positive response"
        }

        val tid = rest[0]

        // IDs 0x00, 0x20 and 0x40 with four mask bytes are treated as "supported" queries instead
        // of test results.
        if ((tid == 0x00 || tid == 0x20 || tid == 0x40) && rest.size >= 5) {
            val supported = decodeSupportedBitmask(
                baseTid = tid,
                bytes = rest.drop(1).take(4)
            )

            return cleanDecodedText(
                "Mode 06 supported monitor IDs from 0x${tid.toHex2()}: ${supported.ifEmpty { "none" }}"
            )
        }

        // Value and limit are big-endian 16-bit words at offsets 2 and 4. PASS means value <=
        // limit; e.g. 0x0064 (100) against 0x00C8 (200) passes.
        if (rest.size >= 6) {
            val testId = rest.getOrNull(1) ?: 0
            val value = interpretU16(rest, indexOffset = 2)
            val min = interpretU16(rest, indexOffset = 4)
            val status = if (value <= min) "PASS" else "FAIL"

            return cleanDecodedText(
                "Monitor ID: 0x${tid.toHex2()}\n" +
                    "Test ID: 0x${testId.toHex2()}\n" +
                    "Value: $value\n" +
                    "Limit: $min\n" +
                    "Status: $status"
            )
        }

        // Too short for a test result: the payload is only listed as hex.
        return cleanDecodedText(
            "Mode 06 monitor response\n" +
                "Data: ${rest.joinToString(" ") { it.toHex2() }}"
        )
    }

    /**
     * Decodes an OBD reply using the request's hex text. Its first two characters are the mode and
     * the next two the optional PID. Any step that cannot find a matching reply falls back to the
     * trimmed reply text.
     */
    fun decodeObdOrRaw(request: String, response: String): String {
        val bytes = extractHexBytes(response)

        // Checked on the text, not the bytes, so a reply made only of status words still returns
        // its text below.
        if (response.isBlank()) {
            return "not available / no response"
        }

        if (bytes.isEmpty()) {
            return response.trim()
        }

        if (isNegative(bytes)) {
            return decodeNegative(bytes)
        }

        // A request whose first two characters are not hex cannot be matched.
        val mode = request.take(2).toIntOrNull(16) ?: return response.trim()
        val responseService = mode + 0x40
        // Null for mode-only requests such as "03", so only the service byte is searched.
        val pid = request.drop(2).take(2).toIntOrNull(16)

        // With a PID the positive service byte must be directly followed by it
        val index = if (pid != null) {
            // Matching service and PID as an adjacent pair avoids a lone 0x41 in other data.
            // Example: request "010C" with reply "41 0C 1A F8" matches at 0, leaving payload 1A
            // F8.
            bytes
                .windowed(size = 2, step = 1, partialWindows = false)
                .indexOfFirst { pair -> pair[0] == responseService && pair[1] == pid }
        } else {
            bytes.indexOf(responseService)
        }

        if (index < 0) {
            return response.trim()
        }

        val payload = bytes.drop(if (pid != null) index + 2 else index + 1)
        val pidText = pid?.toHex2() ?: ""

        // Only these exact mode-only requests are read as DTC lists, in two-byte pairs; e.g. 43 01
        // 33 00 00 gives just P0133.
        val text = if (
            request.equals("03", ignoreCase = true) ||
            request.equals("07", ignoreCase = true) ||
            request.equals("0A", ignoreCase = true)
        ) {
            val dtcs = parseDtcPairs(payload)
            if (dtcs.isEmpty()) "No DTC returned" else dtcs.joinToString(separator = "\n")
        } else if (mode == 9 && pid != null) {
            decodeMode09Info(pid, payload)
        } else if (mode == 1 && pid != null) {
            decodeObdMode01(pid, payload)
        } else if (mode == 2 && pid != null) {
            decodeObdMode02(pid, payload)
        } else {
            "positive response / payload ${payload.joinToString(" ") { it.toHex2() }}"
        }

        // Empty decoder output is replaced by a generic line naming the PID.
        return cleanDecodedText(if (text.isBlank()) "positive response / PID $pidText" else text)
    }

    /**
     * Decodes a local identifier's bytes by its decodeType, and for some types by lid as well. An
     * empty array gives an empty string without cleaning.
     */
    fun decodeLocalIdentifier(
        identifier: M3cLocalIdentifier,
        rawBytes: ByteArray
    ): String {
        if (rawBytes.isEmpty()) return ""

        // Signed bytes become 0..255, so -1 reads as 255.
        val bytes = rawBytes.map { byte -> byte.toInt() and 0xFF }

        val text = when (identifier.decodeType) {
            M3cDecodeType.ASCII ->
                decodeAsciiOrHex(rawBytes)

            // These lids are enumerations with text labels; other U8 lids print the number.
            M3cDecodeType.U8 ->
                when (identifier.lid) {
                    0x35 -> decodeInjectionMode(bytes)
                    0x36 -> decodeIgnitionMode(bytes)
                    0x38 -> decodeEngineState(bytes)
                    0x65 -> decodeSelectedMode(bytes)
                    else -> bytes.u8(0).toString()
                }

            M3cDecodeType.U16_BE ->
                bytes.u16(0).toString()

            // Two or more bytes are read big-endian, a single byte as itself.
            M3cDecodeType.U16_OR_U8 ->
                if (bytes.size >= 2) {
                    bytes.u16(0).toString()
                } else {
                    bytes.u8(0).toString()
                }

            // Example: 0x1900 (6400) / 128 gives 50.0 km/h.
            M3cDecodeType.VEHICLE_SPEED_U16_DIV_128 ->
                "${bytes.u16(0).formatValue(value = 1.0 / 128.0, decimals = 1)} km/h"

            M3cDecodeType.U32_BE ->
                bytes.u32(0).toString()

            M3cDecodeType.S16_BE ->
                when (identifier.lid) {
                    0x45, 0x46 ->
                        decodeLambdaCorrection(bytes)

                    // 0x8000 marks an inactive value. Other values are signed: e.g. 0x4000 gives
                    // 25.000 %.
                    0x4D ->
                        if (bytes.u16(0) == 0x8000) {
                            "not active\ninvalid sentinel 0x8000"
                        } else {
                            "${bytes.s16(0).formatValue(value = 100.0 / 65536.0, decimals = 3)} %"
                        }

                    0x2A, 0x2B, 0x2C, 0x2D ->
                        decodeLambdaFactorOrOffset(bytes)

                    else ->
                        bytes.s16(0).toString()
                }

            M3cDecodeType.HEX ->
                when (identifier.lid) {
                    0x61 -> decodeVariantCoding(rawBytes, bytes)
                    else -> toHexString(rawBytes)
                }

            M3cDecodeType.TEMP_A_MINUS_40 ->
                "${bytes.u8(0) - 40} °C"

            // Both battery types use the same A/16 rule, with raw 0 shown as unavailable.
            M3cDecodeType.BATTERY_A_DIV_16 ->
                decodeCanVbr(bytes)

            M3cDecodeType.BATTERY_AUTO -> decodeCanVbr(bytes)

            M3cDecodeType.PRESSURE_AUTO -> decodePressure(identifier, bytes)

            M3cDecodeType.MAP_A_TIMES_10 ->
                "${bytes.u8(0) * 10} mbar"

            M3cDecodeType.MAF_A_TIMES_4 ->
                "${bytes.u8(0) * 4} mg/tdc"

            M3cDecodeType.MAF_AUTO ->
                decodeMaf(bytes)

            M3cDecodeType.TPS_PERCENT_A ->
                "${bytes.u8(0)} %"

            M3cDecodeType.TPS_AUTO -> decodeTps(identifier, bytes)

            // Example: 0x0BB8 (3000) / 4 gives 750 rpm.
            M3cDecodeType.RPM_RAW_DIV_4 -> {
                "${bytes.u16(0).formatValue(value = 1.0 / 4.0, decimals = 0)} rpm\n" +
                    "KWP21 candidate\n" +
                    "Compare with OBD RPM"
            }

            M3cDecodeType.TPS_ANGLE_RAW_DIV_512 ->
                "${bytes.u16(0).formatValue(value = 1.0 / 512.0, decimals = 2)} degTPS"

            // Example: A = 96 gives 96 × 15/32 − 30 = 15.0 °CA.
            M3cDecodeType.SPARK_A_TIMES_15_DIV_32_MINUS_30 ->
                "${bytes.u8(0).formatValue(value = 15.0 / 32.0, decimals = 1, add = -30.0)} °CA"

            // Example: 0x03E8 (1000) gives 4.000 ms.
            M3cDecodeType.INJECTION_RAW_TIMES_0_004 ->
                "${bytes.u16(0).formatValue(value = 0.004, decimals = 3)} ms"

            M3cDecodeType.VOLTAGE_RAW_TIMES_5_DIV_1024 -> decodeVoltage5Over1024(bytes)

            M3cDecodeType.VOLTAGE_AUTO -> {
                // A raw zero on these lids means an absent or unused sensor, not 0 V.
                if (identifier.lid == 0x63 && bytes.u16(0) == 0) {
                    "not fitted\nnot available on this variant\nraw 0000"
                } else if (identifier.lid in listOf(0x2E, 0x2F) && bytes.u16(0) == 0) {
                    "not active\nsensor not evaluated\nraw 0000"
                } else {
                    decodeVoltage5Over1024(bytes)
                }
            }

            M3cDecodeType.DISTANCE_RAW_TIMES_0_1 -> {
                // Only lid 0x48 is read as 32-bit; e.g. 0x000186A0 (100000) gives 10000.0 km.
                val raw = if (identifier.lid == 0x48) bytes.u32(0) else bytes.u16(0).toLong()
                "${raw.formatValue(value = 0.1, decimals = 1)} km"
            }

            M3cDecodeType.ENGINE_HOURS_MINUTES -> {
                // Example: 150 gives "2 h 30 min (150 min)".
                val totalMinutes = bytes.u16(0)
                val hours = totalMinutes / 60
                val minutes = totalMinutes % 60
                "$hours h $minutes min ($totalMinutes min)"
            }

            M3cDecodeType.BOOLEAN_A ->
                decodeBoolText(bytes.u8(0))

            M3cDecodeType.BOOLEAN_OR_U8 ->
                when (identifier.lid) {
                    // Any nonzero byte counts as MIL on.
                    0x32 -> if (bytes.u8(0) == 0x00) "MIL inactive / off" else "MIL active / on"
                    0x35 -> decodeInjectionMode(bytes)
                    0x36 -> decodeIgnitionMode(bytes)
                    0x38 -> decodeEngineState(bytes)
                    0x65 -> decodeSelectedMode(bytes)
                    else -> decodeBoolText(bytes.u8(0))
                }
        }

        return cleanDecodedText(text)
    }

    /**
     * Returns text only when every byte is NUL or printable ASCII (0x20..0x7E); one other byte
     * makes the whole value hex. Example: 41 42 00 gives "AB" after trimming NULs.
     */
    fun decodeAsciiOrHex(rawBytes: ByteArray): String {
        if (rawBytes.isEmpty()) return ""

        val printable = rawBytes.all { byte ->
            val value = byte.toInt() and 0xFF
            value == 0x00 || value in 0x20..0x7E
        }

        return if (printable) {
            String(rawBytes, Charsets.US_ASCII)
                .trim('\u0000', ' ', '\r', '\n')
        } else {
            toHexString(rawBytes)
        }
    }

    /**
     * Uppercase two-digit hex per byte, separated by spaces; an empty array gives "".
     */
    fun toHexString(rawBytes: ByteArray): String {
        return rawBytes.joinToString(separator = " ") { byte ->
            "%02X".format(Locale.US, byte.toInt() and 0xFF)
        }
    }

    /**
     * Most decoders end here, but several early returns (no response, negative reply, raw-text
     * fallbacks) bypass it.
     */
    private fun cleanDecodedText(text: String): String {
        return ReportValueFormatter.cleanDisplayText(text)
    }

    /**
     * Mode 09 info PIDs. For 0x02, 0x04 and 0x0A the first payload byte is skipped before the rest
     * is read as ASCII, falling back to hex.
     */
    private fun decodeMode09Info(pid: Int, data: List<Int>): String {
        return when (pid) {
            0x00 ->
                if (data.size >= 4) {
                    "Supported Mode 09 mask: ${data.take(4).joinToString(" ") { it.toHex2() }}"
                } else {
                    data.joinToString(" ") { it.toHex2() }
                }

            0x01, 0x03, 0x05 ->
                "Message count: ${data.firstOrNull() ?: 0}"

            0x02, 0x04, 0x0A -> {
                // Values above 0x7F wrap to negative bytes here, but decodeAsciiOrHex masks them
                // back to 0..255.
                val text = decodeAsciiOrHex(data.drop(1).map { it.toByte() }.toByteArray())
                if (text.isBlank()) data.joinToString(" ") { it.toHex2() } else text
            }

            0x06, 0x08, 0x0B ->
                data.drop(1).joinToString(" ") { it.toHex2() }

            else ->
                data.joinToString(" ") { it.toHex2() }
        }
    }

    private fun decodeObdMode02(pid: Int, data: List<Int>): String {
        // The first byte is the frame number; the PID data follows it.
        return decodeObdMode01(pid, data.drop(1))
    }

    /**
     * Only 0 and 1 have labels; other values show their number.
     */
    private fun decodeBoolText(value: Int): String =

        when (value) {

            0 -> "inactive / false"

            1 -> "active / true"

            else -> "raw $value"

        }

    /**
     * Codes above 3 show their number with "unknown", as in the other mode tables below.
     */
    private fun decodeIgnitionMode(bytes: List<Int>): String =

        when (bytes.u8(0)) {

            0x00 -> "0 / disabled or base"

            0x01 -> "1 / normal"

            0x02 -> "2 / correction active"

            0x03 -> "3 / cut/limitation candidate"

            else -> "${bytes.u8(0)} / unknown"

        }

    private fun decodeInjectionMode(bytes: List<Int>): String =

        when (bytes.u8(0)) {

            0x00 -> "0 / off"

            0x01 -> "1 / homogeneous"

            0x02 -> "2 / start or enrichment candidate"

            0x03 -> "3 / cut-off candidate"

            else -> "${bytes.u8(0)} / unknown"

        }

    private fun decodeEngineState(bytes: List<Int>): String =

        when (bytes.u8(0)) {

            0x00 -> "0 / stopped or not synchronized"

            0x01 -> "1 / key-on or initialization"

            0x02 -> "2 / running, synchronized"

            0x03 -> "3 / running"

            0x04 -> "4 / overrun / deceleration candidate"

            else -> "${bytes.u8(0)} / unknown"

        }

    private fun decodeSelectedMode(bytes: List<Int>): String =

        when (bytes.u8(0)) {

            0x00 -> "0 / standard map 0"

            0x01 -> "1 / mode 1"

            0x02 -> "2 / mode 2"

            0x03 -> "3 / mode 3"

            else -> "${bytes.u8(0)} / unknown"

        }

    /**
     * Signed count × 0.004 ms; e.g. 0xFF06 (−250) gives −1.000 ms. 0x8000 means inactive.
     */
    private fun decodeLambdaCorrection(bytes: List<Int>): String =

        if (bytes.u16(0) == 0x8000) {

            "not active\ninvalid sentinel 0x8000"

        } else {

            "${bytes.s16(0).formatValue(value = 0.004, decimals = 3)} ms"

        }

    /**
     * Signed share of 65536 as a percentage; e.g. 0xC000 (−16384) gives −25.000 %.
     */
    private fun decodeLambdaFactorOrOffset(bytes: List<Int>): String =

        if (bytes.u16(0) == 0x8000) {

            "not active\ninvalid sentinel 0x8000"

        } else {

            "${(bytes.s16(0) * 100.0 / 65536.0).formatValue(decimals = 3)} %"

        }

    /**
     * Two or more bytes are read as a 16-bit value / 64; e.g. 0x0640 (1600) gives 25.000 mg/tdc. A
     * single byte uses A × 4 instead.
     */
    private fun decodeMaf(bytes: List<Int>): String =

        if (bytes.size >= 2) {

            "${(bytes.u16(0) / 64.0).formatValue(decimals = 3)} mg/tdc"

        } else {

            "${bytes.u8(0) * 4} mg/tdc"

        }

    /**
     * Lids 0x17 and 0x1A have fixed widths. For others, 16-bit is used only when the first of two
     * bytes is nonzero (value > 255).
     */
    private fun decodePressure(identifier: M3cLocalIdentifier, bytes: List<Int>): String =

        when (identifier.lid) {

            0x17 -> "${bytes.u16(0)} mbar"

            0x1A -> "${bytes.u8(0)} kPa"

            else ->
                if (bytes.size >= 2 && bytes.u16(0) > 255) {
                    bytes.u16(0).toString()
                } else {
                    bytes.u8(0).toString()
                }

        }

    /**
     * Outside lid 0x1F, a 16-bit value over 255 is taken as an angle, e.g. 0x2000 (8192) / 512
     * gives 16.00 degTPS. Otherwise the first byte is a percentage.
     */
    private fun decodeTps(identifier: M3cLocalIdentifier, bytes: List<Int>): String {

        if (identifier.lid == 0x1F) {

            return "${bytes.u8(0)} %"

        }

        if (bytes.size >= 2 && bytes.u16(0) > 255) {

            return "${(bytes.u16(0) / 512.0).formatValue(decimals = 2)} degTPS"

        }

        return "${bytes.u8(0)} %"

    }

    /**
     * Shows hex, then the big-endian value (32-bit with four or more bytes, else 16-bit). Example:
     * 01 02 gives "01 02 / raw 258".
     */
    private fun decodeVariantCoding(rawBytes: ByteArray, bytes: List<Int>): String {

        val hex = toHexString(rawBytes)

        val raw = if (bytes.size >= 4) bytes.u32(0) else bytes.u16(0).toLong()

        return buildString {
            append(hex)
            append(" / raw ")
            append(raw)

            if (bytes.size >= 4) {
                append(" / bytes: ")
                append(bytes.joinToString(" ") { "%02X".format(Locale.US, it) })
            }
        }

    }

    /**
     * Example: 0x0200 (512) gives 2.500 V.
     */
    private fun decodeVoltage5Over1024(bytes: List<Int>): String =

        "${bytes.u16(0).formatValue(value = 5.0 / 1024.0, decimals = 3)} V"

}

/**
 * The top two bits of the first byte choose the letter (P, C, B, U). The next two bits give the
 * first digit, and the remaining three nibbles are hex. Example: C1 23 gives U0123.
 */
private fun decodeObdDtc(a: Int, b: Int): String {
    val firstNibble = (a and 0xC0) ushr 6
    val prefix = when (firstNibble) {
        0 -> 'P'
        1 -> 'C'
        2 -> 'B'
        else -> 'U'
    }

    return buildString {
        append(prefix)
        append((a and 0x30) shr 4)
        append("%X".format(Locale.US, a and 0x0F))
        append("%X".format(Locale.US, (b and 0xF0) shr 4))
        append("%X".format(Locale.US, b and 0x0F))
    }
}

/**
 * Raw 0 is reported as unavailable; otherwise A / 16, e.g. 0xE0 (224) gives 14.00 V.
 */
private fun decodeCanVbr(bytes: List<Int>): String {

    if (bytes.u8(0) == 0x00) {

        return "not available\nunsupported by this variant\nraw 00"

    }

    val volts = bytes.u8(0) / 16.0

    return "${volts.formatValue(decimals = 2)} V"

}

/**
 * Standard Mode 01 PID formulas. Missing bytes read as 0, and u16() falls back to one byte.
 * Example: PID 0x05 with 0x7B gives 83 °C.
 */
private fun decodeObdMode01(pid: Int, data: List<Int>): String {
    return when (pid) {
        0x00, 0x20, 0x40 ->
            "Supported PID mask: ${data.take(4).joinToString(" ") { it.toHex2() }}"

        0x01 ->
            "Monitor status\nRaw bytes: ${data.joinToString(" ") { it.toHex2() }}"

        0x03 ->
            "Fuel system status\nRaw bytes: ${data.joinToString(" ") { it.toHex2() }}"

        0x04 ->
            "${(data.u8(0) * 100.0 / 255.0).formatValue(decimals = 1)} %"

        0x05 ->
            "${data.u8(0) - 40} °C"

        // Fuel trims: 0x80 (128) gives 0.0 %, below it negative.
        0x06, 0x07, 0x08, 0x09 ->
            "${(data.u8(0) / 1.28 - 100.0).formatValue(decimals = 1)} %"

        0x0B ->
            "${data.u8(0)} kPa"

        0x0C ->
            "${(data.u16() / 4.0).formatValue(decimals = 0)} rpm"

        0x0D ->
            "${data.u8(0)} km/h"

        // Timing advance: A/2 − 64, e.g. 0x80 gives 0.0 °.
        0x0E ->
            "${(data.u8(0) / 2.0 - 64.0).formatValue(decimals = 1)} °"

        0x0F ->
            "${data.u8(0) - 40} °C"

        0x10 ->
            "${(data.u16() / 100.0).formatValue(decimals = 2)} g/s"

        0x11 ->
            "${(data.u8(0) * 100.0 / 255.0).formatValue(decimals = 1)} %"

        // Sensor voltage A/200 with its short-term trim from the second byte; a single byte is
        // only listed as hex.
        0x14, 0x18 ->
            if (data.size >= 2) {
                val volts = (data.u8(0) / 200.0).formatValue(decimals = 2)
                val stft = (data.u8(1) / 1.28 - 100.0).formatValue(decimals = 1)
                "$volts V / $stft %"
            } else {
                data.joinToString(" ") { it.toHex2() }
            }

        0x1C ->
            "OBD standard\nRaw value: 0x${data.u8(0).toHex2()}"

        0x1F ->
            "${data.u16()} s"

        0x21 ->
            "${data.u16()} km"

        0x2E ->
            "${(data.u8(0) * 100.0 / 255.0).formatValue(decimals = 1)} %"

        0x33 ->
            "${data.u8(0)} kPa"

        0x42 ->
            "${(data.u16() / 1000.0).formatValue(decimals = 2)} V"

        0x43 ->
            "${(data.u16() * 100.0 / 255.0).formatValue(decimals = 1)} %"

        // 0x8000 (32768) gives 1.000 lambda.
        0x44 ->
            "${(data.u16() / 32768.0).formatValue(decimals = 3)} lambda"

        0x45 ->
            "${(data.u8(0) * 100.0 / 255.0).formatValue(decimals = 1)} %"

        0x46 ->
            "${data.u8(0) - 40} °C"

        0x49, 0x4A, 0x4C ->
            "${(data.u8(0) * 100.0 / 255.0).formatValue(decimals = 1)} %"

        0x4D ->
            "${data.u16()} s/min\nRaw counter"

        0x51 ->
            "Fuel type raw 0x${data.u8(0).toHex2()}"

        0x5C ->
            "${data.u8(0) - 40} °C"

        0x5E ->
            "${(data.u16() * 0.05).formatValue(decimals = 2)} L/h"

        else ->
            data.joinToString(" ") { it.toHex2() }
    }
}

/**
 * Example: 7F 21 31 gives service 21 with NRC 31 (requestOutOfRange). Without both bytes after
 * 0x7F only the bare label is returned.
 */
private fun decodeNegative(bytes: List<Int>): String {
    val index = bytes.indexOf(0x7F)

    if (index >= 0 && index + 2 < bytes.size) {
        val service = bytes[index + 1]
        val nrc = bytes[index + 2]

        return "negative response\nService: ${service.toHex2()}\nNRC: ${nrc.toHex2()} (${nrcText(nrc)})"
    }

    return "negative response"
}

/**
 * A reply counts when it starts with 0x7F and holds the service and NRC bytes; a 0x7F among the
 * data of a positive reply does not.
 */
private fun isNegative(bytes: List<Int>): Boolean {
    return bytes.size >= 3 && bytes[0] == 0x7F
}

/**
 * NRC codes outside this table are labelled "unknown".
 */
private fun nrcText(value: Int): String {
    return when (value) {
        0x10 -> "generalReject"
        0x11 -> "serviceNotSupported"
        0x12 -> "subFunctionNotSupported"
        0x21 -> "busyRepeatRequest"
        0x22 -> "conditionsNotCorrect"
        0x24 -> "requestSequenceError"
        0x31 -> "requestOutOfRange"
        0x33 -> "securityAccessDenied"
        0x78 -> "responsePending"
        else -> "unknown"
    }
}

/**
 * Example: base 0x00 with mask 80 00 00 01 lists 0x01 and 0x20. Fewer than four bytes give an
 * empty string.
 */
private fun decodeSupportedBitmask(baseTid: Int, bytes: List<Int>): String {
    if (bytes.size < 4) {
        return ""
    }

    val supported = mutableListOf<String>()

    // Bit 7 of the first byte stands for baseTid + 1
    for (bit in 0 until 32) {
        val byteIndex = bit / 8
        val bitIndex = 7 - bit % 8

        if ((bytes[byteIndex] and (1 shl bitIndex)) != 0) {
            val id = baseTid + bit + 1

            if (id <= 255) {
                supported += "0x${id.toHex2()}"
            }
        }
    }

    return supported.joinToString(", ")
}

/**
 * Reads consecutive two-byte DTCs, ignores an odd trailing byte and drops all-zero (P0000)
 * entries.
 */
private fun parseDtcPairs(bytes: List<Int>): List<String> {
    val dtcs = mutableListOf<String>()
    var index = 0

    while (index + 1 < bytes.size) {
        val dtc = decodeObdDtc(bytes[index], bytes[index + 1])

        if (dtc != "P0000") {
            dtcs += dtc
        }

        index += 2
    }

    return dtcs
}

/**
 * A P0000 entry is dropped but still consumes its three bytes, so later triples stay aligned.
 */
private fun parseDtcTriples(bytes: List<Int>): List<String> {
    if (bytes.size < 2) {
        return emptyList()
    }

    val dtcs = mutableListOf<String>()
    var index = 0

    while (index + 1 < bytes.size) {
        val status = bytes.getOrNull(index + 2)
        val dtc = decodeObdDtc(bytes[index], bytes[index + 1])
        val line = if (status != null) {
            "$dtc - status 0x${status.toHex2()}${prependIfNotBlank(kwpDtcStatusHint(status), " / ")}"
        } else {
            dtc
        }

        if (dtc != "P0000") {
            dtcs += line
        }

        // Only the last entry can lack a status, so it advances by 2 and ends the loop.
        index += if (status != null) 3 else 2
    }

    return dtcs
}

/**
 * The highest set bit of 0x80..0x10 decides the label; e.g. 0xC0 gives the 0x80 label. Only lower
 * bits set gives "", and no suffix is added.
 */
private fun kwpDtcStatusHint(status: Int): String {
    if (status == 0) {
        return "inactive"
    }

    if ((status and 0x80) != 0) {
        return "stored / confirmed candidate"
    }

    if ((status and 0x40) != 0) {
        return "present / current candidate"
    }

    if ((status and 0x20) != 0) {
        return "pending candidate"
    }

    if ((status and 0x10) != 0) {
        return "test failed candidate"
    }

    return ""
}

private fun prependIfNotBlank(text: String, prefix: String): String {
    if (text.isBlank()) {
        return ""
    }

    return prefix + text
}

/**
 * Big-endian word at the offset. With one byte left, that byte is returned unshifted; with none,
 * 0.
 */
private fun interpretU16(
    bytes: List<Int>,
    indexOffset: Int
): Int {
    if (indexOffset + 1 < bytes.size) {
        return (bytes[indexOffset] shl 8) or bytes[indexOffset + 1]
    }

    return bytes.getOrNull(indexOffset) ?: 0
}

/**
 * A missing byte reads as 0, which the decoders rely on for short replies.
 */
private fun List<Int>.u8(offset: Int): Int {
    return this.getOrNull(offset) ?: 0
}

/**
 * With only one byte, its unshifted value is returned; e.g. [0x12] gives 0x12, not 0x1200.
 */
private fun List<Int>.u16(offset: Int = 0): Int {
    return if (this.size >= offset + 2) {
        (this[offset] shl 8) or this[offset + 1]
    } else {
        u8(offset)
    }
}

private fun List<Int>.s16(offset: Int = 0): Int {
    // Reinterprets the 16 bits as signed; e.g. 0xFFFE gives −2.
    return u16(offset).toShort().toInt()
}

/**
 * Long keeps values with the top bit set positive; e.g. FF FF FF FF gives 4294967295. Fewer than
 * four bytes fall back to u16.
 */
private fun List<Int>.u32(offset: Int = 0): Long {
    return if (this.size >= offset + 4) {
        (
            (this[offset].toLong() shl 24) or
                (this[offset + 1].toLong() shl 16) or
                (this[offset + 2].toLong() shl 8) or
                this[offset + 3].toLong()
            )
    } else {
        u16(offset).toLong()
    }
}

private fun Int.formatValue(
    value: Double,
    decimals: Int,
    add: Double = 0.0
): String {
    // Scales by value, then adds the offset before rounding.
    return ((this * value) + add).formatValue(decimals)
}

private fun Long.formatValue(
    value: Double,
    decimals: Int
): String {
    return (this.toDouble() * value).formatValue(decimals)
}

private fun Double.formatValue(
    decimals: Int
): String {
    // Locale.US keeps a dot as the decimal separator whatever the device locale is.
    return String.format(Locale.US, "%.${decimals}f", this)
}

private fun Int.toHex2(): String {
    // Only the low byte is printed, so 0x1AB gives "AB" and −1 gives "FF".
    return "%02X".format(Locale.US, this and 0xFF)
}
