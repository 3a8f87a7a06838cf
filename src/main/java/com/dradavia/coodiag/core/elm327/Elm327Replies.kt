package com.dradavia.coodiag.core.elm327

import java.util.Locale

/**
 * One try with [timeoutMs]; a session that is no longer connected gives "".
 */
internal suspend fun send(session: Elm327Session, command: String, description: String, timeoutMs: Long): String {
    if (!session.isConnected) return ""
    return session.send(
        Elm327Command(command = command, description = description, timeoutMs = timeoutMs, retries = 0)
    ).rawResponse.replace(">", "").trim()
}

internal suspend fun restoreObdHeader(session: Elm327Session) {
    try {
        if (session.isConnected) send(session, "ATSH7DF", "Restore functional OBD header 7DF", 2_500L)
    } catch (_: Exception) {
    }
}

/**
 * The byte after 7F and the rejected service id, e.g. "7F 31 33" gives 0x33.
 */
internal fun negativeResponseCode(raw: String): Int? {
    val bytes = hexBytes(raw)
    val index = bytes.indexOf(0x7F)
    return if (index >= 0 && index + 2 < bytes.size) bytes[index + 2] else null
}

internal fun isPositive(raw: String, positive: String): Boolean =
    payloadAfter(raw, hexBytes(positive)) != null

/**
 * The bytes after the first occurrence of [marker], or null when the marker is missing.
 */
internal fun payloadAfter(raw: String, marker: List<Int>): List<Int>? {
    val bytes = hexBytes(raw)
    if (marker.isEmpty() || bytes.size < marker.size) return null
    for (index in 0..(bytes.size - marker.size)) {
        if (bytes.subList(index, index + marker.size) == marker) return bytes.drop(index + marker.size)
    }
    return null
}

/**
 * Reads adapter text line by line: lines holding anything but hex (NO DATA, OK, ?) are
 * skipped, a multi-frame "n:" prefix is dropped, and the bare ISO-TP length line (three hex
 * digits) is ignored.
 */
internal fun hexBytes(raw: String): List<Int> {
    val hex = raw.uppercase(Locale.US)
        .replace("\r", "\n")
        .split('\n')
        .map { it.trim().replace(" ", "") }
        .filter { line -> line.isNotEmpty() && line.all { it.isDigit() || it in 'A'..'F' || it == ':' } }
        .filter { line -> !(line.length == 3 && ':' !in line) }
        .joinToString("") { line -> line.substringAfter(':') }
    return hex.chunked(2).filter { it.length == 2 }.mapNotNull { it.toIntOrNull(16) }
}
