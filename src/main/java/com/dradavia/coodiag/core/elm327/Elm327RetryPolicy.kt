package com.dradavia.coodiag.core.elm327

import java.util.Locale

/**
 * Decides whether a failed command is sent again. Silence, a foreign or stale reply and bus
 * errors may be transient and are retried; a definite answer (a final negative response, NO DATA,
 * a rejected command, no protocol, a full buffer) would only be repeated.
 */
object Elm327RetryPolicy {

    fun shouldRetry(command: String, result: Elm327CommandResult): Boolean =
        suppression(command, result) == null

    /** The reason no retry is made; "retry allowed" when shouldRetry is true. */
    fun suppressionReason(command: String, result: Elm327CommandResult): String =
        suppression(command, result) ?: "retry allowed"

    private fun suppression(command: String, result: Elm327CommandResult): String? {
        if (result.success) return "command succeeded"
        val normalizedCommand = normalize(command)
        val lines = result.rawResponse
            .replace("\n", "\r")
            .replace(">", "\r")
            .split("\r")
            .map { normalize(it) }
            .filter { it.isNotBlank() }

        // A negative response for the requested service is final, except "busy, repeat request"
        // (21) and "response pending" (78). Example: 7F 22 31 for request 22F190.
        if (!normalizedCommand.startsWith("AT") && normalizedCommand.length >= 2) {
            val service = normalizedCommand.substring(0, 2)
            val nrcs = lines.mapNotNull { line ->
                val index = line.indexOf("7F$service")
                if (index >= 0 && line.length >= index + 6) line.substring(index + 4, index + 6) else null
            }
            val finalNrc = nrcs.firstOrNull { it != "21" && it != "78" }
            if (finalNrc != null) return "negative response 7F $service $finalNrc"
        }

        return when {
            result.adapterBufferFull || lines.any { it == "BUFFERFULL" } -> "adapter buffer full"
            lines.any { it == "?" } -> "command rejected by adapter"
            lines.any { it == "NODATA" } -> "ECU answered NO DATA"
            lines.any { it == "UNABLETOCONNECT" } -> "adapter unable to connect to the vehicle bus"
            else -> null
        }
    }

    private fun normalize(text: String): String = text
        .replace(" ", "")
        .replace("\r", "")
        .replace("\n", "")
        .trim()
        .uppercase(Locale.US)
}
