/*
 * Turns raw OBD adapter text into mode 09 values, byte lists and report text. Most parsers first
 * strip status words, prompts, spaces and single-digit frame prefixes such as "0:". They then join
 * the remaining lines into one hex string, find the positive response header (for example "4902")
 * and read what follows it. The ASCII, hex, count and record-splitting parsers build on
 * extractMode09Payload or extractObdBytes. The in-use performance tracking parser scans byte pairs
 * itself and names each 16-bit counter by its position in a fixed definition list.
 */
package com.dradavia.coodiag.core.obd

import java.util.Locale

/**
 * Order matters: the counter at position n of a PID 08 reply takes the definition at index n. The
 * list has 20 entries, and any further counters get generic "counter_N" names.
 */
private val mode09Pid08SparkIgnitionDefinitions = listOf(
    Mode09Pid08CounterDefinition(
        key = "obd_monitoring_conditions",
        nameEn = "OBD monitoring conditions encountered",
        nameDe = "OBD Überwachungsbedingungen erkannt"
    ),
    Mode09Pid08CounterDefinition(
        key = "ignition_counter",
        nameEn = "Ignition counter",
        nameDe = "Zündungszähler"
    ),
    Mode09Pid08CounterDefinition(
        key = "catalyst_b1_completion",
        nameEn = "Catalyst monitor completion count Bank 1",
        nameDe = "Katalysator-Monitor Abschlusszähler Bank 1"
    ),
    Mode09Pid08CounterDefinition(
        key = "catalyst_b1_conditions",
        nameEn = "Catalyst monitor conditions encountered Bank 1",
        nameDe = "Katalysator-Monitor Bedingungen Bank 1"
    ),
    Mode09Pid08CounterDefinition(
        key = "catalyst_b2_completion",
        nameEn = "Catalyst monitor completion count Bank 2",
        nameDe = "Katalysator-Monitor Abschlusszähler Bank 2"
    ),
    Mode09Pid08CounterDefinition(
        key = "catalyst_b2_conditions",
        nameEn = "Catalyst monitor conditions encountered Bank 2",
        nameDe = "Katalysator-Monitor Bedingungen Bank 2"
    ),
    Mode09Pid08CounterDefinition(
        key = "oxygen_sensor_b1_completion",
        nameEn = "Oxygen sensor monitor completion count Bank 1",
        nameDe = "O2-Sensor-Monitor Abschlusszähler Bank 1"
    ),
    Mode09Pid08CounterDefinition(
        key = "oxygen_sensor_b1_conditions",
        nameEn = "Oxygen sensor monitor conditions encountered Bank 1",
        nameDe = "O2-Sensor-Monitor Bedingungen Bank 1"
    ),
    Mode09Pid08CounterDefinition(
        key = "oxygen_sensor_b2_completion",
        nameEn = "Oxygen sensor monitor completion count Bank 2",
        nameDe = "O2-Sensor-Monitor Abschlusszähler Bank 2"
    ),
    Mode09Pid08CounterDefinition(
        key = "oxygen_sensor_b2_conditions",
        nameEn = "Oxygen sensor monitor conditions encountered Bank 2",
        nameDe = "O2-Sensor-Monitor Bedingungen Bank 2"
    ),
    Mode09Pid08CounterDefinition(
        key = "egr_vvt_completion",
        nameEn = "EGR/VVT monitor completion count",
        nameDe = "EGR/VVT-Monitor Abschlusszähler"
    ),
    Mode09Pid08CounterDefinition(
        key = "egr_vvt_conditions",
        nameEn = "EGR/VVT monitor conditions encountered",
        nameDe = "EGR/VVT-Monitor Bedingungen"
    ),
    Mode09Pid08CounterDefinition(
        key = "secondary_air_completion",
        nameEn = "Secondary air monitor completion count",
        nameDe = "Sekundärluft-Monitor Abschlusszähler"
    ),
    Mode09Pid08CounterDefinition(
        key = "secondary_air_conditions",
        nameEn = "Secondary air monitor conditions encountered",
        nameDe = "Sekundärluft-Monitor Bedingungen"
    ),
    Mode09Pid08CounterDefinition(
        key = "evap_completion",
        nameEn = "EVAP monitor completion count",
        nameDe = "EVAP-Monitor Abschlusszähler"
    ),
    Mode09Pid08CounterDefinition(
        key = "evap_conditions",
        nameEn = "EVAP monitor conditions encountered",
        nameDe = "EVAP-Monitor Bedingungen"
    ),
    Mode09Pid08CounterDefinition(
        key = "secondary_o2_b1_completion",
        nameEn = "Secondary oxygen sensor monitor completion count Bank 1",
        nameDe = "Sekundärer O2-Sensor-Monitor Abschlusszähler Bank 1"
    ),
    Mode09Pid08CounterDefinition(
        key = "secondary_o2_b1_conditions",
        nameEn = "Secondary oxygen sensor monitor conditions encountered Bank 1",
        nameDe = "Sekundärer O2-Sensor-Monitor Bedingungen Bank 1"
    ),
    Mode09Pid08CounterDefinition(
        key = "secondary_o2_b2_completion",
        nameEn = "Secondary oxygen sensor monitor completion count Bank 2",
        nameDe = "Sekundärer O2-Sensor-Monitor Abschlusszähler Bank 2"
    ),
    Mode09Pid08CounterDefinition(
        key = "secondary_o2_b2_conditions",
        nameEn = "Secondary oxygen sensor monitor conditions encountered Bank 2",
        nameDe = "Sekundärer O2-Sensor-Monitor Bedingungen Bank 2"
    )
)


/**
 * Returns the hex digits that follow the first match of the header, with no spacing. It returns ""
 * when nothing survives cleaning or the header is absent.
 */
private fun extractMode09Payload(
    raw: String,
    positiveResponseHeader: String
): String {
    // "NO DATA" becomes "NODATA" so the line still contains that marker after spaces are removed,
    // and the filter then drops the whole line. Lines starting with "AT" are also dropped, such as
    // an echoed adapter command.
    val cleanedRaw = raw
        .replace("SEARCHING...", "", ignoreCase = true)
        .replace("SEARCHING", "", ignoreCase = true)
        .replace("NO DATA", "NODATA", ignoreCase = true)
        .replace("UNABLE TO CONNECT", "", ignoreCase = true)
        .replace("STOPPED", "", ignoreCase = true)
        .replace(">", "")
        .uppercase(Locale.US)
        .split('\r', '\n')
        .map { it.trim().replace(" ", "") }
        .map { removeObdFramePrefix(it) }
        .filter { line ->
            line.isNotBlank() &&
                !line.contains("NODATA") &&
                !line.startsWith("AT")
        }
    if (cleanedRaw.isEmpty()) {
        return ""
    }
    // Characters that are not hex, such as a colon left inside a line, are discarded, so all
    // frames join in order into one continuous hex string.
    val allHex = cleanedRaw.joinToString("")
        .filter { char -> char.isDigit() || char.uppercaseChar() in 'A'..'F' }
        .uppercase(Locale.US)
    val expectedHeader = positiveResponseHeader
        .replace(" ", "")
        .uppercase(Locale.US)
    // Only the first occurrence of the header is used; any later repeat is read as data.
    val headerIndex = allHex.indexOf(expectedHeader)
    if (headerIndex == -1) {
        return ""
    }
    return allHex.substring(headerIndex + expectedHeader.length)
}
/**
 * Returns the bytes after the header as values 0..255. Example: raw "49 02 01 31 32" with header
 * "4902" gives afterHeader "013132" and the list [1, 49, 50].
 */
fun extractObdBytes(
    raw: String,
    header: String,
    expectedByteCount: Int? = null
): List<Int> {
    val expectedHeader = header
        .replace(" ", "")
        .uppercase(Locale.US)
    val cleanedRaw = raw
        .replace("SEARCHING...", "", ignoreCase = true)
        .replace("SEARCHING", "", ignoreCase = true)
        .replace("NO DATA", "NODATA", ignoreCase = true)
        .replace("UNABLE TO CONNECT", "", ignoreCase = true)
        .replace("STOPPED", "", ignoreCase = true)
        .replace(">", "")
        .uppercase(Locale.US)
        .split('\r', '\n')
        .map { it.trim().replace(" ", "") }
        .map { removeObdFramePrefix(it) }
        .filter { line ->
            line.isNotBlank() &&
                !line.contains("NODATA") &&
                !line.startsWith("AT")
        }
    if (cleanedRaw.isEmpty()) {
        return emptyList()
    }
    val allHex = cleanedRaw.joinToString("")
        .filter { char -> char.isDigit() || char.uppercaseChar() in 'A'..'F' }
        .uppercase(Locale.US)
    val headerIndex = allHex.indexOf(expectedHeader)
    if (headerIndex == -1) {
        return emptyList()
    }
    val afterHeader = allHex.substring(headerIndex + expectedHeader.length)
    // A remainder shorter than one full byte yields an empty list.
    if (afterHeader.length < 2) {
        return emptyList()
    }
    // An odd-length remainder loses its first hex digit, not its last, so pairs align to the end:
    // "ABC" becomes "BC", giving [188].
    val dataOnly = if (afterHeader.length % 2 != 0) {
        afterHeader.drop(1)
    } else {
        afterHeader
    }
    val result = mutableListOf<Int>()
    var index = 0
    while (index + 2 <= dataOnly.length) {
        // A null expectedByteCount reads every complete pair; otherwise reading stops once that
        // many bytes are collected.
        if (expectedByteCount != null && result.size >= expectedByteCount) {
            break
        }
        // Reading stops at the first pair that fails to parse, keeping the bytes read so far.
        val value = dataOnly
            .substring(index, index + 2)
            .toIntOrNull(16)
            ?: break
        result.add(value)
        index += 2
    }
    return result
}


/**
 * Keeps the adapter's wording, including status words. It only normalises line endings, trims
 * lines, drops blank ones and shortens the battery voltage label.
 */
fun formatRawObdDataForReport(raw: String): String {
    return raw
        .replace("\r\n", "\n")
        .replace("\r", "\n")
        .lines()
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .joinToString(separator = "\n")
        .replace("Battery Voltage:", "BatV:")
}

/**
 * Decodes hex pairs into characters and skips bytes outside 0x20..0x7E, so zero padding vanishes.
 * A trailing single digit is ignored, and the result is trimmed of outer spaces.
 */
private fun hexToPrintableAscii(hex: String): String {
    val result = StringBuilder()
    var index = 0
    while (index + 2 <= hex.length) {
        val byte = hex.substring(index, index + 2).toIntOrNull(16)
        if (byte != null && byte in 0x20..0x7E) {
            result.append(byte.toChar())
        }
        index += 2
    }
    return result
        .toString()
        .replace("\u0000", "")
        .trim()
}

/**
 * Accepts uppercase hex letters only; removeObdFramePrefix sees lines after they are uppercased.
 */
private fun isDigitOrHexLetterForObd(char: Char): Boolean {
    return char in '0'..'9' || char in 'A'..'F'
}


/**
 * Needs at least two characters and at least two letters or digits. All characters must be
 * printable ASCII, and at least 75% must be letters, digits or one of - _ / . or space. Example:
 * "AB!?" has 2 readable characters out of 4, which is 0.5, so it fails.
 */
fun isReadableMode09AsciiValue(value: String): Boolean {
    val clean = value.trim()
    if (clean.length < 2) {
        return false
    }
    val printableCount = clean.count { char ->
        char.code in 0x20..0x7E
    }
    if (printableCount < clean.length) {
        return false
    }
    val readableCharacterCount = clean.count { char ->
        char.isLetterOrDigit() ||
            char == '-' ||
            char == '_' ||
            char == '/' ||
            char == '.' ||
            char == ' '
    }
    val letterOrDigitCount = clean.count { char ->
        char.isLetterOrDigit()
    }
    if (letterOrDigitCount < 2) {
        return false
    }
    // For an 8-character value, at least 6 must be readable.
    return readableCharacterCount.toDouble() >= clean.length * 0.75
}

/**
 * The header comes from "49" plus the first two characters of the normalised pid, so "02" gives
 * "4902". The result is "" when that header is not found.
 */
fun parseMode09AsciiValue(
    raw: String,
    pid: String
): String {
    val normalizedPid = pid
        .replace(" ", "")
        .uppercase(Locale.US)
    val header = "49" + normalizedPid.take(2)
    val payload = extractMode09Payload(
        raw = raw,
        positiveResponseHeader = header
    )
    if (payload.isBlank()) {
        return ""
    }
    // Example: payload "00013132" loses "01", then "00", leaving "3132", which decodes to "12".
    val withoutRecordPrefix = removeMode09RecordBytes(payload)
    return hexToPrintableAscii(withoutRecordPrefix)
}

fun parseMode09HexValue(
    raw: String,
    pid: String
): String {
    val normalizedPid = pid
        .replace(" ", "")
        .uppercase(Locale.US)
    val header = "49" + normalizedPid.take(2)
    val payload = extractMode09Payload(
        raw = raw,
        positiveResponseHeader = header
    )
    if (payload.isBlank()) {
        return ""
    }
    // Unlike the ASCII path, only a count byte of 1..15 is removed, and a following "00" byte
    // stays in the output.
    val withoutRecordPrefix = if (payload.take(2).toIntOrNull(16)?.let { it in 1..15 } == true) {
        payload.drop(2)
    } else {
        payload
    }
    val cleanPayload = withoutRecordPrefix
        .filter { char -> char.isDigit() || char.uppercaseChar() in 'A'..'F' }
        .uppercase(Locale.US)
    if (cleanPayload.isBlank()) {
        return ""
    }
    // Pairs are joined with single spaces, so "0A1B" becomes "0A 1B"; an odd trailing digit forms
    // its own chunk.
    return cleanPayload.chunked(2).joinToString(" ")
}

/**
 * Splits a CAN mode 09 reply after its count byte into one reply per record of [recordSize]
 * bytes (16 a calibration ID, 4 a CVN), each with a count of 1, for the value parsers above.
 */
fun splitMode09Records(raw: String, pid: String, recordSize: Int): List<String> {
    // The pid goes into the header as given. extractObdBytes removes spaces and uppercases it, but
    // does not shorten it.
    val bytes = extractObdBytes(raw, "49$pid")
    // The first byte limits how many records are produced, and a short final chunk is kept when it
    // falls within that count. Example: count 2 followed by 32 bytes with recordSize 16 gives two
    // replies, each "4902" + "01" + 32 hex digits for pid "02". With no bytes, take(0) returns an
    // empty list.
    return bytes.drop(1).chunked(recordSize).take(bytes.firstOrNull() ?: 0)
        .map { record -> "49${pid}01" + record.joinToString("") { "%02X".format(Locale.US, it) } }
}

/**
 * Reads bytes as any two adjacent hex characters matched left to right, so a reply without spaces
 * is paired purely by position. Letters left in status text can also produce bytes.
 */
fun parseMode09InUsePerformanceTracking(raw: String): List<Mode09InUsePerformanceCounter> {
    val cleanRaw = raw
        .replace("SEARCHING...", "", ignoreCase = true)
        .replace("SEARCHING", "", ignoreCase = true)
        .replace("NO DATA", "", ignoreCase = true)
        .replace("UNABLE TO CONNECT", "", ignoreCase = true)
        .replace("STOPPED", "", ignoreCase = true)
    val bytes = Regex("(?i)[0-9A-F]{2}")
        .findAll(cleanRaw)
        .mapNotNull { match -> match.value.toIntOrNull(16) }
        .toList()
    // The header is the first adjacent pair 0x49, 0x08 in the byte list.
    val positiveHeaderIndex = bytes
        .windowed(size = 2, step = 1)
        .indexOfFirst { pair ->
            pair[0] == 0x49 && pair[1] == 0x08
        }
    // At least the count byte must follow the header.
    if (positiveHeaderIndex < 0 || bytes.size <= positiveHeaderIndex + 2) {
        return emptyList()
    }
    // A count outside 1..64 makes the whole result empty.
    val payload = bytes.drop(positiveHeaderIndex + 2)
    // First payload byte holds the number of 16-bit counters that follow
    val declaredCounterCount = payload
        .firstOrNull()
        ?.takeIf { count -> count in 1..64 }
        ?: return emptyList()
    // Takes up to two bytes per declared counter; a shorter reply just yields fewer bytes.
    val counterBytes = payload
        .drop(1)
        .take(declaredCounterCount * 2)
    // Fewer than two bytes cannot form even one counter.
    if (counterBytes.size < 2) {
        return emptyList()
    }
    val usableCounterValues = mutableListOf<Int>()
    var index = 0
    // A leftover odd byte is ignored, and the loop never returns more counters than declared.
    while (index + 1 < counterBytes.size && usableCounterValues.size < declaredCounterCount) {
        val highByte = counterBytes[index]
        val lowByte = counterBytes[index + 1]
        // 0xCCCC marks padding after the last counter
        if (highByte == 0xCC && lowByte == 0xCC) {
            break
        }
        // Example: high byte 0x01 and low byte 0x2C give 300.
        usableCounterValues.add((highByte shl 8) or lowByte)
        index += 2
    }
    // Counters past the definition list use 1-based generic names, such as "IUPR counter 21".
    return usableCounterValues.mapIndexed { counterIndex, value ->
        val definition = mode09Pid08SparkIgnitionDefinitions.getOrNull(counterIndex)
        Mode09InUsePerformanceCounter(
            key = definition?.key ?: "counter_${counterIndex + 1}",
            nameEn = definition?.nameEn ?: "IUPR counter ${counterIndex + 1}",
            nameDe = definition?.nameDe ?: "IUPR Zähler ${counterIndex + 1}",
            value = value
        )
    }
}

/**
 * Returns the first byte after the header as a decimal string, so "49 06 02" with pid "06" gives
 * "2". It returns "" when that byte is absent.
 */
fun parseMode09SingleByteCount(
    raw: String,
    pid: String
): String {
    val normalizedPid = pid
        .replace(" ", "")
        .uppercase(Locale.US)
    val bytes = extractObdBytes(
        raw = raw,
        header = "49" + normalizedPid.take(2),
        expectedByteCount = 1
    )
    return bytes.firstOrNull()?.toString() ?: ""
}

/**
 * True only when sanitised text remains and none of it mentions a no-data or connection-failure
 * marker, so one "NODATA" fragment inside a longer line makes the whole reply unusable.
 */
fun rawHasUsableObdData(raw: String): Boolean {
    val clean = sanitizeObdRawText(raw)
    return clean.isNotBlank() &&
        !clean.contains("NODATA", ignoreCase = true) &&
        !clean.contains("NO DATA", ignoreCase = true) &&
        !clean.contains("UNABLE TO CONNECT", ignoreCase = true)
}

private fun removeMode09RecordBytes(payload: String): String {
    var hexPayload = payload
        .filter { char -> char.isDigit() || char.uppercaseChar() in 'A'..'F' }
        .uppercase(Locale.US)
    // Strip a leading record count byte (1..15) and then a "00" padding byte
    if (hexPayload.length >= 2) {
        val possibleRecordNumber = hexPayload.substring(0, 2).toIntOrNull(16)
        if (possibleRecordNumber != null && possibleRecordNumber in 1..15) {
            hexPayload = hexPayload.substring(2)
        }
    }
    // The "00" byte is removed even when no count byte was stripped, so a payload starting "00"
    // always loses it.
    if (hexPayload.length >= 2 && hexPayload.substring(0, 2) == "00") {
        hexPayload = hexPayload.substring(2)
    }
    return hexPayload
}

/**
 * Removes only a one-character hex prefix followed by a colon, such as "0:490201" becoming
 * "490201".
 */
private fun removeObdFramePrefix(line: String): String {
    return if (line.length >= 2 && line[1] == ':' && isDigitOrHexLetterForObd(line[0])) {
        line.substring(2)
    } else {
        line
    }
}

/**
 * Keeps the line structure and the original letter case, and drops lines that equal "NODATA"
 * exactly.
 */
fun sanitizeObdRawText(raw: String): String {
    return raw
        .replace("SEARCHING...", "", ignoreCase = true)
        .replace("SEARCHING", "", ignoreCase = true)
        .replace("NO DATA", "NODATA", ignoreCase = true)
        .replace("UNABLE TO CONNECT", "", ignoreCase = true)
        .replace("STOPPED", "", ignoreCase = true)
        .replace(">", "")
        .replace("\r\n", "\n")
        .replace("\r", "\n")
        .lines()
        .map { it.trim() }
        .filter { it.isNotBlank() && !it.equals("NODATA", ignoreCase = true) }
        .joinToString("\n")
}
