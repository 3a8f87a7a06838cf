/*
 * Holds hex helpers and the transport contract: callers open a transport, send requests and close
 * it, with failures returned as Result values instead of thrown.
 */
package com.dradavia.coodiag.core.transport

import java.util.Locale

// Strips spaces and line breaks and upper-cases the command.
internal fun normalizeDiagnosticCommand(command: String): String =
    command
        .replace(" ", "")
        .replace("\n", "")
        .replace("\r", "")
        .uppercase(Locale.US)

/**
 * Masks each byte with 0xFF so negative values print as two digits, e.g. -1 becomes FF.
 */
internal fun ByteArray.toHexString(separator: String = " "): String =
    joinToString(separator = separator) { byte ->
        String.format(Locale.US, "%02X", byte.toInt() and 0xFF)
    }

internal fun String.hexStringToByteArray(): ByteArray {
    val normalized = normalizeDiagnosticCommand(this)
    // Counted after normalization, so "0 1 0" fails with IllegalArgumentException.
    require(normalized.length % 2 == 0) { "Hex string must contain an even number of characters" }
    return ByteArray(normalized.length / 2) { index ->
        normalized.substring(index * 2, index * 2 + 2).toInt(16).toByte()
    }
}

interface DiagnosticTransport {

    val capabilities: DiagnosticTransportCapabilities

    val isOpen: Boolean

    fun open(): Result<Unit>

    fun close()

    fun send(request: DiagnosticRequest): Result<DiagnosticResponse>
}
