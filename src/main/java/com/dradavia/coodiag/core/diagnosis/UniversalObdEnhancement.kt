/*
 * Adds extra behaviour only when the matched ECU profile is the generic OBD family; otherwise each
 * public function falls back or does nothing. Protocol metadata comes from ATDP and ATDPN replies
 * on the shared ELM327 session, and the raw replies are appended to the caller's list. Post-clear
 * verification re-reads stored and pending codes and only logs them. Failures become warnings, but
 * coroutine cancellation is rethrown.
 */
package com.dradavia.coodiag.core.diagnosis

import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId
import com.dradavia.coodiag.core.ecuprofile.EcuProfileMatchResult
import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue
import com.dradavia.coodiag.core.elm327.Elm327Command
import com.dradavia.coodiag.core.logging.DiagnosticRawLogger
import com.dradavia.coodiag.core.obd.DtcMode
import com.dradavia.coodiag.core.obd.UniversalObdDtcParser
import com.dradavia.coodiag.core.obd.sanitizeObdRawText
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException

object UniversalObdEnhancement {
    private fun isAllowed(result: EcuProfileMatchResult): Boolean = result.familyId == EcuFamilyId.GENERIC_OBD

    fun parseDtcsIfGeneric(
        result: EcuProfileMatchResult,
        rawResponse: String,
        mode: DtcMode,
        fallback: () -> List<String>
    ): List<String> {
        // The universal parser only runs for GENERIC_OBD, and the caller's fallback decides the
        // codes for every other family.
        return if (isAllowed(result)) UniversalObdDtcParser.INSTANCE.parse(rawResponse, mode) else fallback()
    }

    suspend fun readProtocolMetadataIfGeneric(result: EcuProfileMatchResult, raw: MutableList<String>): List<EcuSpecialValue> {
        if (!isAllowed(result)) return emptyList()
        // A missing or disconnected session yields an empty list rather than an error.
        val session = ObdRuntimeSession.INSTANCE.elm327Session ?: return emptyList()
        if (!session.isConnected) return emptyList()
        return try {
            // ATDP is sent before ATDPN, one after the other on the same session, each with a
            // 2_200 timeout value.
            val protocol = session.send(Elm327Command("ATDP", "Universal OBD active protocol name", 2_200, 0))
            val protocolNumber = session.send(Elm327Command("ATDPN", "Universal OBD active protocol number", 2_200, 0))
            // A reply of "ATDP\rAUTO, ISO 15765-4\r\r>" loses the prompt, the echoed command and
            // the blank lines, leaving "AUTO, ISO 15765-4".
            val protocolText = protocol.rawResponse.cleanAtResponse("ATDP")
            val protocolNumberText = protocolNumber.rawResponse.cleanAtResponse("ATDPN")
            // Sanitized raw replies are recorded even when the cleaned text turns out blank.
            raw += "UNIVERSAL OBD PROTOCOL RAW ATDP: ${sanitizeObdRawText(protocol.rawResponse)}"
            raw += "UNIVERSAL OBD PROTOCOL RAW ATDPN: ${sanitizeObdRawText(protocolNumber.rawResponse)}"
            // Each value is added only when its cleaned text is non-blank, so the list holds zero,
            // one or two entries.
            listOfNotNull(
                protocolText.takeIf { it.isNotBlank() }?.let {
                    EcuSpecialValue(
                        key = "universal_obd_protocol",
                        name = "OBD protocol",
                        nameDe = "OBD-Protokoll",
                        value = it,
                        rawValue = sanitizeObdRawText(protocol.rawResponse),
                        source = "ELM327 ATDP",
                        confidence = "Universal OBD"
                    )
                },
                protocolNumberText.takeIf { it.isNotBlank() }?.let {
                    EcuSpecialValue(
                        key = "universal_obd_protocol_number",
                        name = "OBD protocol number",
                        nameDe = "OBD-Protokollnummer",
                        value = it,
                        rawValue = sanitizeObdRawText(protocolNumber.rawResponse),
                        source = "ELM327 ATDPN",
                        confidence = "Universal OBD"
                    )
                }
            )
        } catch (error: Throwable) {
            // Cancellation is rethrown so the coroutine still stops; any other failure adds a
            // warning line and returns an empty list.
            if (error is CancellationException) throw error
            raw += "Universal OBD protocol metadata warning: ${error.message ?: "unknown"}"
            emptyList()
        }
    }

    // Strips the prompt, the echoed command and status lines from an ELM327 AT reply.
    private fun String.cleanAtResponse(command: String): String = replace(">", "")
        .replace("\r", "\n")
        .split('\n')
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .filter { it.uppercase(Locale.US) != command.uppercase(Locale.US) }
        .filter { !it.startsWith("OK") }
        .filter { !it.startsWith("NO DATA") }
        .filter { !it.startsWith("?") }
        .joinToString(" ")
        .trim()

    /**
     * Runs after a clear and returns nothing; what remains is only written to the app event log.
     */
    suspend fun verifyAfterClearIfGeneric(result: EcuProfileMatchResult) {
        if (!isAllowed(result)) return
        val session = ObdRuntimeSession.INSTANCE.elm327Session ?: return
        if (!session.isConnected) return
        try {
            // Mode 03 reads stored codes and mode 07 pending ones, each with a 3_500 timeout
            // value.
            val stored = session.send(Elm327Command("03", "Universal OBD post-clear stored DTC verify", 3_500, 0))
            val pending = session.send(Elm327Command("07", "Universal OBD post-clear pending DTC verify", 3_500, 0))
            val storedDtcs = UniversalObdDtcParser.INSTANCE.parse(stored.rawResponse, DtcMode.STORED)
            val pendingDtcs = UniversalObdDtcParser.INSTANCE.parse(pending.rawResponse, DtcMode.PENDING)
            // Empty lists join to empty strings, so a fully cleared ECU logs
            // "stored_after=;pending_after=".
            DiagnosticRawLogger.logAppEvent(
                "UNIVERSAL_OBD_DTC_CLEAR_VERIFY",
                "Generic OBD post-clear verification completed",
                "stored_after=${storedDtcs.joinToString(",")};pending_after=${pendingDtcs.joinToString(",")}"
            )
        } catch (error: Throwable) {
            // Other errors are logged as a warning event and never reach the caller.
            if (error is CancellationException) throw error
            DiagnosticRawLogger.logAppEvent("UNIVERSAL_OBD_DTC_CLEAR_VERIFY_WARNING", "Generic OBD post-clear verification unavailable", error.message ?: "unknown")
        }
    }
}
