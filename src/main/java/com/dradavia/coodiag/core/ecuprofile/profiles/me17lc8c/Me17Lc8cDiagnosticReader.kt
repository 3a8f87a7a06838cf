/*
 * Reads identification data and UDS fault status from an ME17 LC8c engine controller through the
 * shared ELM327 session and turns every reply into EcuSpecialValue entries for display.
 * readSafeMe17Lc8cData switches the adapter to physical addressing and opens default, extended and
 * tester-present sessions. It then reads a fixed and an optional DID list and runs the DTC
 * requests, and restoreObdMode always runs afterwards to return the adapter to functional OBD
 * addressing. Every command and its sanitized reply go into the caller's log list. Replies are
 * decoded by turning the text into a byte list and scanning it for positive-response markers: 62
 * for DIDs and 59 02 for DTCs.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.me17lc8c

import android.content.Context
import com.dradavia.coodiag.core.dtc.DtcResolver
import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue
import com.dradavia.coodiag.core.elm327.Elm327Command
import com.dradavia.coodiag.core.elm327.Elm327Session
import com.dradavia.coodiag.core.obd.ObdVehicleInfo
import com.dradavia.coodiag.core.obd.sanitizeObdRawText
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * Read-only ME17 LC8c profile.
 *
 * Reads UDS sessions, identification DIDs and UDS DTC status, then restores OBD mode.
 */
object Me17Lc8cDiagnosticReader {
    /**
     * Used as a prefix in entry names, source labels and log lines.
     */
    private const val PROFILE_NAME = "ME17 LC8c"

    /**
     * Result of uds3ToDisplayCode; isSaeCandidate decides whether DtcResolver is asked for a
     * description.
     */
    data class DtcDisplayCandidate(
        val code: String,
        val isSaeCandidate: Boolean,
        val description: String
    )

    /**
     * One decoded 4-byte DTC record; records with the same displayCode are merged into one block
     * when the report is built.
     */
    data class UdsDtcEntry(
        val udsDtc: String,
        val displayCode: String,
        val status: Int,
        val isSaeCandidate: Boolean,
        val fallbackDescription: String
    )

    /**
     * Returns an empty list when no session is connected. Values collected before an exception are
     * still returned, because the list is filled in place. A CancellationException is rethrown,
     * but the finally block still attempts the OBD restore.
     */
    suspend fun readSafeMe17Lc8cData(context: Context?, logs: MutableList<String>): List<EcuSpecialValue> {
        val session = ObdRuntimeSession.INSTANCE.elm327Session
        if (session == null || !session.isConnected) {
            return emptyList()
        }

        val values = mutableListOf<EcuSpecialValue>()

        try {
            // The list is passed in rather than returned, so entries added before a failure
            // survive.
            readIdentificationData(context, session, logs, values)
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            logs.add("ME17 LC8c read-only identification error: ${ex.message ?: "unknown"}")
        } finally {
            // Runs after normal completion, after the early guard return, after a logged error and
            // on cancellation.
            restoreObdMode(session, logs)
        }

        return values
    }

    /**
     * Only delegates to the Mode 09 profile and sends nothing to the adapter.
     */
    fun buildMode09ReportValues(info: ObdVehicleInfo): List<EcuSpecialValue> {
        return Me17Lc8cMode09Profile.INSTANCE.buildReportValues(info)
    }

    private suspend fun readIdentificationData(
        context: Context?,
        session: Elm327Session,
        logs: MutableList<String>,
        values: MutableList<EcuSpecialValue>
    ) {
        logs.add("$PROFILE_NAME deep read-only identification started")

        // Addresses the following requests to 7E0 instead of the functional 7DF broadcast; the UDS
        // requests below depend on this header being set first.
        send(session, logs, "ATSH7E0", "Set physical request header 7E0", 3_000L)

        // Uses the default 7000 ms timeout, unlike the later requests.
        val defaultRaw = send(session, logs, "1001", "UDS default session")
        values += sessionValue(
            id = "me17_lc8c_uds_default_session",
            nameEn = "UDS default session",
            nameDe = "UDS Default Session",
            raw = defaultRaw,
            source = "UDS 1001"
        )
        delay(80L)

        // isPositive is a case-insensitive substring test for "5001" in the sanitized reply. When
        // it fails, a guard entry is added and the method returns; the finally block in the caller
        // still restores OBD mode.
        if (!isPositive(defaultRaw, "5001")) {
            values.add(
                EcuSpecialValue(
                    id = "me17_lc8c_uds_not_available_guard",
                    englishName = "$PROFILE_NAME UDS readout guard",
                    germanName = "$PROFILE_NAME UDS-Ausleseschutz",
                    value = "Physical UDS default session did not answer positively. ME17 deep readout stopped and OBD mode restored.",
                    rawMessages = defaultRaw,
                    command = "UDS 1001",
                    sourceLabel = "$PROFILE_NAME Safety"
                )
            )
            logs.add("$PROFILE_NAME UDS guard: 1001 did not return 5001; stopping UDS deep readout")
            return
        }

        // Each later step rechecks the connection, so a dropped link skips the remaining requests
        // instead of throwing.
        if (session.isConnected) {
            val extendedRaw = send(session, logs, "1003", "UDS extended diagnostic session", 7_500L)
            values += sessionValue(
                id = "me17_lc8c_uds_extended_session",
                nameEn = "UDS extended session",
                nameDe = "UDS Extended Session",
                raw = extendedRaw,
                source = "UDS 1003"
            )
            delay(100L)
        }

        if (session.isConnected) {
            val testerRaw = send(session, logs, "3E00", "TesterPresent", 3_500L)
            values += sessionValue(
                id = "me17_lc8c_tester_present",
                nameEn = "TesterPresent response",
                nameDe = "TesterPresent Antwort",
                raw = testerRaw,
                source = "UDS 3E00"
            )
            delay(80L)
        }

        // Each DID is sent as 22 followed by its four hex digits; a positive reply starts with 62
        // and the same DID, which addDid looks for.
        val readIds = listOf(
            Triple("F111", "Software ID / CALID", "Software-ID / CALID"),
            Triple("F187", "ECU spare part number", "ECU Ersatzteilnummer"),
            Triple("F190", "VIN", "VIN"),
            Triple("F194", "Bosch software number", "Bosch Softwarekennung")
        )

        for ((did, englishName, germanName) in readIds) {
            // Uses continue, not break, so every remaining DID is skipped and no entry is added
            // for it once the link is gone.
            if (!session.isConnected) continue
            val raw = send(session, logs, "22$did", "$PROFILE_NAME DID $did", 8_000L)
            addDid(values, did, englishName, germanName, raw)
            delay(90L)
        }

        val optionalReadIds = listOf(
            Triple("F188", "ECU software reference candidate", "ECU Software-Referenz Kandidat"),
            Triple("F18A", "System supplier identifier candidate", "Systemlieferantenkennung Kandidat"),
            Triple("F191", "Hardware number candidate", "Hardware-Nummer Kandidat"),
            Triple("F192", "System hardware/software candidate", "System Hardware/Software Kandidat"),
            Triple("F195", "Software version candidate", "Softwareversion Kandidat"),
            Triple("F197", "Variant/application candidate", "Varianten-/Applikationskennung Kandidat"),
            Triple("F19F", "Software reference candidate", "Software-Referenz Kandidat"),
            Triple("F1F7", "Supplier/homologation candidate", "Supplier-/Homologationskennung Kandidat"),
            Triple("0320", "Internal DTC/clear status candidate", "Interner DTC-/Clear-Status Kandidat")
        )

        for ((did, englishName, germanName) in optionalReadIds) {
            if (!session.isConnected) continue
            val raw = send(session, logs, "22$did", "$PROFILE_NAME optional DID $did", 6_500L)
            addDid(values, did, englishName, germanName, raw)
            delay(80L)
        }

        // An informational entry with no raw data; its value lists the blocked services one per
        // line.
        values.add(
            EcuSpecialValue(
                id = "me17_lc8c_security_write_block_note",
                englishName = "Blocked active/programming services",
                germanName = "Gesperrte aktive/Programmierdienste",
                value = Me17Lc8cSafetyRules.INSTANCE.blockedAutomaticServices.joinToString("\n"),
                rawMessages = "",
                command = "$PROFILE_NAME profile safety rule",
                sourceLabel = "$PROFILE_NAME Safety"
            )
        )

        // The last two characters of each request string serve as the label and are passed to
        // parseUdsDtcValues as requestedHighByte.
        for (request in Me17Lc8cDefinitions.INSTANCE.udsDtcReadRequests) {
            if (!session.isConnected) continue
            val raw = send(session, logs, request, "$PROFILE_NAME UDS DTC ${request.takeLast(2)}", 12_000L)
            values += parseUdsDtcValues(context, raw, request.takeLast(2))
            delay(120L)
        }
    }

    /**
     * Sends 1001 first and then the three adapter commands in order. Nothing is sent when the
     * session is already disconnected. Any exception is logged as a warning and not rethrown, so a
     * failed restore does not replace the caller's result.
     */
    private suspend fun restoreObdMode(session: Elm327Session, logs: MutableList<String>) {
        val restoreCommands = listOf(
            "ATSH7DF" to "Restore functional OBD header",
            "ATH0" to "Headers off",
            "ATCAF1" to "CAN auto formatting on"
        )
        try {
            if (session.isConnected) {
                send(session, logs, "1001", "Return to UDS default session", 4_000L)
                for ((command, label) in restoreCommands) {
                    send(session, logs, command, label, 3_000L)
                }
            }
        } catch (ex: Exception) {
            logs.add("$PROFILE_NAME OBD restore warning: ${ex.message ?: "unknown"}")
        }
    }

    /**
     * Wraps session.send and logs the sanitized reply. All decoding in this object works on this
     * sanitized text, not on the adapter's raw response. No caller here passes retryCount, so it
     * stays 0.
     */
    private suspend fun send(
        session: Elm327Session,
        logs: MutableList<String>,
        command: String,
        label: String,
        timeoutMs: Long = 7_000L,
        retryCount: Int = 0
    ): String {
        val result = session.send(
            Elm327Command(
                command = command,
                description = label,
                timeoutMs = timeoutMs,
                retries = retryCount
            )
        )
        val raw = sanitizeObdRawText(result.rawResponse)
        logs.add("$command RAW: $raw")
        return raw
    }

    /**
     * Tries ASCII first, then a hex dump, then "not available"; positiveResponseLikely is true
     * only when one of the decoders produced text. The id lowercases the DID, so F18A becomes
     * me17_lc8c_did_f18a.
     */
    private fun addDid(
        values: MutableList<EcuSpecialValue>,
        did: String,
        englishName: String,
        germanName: String,
        raw: String,
        sourceLabel: String = "$PROFILE_NAME UDS Identification"
    ) {
        // Example: bytes 62 F1 90 41 42 00 43 give "AB", because decoding stops at the first 00.
        val ascii = decodeUdsDidAscii(raw, did)
        val displayValue = ascii.ifBlank { decodeUdsDidHexPayload(raw, did) }
        values.add(
            EcuSpecialValue(
                id = "me17_lc8c_did_${did.lowercase(Locale.US)}",
                englishName = englishName,
                germanName = germanName,
                value = displayValue.ifBlank { "not available" },
                rawMessages = raw,
                command = "UDS 22$did",
                sourceLabel = sourceLabel,
                positiveResponseLikely = displayValue.isNotBlank()
            )
        )
    }

    private fun sessionValue(
        id: String,
        nameEn: String,
        nameDe: String,
        raw: String,
        source: String
    ): EcuSpecialValue {
        return EcuSpecialValue(
            id = id,
            englishName = nameEn,
            germanName = nameDe,
            value = rawValueOrUnavailable(raw),
            rawMessages = raw,
            command = source,
            sourceLabel = "$PROFILE_NAME UDS Session"
        )
    }

    private fun rawValueOrUnavailable(raw: String): String {
        return if (raw.isBlank()) "not available" else raw
    }

    /**
     * Finds the first 62 followed by the two DID bytes. It keeps payload bytes up to the first 00,
     * drops those outside printable ASCII 0x20..0x7E, then trims. Returns empty for a DID that is
     * not four characters long, for fewer than three bytes or when nothing matches.
     */
    private fun decodeUdsDidAscii(raw: String, did: String): String {
        val didText = did.uppercase(Locale.US)
        if (didText.length != 4) return ""
        val bytes = extractHexBytes(raw)
        if (bytes.size < 3) return ""
        // The upper bound size - 3 keeps index + 2 inside the list.
        for (index in 0..bytes.size - 3) {
            if (bytes[index] == 0x62) {
                val didHigh = bytes[index + 1]
                val didLow = bytes[index + 2]
                val expectedHigh = didText.substring(0, 2).toIntOrNull(16)
                val expectedLow = didText.substring(2, 4).toIntOrNull(16)
                if (didHigh == expectedHigh && didLow == expectedLow) {
                    val payloadBytes = bytes.drop(index + 3)
                        .takeWhile { it != 0 }
                        .filter { it in 0x20..0x7E }
                    return payloadBytes.map { it.toChar() }
                        .joinToString("")
                        .trim()
                }
            }
        }
        return ""
    }

    /**
     * Uses the same match as decodeUdsDidAscii but returns every remaining byte, zeros included,
     * as space-separated uppercase pairs. A match with no payload bytes returns empty, and the
     * caller then shows "not available". Callers in this object always pass four-character DIDs.
     */
    private fun decodeUdsDidHexPayload(raw: String, did: String): String {
        val didText = did.uppercase(Locale.US)
        val bytes = extractHexBytes(raw)
        for (index in 0 until bytes.size - 2) {
            if (bytes[index] == 0x62 &&
                bytes[index + 1] == didText.substring(0, 2).toIntOrNull(16) &&
                bytes[index + 2] == didText.substring(2, 4).toIntOrNull(16)
            ) {
                return bytes.drop(index + 3).joinToString(" ") { byte -> byte.hex2() }
            }
        }
        return ""
    }

    private fun parseUdsDtcValues(context: Context?, raw: String, requestedHighByte: String): List<EcuSpecialValue> {
        val bytes = extractHexBytes(raw)
        // Positive ReadDTCInformation response: 59 02, availability mask, then 4-byte DTC/status records
        val dtcStartIndex = bytes.windowed(3)
            .indexOfFirst { window -> window[0] == 0x59 && window[1] == 0x02 }
            .takeIf { it >= 0 && bytes.size > it + 3 }
            ?.plus(3)
            ?: return listOf(
                EcuSpecialValue(
                    id = "me17_lc8c_uds_dtc_${requestedHighByte.lowercase(Locale.US)}_raw",
                    englishName = "UDS DTC status mask $requestedHighByte",
                    germanName = "UDS DTC Statusmaske $requestedHighByte",
                    value = "No decodable ME17 UDS DTC data",
                    rawMessages = raw,
                    command = "UDS 1902$requestedHighByte",
                    sourceLabel = "$PROFILE_NAME UDS DTC"
                )
            )

        // The availability mask is the byte just after 59 02, one before the first record.
        val availabilityMask = bytes[dtcStartIndex - 1]
        val entries = mutableListOf<UdsDtcEntry>()
        var index = dtcStartIndex

        // A trailing run of fewer than four bytes is ignored.
        while (index + 3 < bytes.size) {
            val udsHigh = bytes[index]
            val udsMid = bytes[index + 1]
            val udsLow = bytes[index + 2]
            val status = bytes[index + 3]
            index += 4

            // An all-zero record is skipped and scanning continues.
            if (udsHigh == 0 && udsMid == 0 && udsLow == 0 && status == 0) continue
            // Padding ends the scan completely: AA AA AA with any status byte, or FF FF FF FF.
            if (isIsoTpPaddingEntry(udsHigh, udsMid, udsLow, status)) break

            val udsDtc = "${udsHigh.hex2()}${udsMid.hex2()}${udsLow.hex2()}"
            val displayCandidate = uds3ToDisplayCode(udsHigh, udsMid, udsLow)
            // P0000 comes from three zero DTC bytes with a nonzero status byte; such records are
            // dropped.
            if (displayCandidate.code == "P0000") continue
            entries += UdsDtcEntry(
                udsDtc = udsDtc,
                displayCode = displayCandidate.code,
                status = status,
                isSaeCandidate = displayCandidate.isSaeCandidate,
                fallbackDescription = displayCandidate.description
            )
        }

        // Even with no entries, the returned value still begins with the availability-mask line
        // added below.
        val value = if (entries.isEmpty()) {
            "No decodable ME17 UDS DTC entries"
        } else buildString {
            appendLine("Info: ME17 UDS 3-byte DTC status.")
            appendLine("Info: OBD DTC list is authoritative for active OBD faults.")
            appendLine("Info: UDS status entries are classified separately as active/current, pending, confirmed/history or monitor only.")
            if (raw.contains("BUFFER FULL", ignoreCase = true)) {
                appendLine("Info: ECU/adapter reported BUFFER FULL. Raw response was saved.")
            }

            // Counts every record, not every distinct code, so duplicate records are counted once
            // each.
            val categories = entries.groupingBy { classifyUdsStatusCategory(it.status) }.eachCount()
            appendLine(
                "Summary: active/current=${categories[UdsStatusCategory.ACTIVE_CURRENT] ?: 0}, " +
                    "pending=${categories[UdsStatusCategory.PENDING] ?: 0}, " +
                    "confirmed/history=${categories[UdsStatusCategory.CONFIRMED_HISTORY] ?: 0}, " +
                    "monitor only=${categories[UdsStatusCategory.MONITOR_ONLY] ?: 0}"
            )
            appendLine()

            // The decoded status, the category and the manufacturer note come from the first
            // record of each group, while the status-byte line lists every record in the group.
            entries.groupBy { it.displayCode }.forEach { (code, codeEntries) ->
                val firstEntry = codeEntries.first()
                // The resolver is asked only for SAE-style codes and only when a context is
                // available; otherwise the fallback description is used.
                val resolved = if (firstEntry.isSaeCandidate && context != null) {
                    DtcResolver.INSTANCE.resolve(context, code)
                } else {
                    null
                }
                // Uses the English name, then the German name if the English one is blank, then
                // the fallback when the resolver returned null or both names are blank.
                val description = cleanText(
                    resolved?.nameEn?.ifBlank { resolved.nameDe }?.takeIf { it.isNotBlank() }
                        ?: firstEntry.fallbackDescription
                )
                val udsDtc = codeEntries.map { it.udsDtc }.distinct().joinToString(", ")
                val statusBytes = codeEntries.joinToString(", ") { statusByteLabel(it) }

                appendLine("Code: $code")
                appendLine("UDS DTC: $udsDtc")
                appendLine("Description: $description")
                appendLine((if (codeEntries.size > 1) "Status bytes: " else "Status byte: ") + statusBytes)
                val statusText = decodeUdsStatusByte(firstEntry.status)
                if (statusText.isNotBlank()) appendLine("Status decoded: $statusText")
                appendLine("Status category: ${classifyUdsStatusCategory(firstEntry.status).label}")
                if (!firstEntry.isSaeCandidate) {
                    appendLine("Classification: Manufacturer-specific UDS DTC")
                }
                appendLine()
            }
        }.trim()

        return listOf(
            EcuSpecialValue(
                id = "me17_lc8c_uds_dtc_${requestedHighByte.lowercase(Locale.US)}",
                englishName = "$PROFILE_NAME UDS DTC status mask $requestedHighByte",
                germanName = "$PROFILE_NAME UDS-DTC Statusmaske $requestedHighByte",
                value = "Availability mask: 0x${availabilityMask.hex2()}\n$value",
                rawMessages = raw,
                command = "UDS 1902$requestedHighByte",
                sourceLabel = "$PROFILE_NAME UDS DTC"
            )
        )
    }

    /**
     * Returns true for AA AA AA with any status byte, or for FF FF FF FF.
     */
    private fun isIsoTpPaddingEntry(udsHigh: Int, udsMid: Int, udsLow: Int, status: Int): Boolean {
        return (udsHigh == 0xAA && udsMid == 0xAA && udsLow == 0xAA) ||
            (udsHigh == 0xFF && udsMid == 0xFF && udsLow == 0xFF && status == 0xFF)
    }

    /**
     * sae16ToDtc always produces text that matches this pattern, so the low byte alone decides.
     * Example: 01 23 00 gives P0123, while 01 23 45 gives UDS-012345.
     */
    private fun uds3ToDisplayCode(udsHigh: Int, udsMid: Int, udsLow: Int): DtcDisplayCandidate {
        val sae = sae16ToDtc(udsHigh, udsMid)
        if (udsLow == 0 && sae.matches(Regex("[PCBU][0-3][0-9A-F]{3}"))) {
            return DtcDisplayCandidate(
                code = sae,
                isSaeCandidate = true,
                description = "$PROFILE_NAME UDS DTC"
            )
        }
        return DtcDisplayCandidate(
            code = "UDS-${udsHigh.hex2()}${udsMid.hex2()}${udsLow.hex2()}",
            isSaeCandidate = false,
            description = "ME17 manufacturer-specific 3-byte DTC"
        )
    }

    /**
     * The top two bits of high pick P, C, B or U, bits 5..4 give the first digit (0..3), and the
     * remaining three nibbles follow. Example: high 0xC1, low 0x00 gives U0100.
     */
    private fun sae16ToDtc(high: Int, low: Int): String {
        val systemBits = (high and 0xC0) shr 6
        val system = when (systemBits) {
            0 -> 'P'
            1 -> 'C'
            2 -> 'B'
            else -> 'U'
        }
        return buildString {
            append(system)
            append(((high and 0x30) shr 4).hexNibble())
            append((high and 0x0F).hexNibble())
            append(((low and 0xF0) shr 4).hexNibble())
            append((low and 0x0F).hexNibble())
        }
    }

    /**
     * Flags are listed from bit 0 upwards, so 0x09 gives "test failed, confirmed DTC"; a status of
     * 0 gives an empty string, and the caller then omits the decoded line.
     */
    private fun decodeUdsStatusByte(status: Int): String {
        val flags = mutableListOf<String>()
        if (status and 0x01 != 0) flags += "test failed"
        if (status and 0x02 != 0) flags += "test failed this operation cycle"
        if (status and 0x04 != 0) flags += "pending DTC"
        if (status and 0x08 != 0) flags += "confirmed DTC"
        if (status and 0x10 != 0) flags += "test not completed since last clear"
        if (status and 0x20 != 0) flags += "test failed since last clear"
        if (status and 0x40 != 0) flags += "test not completed this operation cycle"
        if (status and 0x80 != 0) flags += "warning indicator requested"
        return flags.joinToString(", ")
    }

    /**
     * Formats the status as two uppercase hex digits, for example 0x2F.
     */
    fun statusByteLabel(entry: UdsDtcEntry): String {
        return "0x${entry.status.hex2()}"
    }

    /**
     * Checks run in priority order. 0x83 covers test failed, failed this cycle and warning
     * indicator, so 0x09 is active/current. 0x0C is pending because bit 2 is checked before 0x28.
     * 0x08 is confirmed/history, and 0x50 is monitor only.
     */
    internal fun classifyUdsStatusCategory(status: Int): UdsStatusCategory {
        return when {
            status and 0x83 != 0 -> UdsStatusCategory.ACTIVE_CURRENT
            status and 0x04 != 0 -> UdsStatusCategory.PENDING
            status and 0x28 != 0 -> UdsStatusCategory.CONFIRMED_HISTORY
            else -> UdsStatusCategory.MONITOR_ONLY
        }
    }

    /**
     * Example: "7E8 62 F1 90" gives 7E 62 F1 90, because the odd digit of 7E8 is dropped. "NO
     * DATA" gives nothing, because its hex letters are joined to other letters.
     */
    private fun extractHexBytes(raw: String): List<Int> {
        // Every non-overlapping pair of hex characters inside a run that is not joined to other
        // letters or digits becomes one byte. A lone leftover digit is dropped.
        return Regex("(?i)(?<![0-9A-Z])[0-9A-F]+(?![0-9A-Z])").findAll(raw)
            .flatMap { match -> match.value.chunked(2).asSequence() }
            .filter { it.length == 2 }
            .mapNotNull { pair -> pair.toIntOrNull(16) }
            .toList()
    }

    /**
     * A plain case-insensitive substring test, so the header may appear anywhere in the reply.
     */
    private fun isPositive(raw: String, positiveHeader: String): Boolean {
        return raw.uppercase(Locale.US).contains(positiveHeader.uppercase(Locale.US))
    }

    /**
     * Collapses every whitespace run, including line breaks, to one space so a description stays
     * on one report line.
     */
    private fun cleanText(value: String): String {
        return value.replace(Regex("\\s+"), " ").trim()
    }

    /**
     * Masks to the low byte first, so 10 gives "0A" and 0x1FF gives "FF".
     */
    private fun Int.hex2(): String = and(0xFF).toString(16).padStart(2, '0').uppercase(Locale.US)

    /**
     * Uses only the low four bits.
     */
    private fun Int.hexNibble(): Char = "0123456789ABCDEF"[and(0x0F)]

    /**
     * The labels appear in the report's summary and category lines, and the constant order matches
     * the checks in classifyUdsStatusCategory.
     */
    enum class UdsStatusCategory(val label: String) {
        ACTIVE_CURRENT("active/current"),
        PENDING("pending"),
        CONFIRMED_HISTORY("confirmed/history"),
        MONITOR_ONLY("monitor only")
    }
}
