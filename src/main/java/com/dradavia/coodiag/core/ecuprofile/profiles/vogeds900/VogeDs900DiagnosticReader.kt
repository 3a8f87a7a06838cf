/*
 * Reads identification, session and trouble-code data from one engine control unit over an ELM327
 * adapter and turns each reply into EcuSpecialValue entries for a report. The suspend entry point
 * takes the shared session and addresses physical header 7E0. It goes past the UDS default-session
 * probe only when that probe answers positively, and then sends extended-session, TesterPresent,
 * twelve ReadDataByIdentifier requests and one DTC-by-status-mask request. Every request goes
 * through sendCommand, which logs the reply to the caller's debug list. The decoders turn that
 * text back into bytes with extractHexBytes before looking for the UDS positive-response prefix.
 * On exit the adapter is set back to functional header 7DF, with headers off and CAN auto
 * formatting on.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.vogeds900

import android.content.Context
import com.dradavia.coodiag.core.dtc.DtcResolver
import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue
import com.dradavia.coodiag.core.elm327.Elm327Command
import com.dradavia.coodiag.core.elm327.Elm327Session
import com.dradavia.coodiag.core.obd.ObdVehicleInfo
import com.dradavia.coodiag.core.obd.sanitizeObdRawText
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import kotlinx.coroutines.delay
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException

/**
 * Holds no fields of its own: all state lives in the shared runtime session and in the lists
 * passed in by callers.
 */
object VogeDs900DiagnosticReader {

    /**
     * Returns the entries gathered so far on every exit except cancellation. That is an empty list
     * without a connected session, the reference and session entries when the default-session
     * probe fails, and all entries through the DTC entry otherwise. Context is used only for DTC
     * name lookup and may be null.
     */
    suspend fun readSafeVogeDs900Data(
        context: Context?,
        debug: MutableList<String>
    ): List<EcuSpecialValue> {
        // The adapter comes from the process-wide runtime session. A missing or disconnected
        // session yields an empty list before any command is sent or debug line is written.
        val session = ObdRuntimeSession.INSTANCE.elm327Session ?: return emptyList()
        if (!session.isConnected) return emptyList()

        val values = mutableListOf<EcuSpecialValue>()

        return try {
            debug.add("VOGE DS900 MED17.8.10 safe read-only identification started")

            // The reference entry is added before any traffic, so a run that fails on its first
            // command still returns it.
            values.add(
                EcuSpecialValue(
                    key = "voge_ds900_reference",
                    nameEn = "VOGE DS900 MED17.8.10 reference",
                    nameDe = "VOGE DS900 MED17.8.10 Referenz",
                    value = "Reference markers: LLCVPX1A, CALID 8814LX28502CLXMT, CVN 223DED04, Bosch MED17.8.10 / MED17810, UAES, Q8814/LX2850.2, F01R00D3F6, F01RB0D3F6, GC0103A619, KEL900.",
                    commandUsed = "VOGE DS900 profile",
                    category = "VOGE DS900 Reference"
                )
            )

            // ATSH sets the CAN request header; 7E0 addresses one ECU physically instead of
            // broadcasting. The reply is not checked.
            sendCommand(session, debug, "ATSH7E0", "Set physical request header 7E0", 2500L)

            // Service 10 subfunction 01 requests the default session; a positive reply starts with
            // 50 01, which is the service ID plus 0x40, then the subfunction.
            val defaultSession = sendCommand(
                session = session,
                debug = debug,
                command = "1001",
                description = "UDS default session probe",
                timeoutMs = 2500L
            )

            values.add(
                EcuSpecialValue(
                    key = "voge_ds900_uds_default_session",
                    nameEn = "UDS default session probe",
                    nameDe = "UDS Default-Session Test",
                    value = defaultSession.ifBlank { "not available" },
                    rawResponse = defaultSession,
                    commandUsed = "UDS 1001",
                    category = "VOGE DS900 UDS Session"
                )
            )

            // Gate for all deeper requests. isPositive looks for 5001 anywhere in the reply once
            // spaces and line breaks are removed, so "50 01 00 32 01 F4" passes, while a blank
            // reply or the negative reply "7F 10 11" does not.
            if (!isPositive(defaultSession, "5001")) {
                values.add(
                    EcuSpecialValue(
                        key = "voge_ds900_uds_not_available",
                        nameEn = "VOGE DS900 UDS deep readout",
                        nameDe = "VOGE DS900 UDS Deep-Readout",
                        value = "UDS did not answer on 7E0/7E8 with the current transport. Standard OBD/Mode09/LiveData remain valid; deep DID/DTC probing was skipped to keep the connection stable.",
                        rawResponse = defaultSession,
                        commandUsed = "UDS guard",
                        category = "VOGE DS900 UDS Session"
                    )
                )

                // Restores the header and returns the reference, probe and notice entries; the
                // finally block still runs on this return.
                restoreObdHeader(session, debug, "VOGE DS900 UDS 1001 not supported / no data")
                return values
            }

            // Extended session 10 03 gets a longer timeout. Its reply is recorded but not checked,
            // so the DID and DTC requests go ahead whether or not it is accepted.
            val extendedSession = sendCommand(
                session = session,
                debug = debug,
                command = "1003",
                description = "UDS extended session candidate",
                timeoutMs = 3500L
            )

            values.add(
                EcuSpecialValue(
                    key = "voge_ds900_uds_extended_session",
                    nameEn = "UDS extended session candidate",
                    nameDe = "UDS Extended Session Kandidat",
                    value = extendedSession.ifBlank { "not available" },
                    rawResponse = extendedSession,
                    commandUsed = "UDS 1003",
                    category = "VOGE DS900 UDS Session"
                )
            )

            // 80 ms pause between consecutive UDS requests, the same pause used after each DID
            // read.
            delay(80L)

            // TesterPresent 3E 00; the reply is stored as it is, positive or not.
            val testerPresent = sendCommand(
                session = session,
                debug = debug,
                command = "3E00",
                description = "UDS TesterPresent",
                timeoutMs = 2500L
            )

            values.add(
                EcuSpecialValue(
                    key = "voge_ds900_tester_present",
                    nameEn = "TesterPresent response",
                    nameDe = "TesterPresent Antwort",
                    value = testerPresent.ifBlank { "not available" },
                    rawResponse = testerPresent,
                    commandUsed = "UDS 3E00",
                    category = "VOGE DS900 UDS Session"
                )
            )

            // Each triple holds the DID, the English label and the German label. The DID is
            // appended to service 22, so F190 is sent as 22F190 and a positive reply begins 62 F1
            // 90.
            val didCandidates = listOf(
                Triple("F111", "Software ID / CALID candidate", "Software-ID / CALID Kandidat"),
                Triple("F187", "ECU spare part number candidate", "ECU-Teilenummer Kandidat"),
                Triple("F188", "ECU software reference candidate", "ECU Software-Referenz Kandidat"),
                Triple("F18A", "System supplier identifier candidate", "Systemlieferantenkennung Kandidat"),
                Triple("F190", "VIN", "VIN"),
                Triple("F191", "Hardware number candidate", "Hardware-Nummer Kandidat"),
                Triple("F192", "System hardware/software candidate", "System Hardware/Software Kandidat"),
                Triple("F194", "Bosch software/calibration number candidate", "Bosch Software-/Kalibriernummer Kandidat"),
                Triple("F195", "ECU software version candidate", "ECU Softwareversion Kandidat"),
                Triple("F197", "Variant/application candidate", "Varianten-/Applikationskennung Kandidat"),
                Triple("F19F", "Software reference candidate", "Software-Referenz Kandidat"),
                Triple("F1F7", "TPROT/security marker candidate", "TPROT-/Security-Marker Kandidat")
            )

            for ((did, nameEn, nameDe) in didCandidates) {
                // A lost connection ends the loop and skips the remaining DIDs. The DTC request
                // below then returns blank text and produces the no-data entry.
                if (!session.isConnected) break

                val response = sendCommand(
                    session = session,
                    debug = debug,
                    command = "22$did",
                    description = "VOGE DS900 DID $did",
                    timeoutMs = 3500L
                )

                addDid(
                    values = values,
                    did = did,
                    nameEn = nameEn,
                    nameDe = nameDe,
                    rawResponse = response
                )

                delay(80L)
            }

            // Service 19 subfunction 02 with mask FF asks for DTCs matching any status bit; it has
            // the longest timeout in the run.
            val dtcResponse = sendCommand(
                session = session,
                debug = debug,
                command = "1902FF",
                description = "UDS DTC by status mask FF",
                timeoutMs = 6000L
            )

            values.addAll(parseUdsDtcValues(context, dtcResponse, "FF"))

            values
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            debug.add("VOGE DS900 safe read-only identification error: ${e.message ?: "unknown"}")
            values
        } finally {
            // Runs on every exit path, including the early return and exceptions.
            restoreObdHeader(session, debug, "VOGE DS900 readout finished")
        }
    }

    fun buildMode09ReportValues(info: ObdVehicleInfo): List<EcuSpecialValue> {
        return VogeDs900Mode09Profile.buildReportValues(info)
    }

    private fun addDid(
        values: MutableList<EcuSpecialValue>,
        did: String,
        nameEn: String,
        nameDe: String,
        rawResponse: String
    ) {
        // Printable text is preferred. If it comes out blank, the payload is shown as spaced hex
        // instead, so 62 F1 87 01 02 gives "01 02". Both forms are blank when the reply lacks the
        // 62 plus DID prefix.
        val ascii = decodeUdsDidAscii(rawResponse, did)

        val decoded = ascii.ifBlank {
            decodeUdsDidHexPayload(rawResponse, did)
        }

        // An entry counts as supported only when the reply decodes to data after the DID.
        values.add(
            EcuSpecialValue(
                key = "voge_ds900_did_${did.lowercase(Locale.US)}",
                nameEn = nameEn,
                nameDe = nameDe,
                value = decoded.ifBlank { "not available" },
                rawResponse = rawResponse,
                commandUsed = "UDS 22$did",
                category = "VOGE DS900 UDS Identification",
                supported = decoded.isNotBlank()
            )
        )
    }

    /**
     * Finds the first run 62 hi lo, where hi and lo are the two DID bytes. It returns the bytes
     * after it up to the first 00, drops non-printable bytes and trims spaces. A DID that is not
     * four hex digits, fewer than three bytes, or no match gives an empty string.
     */
    private fun decodeUdsDidAscii(rawResponse: String, did: String): String {
        val upperDid = did.uppercase(Locale.US)
        val bytes = extractHexBytes(rawResponse)

        if (upperDid.length != 4 || bytes.size < 3) return ""

        val hi = upperDid.substring(0, 2).toIntOrNull(16) ?: return ""
        val lo = upperDid.substring(2, 4).toIntOrNull(16) ?: return ""

        // The range ends at size minus 3 so that index + 2 stays in bounds; with exactly three
        // bytes only index 0 is checked.
        for (index in 0..(bytes.size - 3)) {
            if (bytes[index] == 0x62 && bytes[index + 1] == hi && bytes[index + 2] == lo) {
                return bytes
                    .drop(index + 3)
                    .takeWhile { it != 0 }
                    .filter { it in 32..126 }
                    .map { it.toChar() }
                    .joinToString("")
                    .trim()
            }
        }

        return ""
    }

    /**
     * Uses the same prefix search as decodeUdsDidAscii, but keeps every following byte, zeros
     * included, as two-digit hex. A prefix with nothing after it gives an empty string.
     */
    private fun decodeUdsDidHexPayload(rawResponse: String, did: String): String {
        val upperDid = did.uppercase(Locale.US)
        val bytes = extractHexBytes(rawResponse)

        if (upperDid.length != 4 || bytes.size < 3) return ""

        val hi = upperDid.substring(0, 2).toIntOrNull(16) ?: return ""
        val lo = upperDid.substring(2, 4).toIntOrNull(16) ?: return ""

        for (index in 0..(bytes.size - 3)) {
            if (bytes[index] == 0x62 && bytes[index + 1] == hi && bytes[index + 2] == lo) {
                return bytes
                    .drop(index + 3)
                    .joinToString(" ") { hex2(it) }
            }
        }

        return ""
    }

    /**
     * Builds exactly one report entry from a 19 02 reply. After the 59 02 marker the code expects
     * one availability-mask byte, then four-byte records of three DTC bytes and one status byte.
     */
    private fun parseUdsDtcValues(
        context: Context?,
        response: String,
        statusMask: String
    ): List<EcuSpecialValue> {
        val bytes = extractHexBytes(response)

        // The marker is the index of the first adjacent 59 02 pair, so any bytes before it are
        // skipped.
        val marker = bytes
            .windowed(size = 2, step = 1, partialWindows = false)
            .indexOfFirst { it[0] == 0x59 && it[1] == 0x02 }

        // At least one byte must follow the mask; otherwise the raw reply is kept under a key
        // ending in _raw. For example, 59 02 FF alone has size 3 and marker 0, and 3 <= 3 takes
        // this branch.
        if (marker < 0 || bytes.size <= marker + 3) {
            return listOf(
                EcuSpecialValue(
                    key = "voge_ds900_uds_dtc_${statusMask.lowercase(Locale.US)}_raw",
                    nameEn = "UDS DTC status mask $statusMask",
                    nameDe = "UDS DTC Statusmaske $statusMask",
                    value = "No decodable VOGE DS900 UDS DTC data",
                    rawResponse = response,
                    commandUsed = "UDS 1902$statusMask",
                    category = "VOGE DS900 UDS DTC"
                )
            )
        }

        val availabilityMask = bytes[marker + 2]
        val entries = mutableListOf<Pair<String, Int>>()
        var index = marker + 3

        // Only complete four-byte records are read, and a trailing partial record is ignored. For
        // example, 59 02 FF 01 23 00 08 reads one record at index 3 and gives P0123 with status
        // 08.
        while (index + 3 < bytes.size) {
            val b1 = bytes[index]
            val b2 = bytes[index + 1]
            val b3 = bytes[index + 2]
            val status = bytes[index + 3]
            index += 4

            // AA AA AA or FF FF FF in the three DTC bytes ends the scan, and any later records are
            // not read.
            if (
                (b1 == 0xAA && b2 == 0xAA && b3 == 0xAA) ||
                (b1 == 0xFF && b2 == 0xFF && b3 == 0xFF)
            ) break

            // All-zero records are skipped. Zero DTC bytes with a nonzero status still become
            // P0000, which is dropped below.
            if (b1 == 0 && b2 == 0 && b3 == 0 && status == 0) continue

            // Only the first two DTC bytes form the code; the third byte is read only by the
            // checks above.
            val dtcCode = sae16ToDtc(b1, b2)

            if (dtcCode != "P0000") {
                entries.add(dtcCode to status)
            }
        }

        // At most the first 30 records are listed, in reply order; repeats are not removed here.
        val unique = entries.take(30)

        val text = if (unique.isEmpty()) {
            "No decodable VOGE DS900 UDS DTC entries"
        } else {
            buildString {
                appendLine("Info: Extended UDS status for VOGE DS900 MED17.8.10.")
                if (entries.size > unique.size) {
                    appendLine("Info: Showing first ${unique.size} of ${entries.size} UDS entries. Complete raw response is saved below.")
                }

                // groupBy keeps first-seen order and merges repeats, so a code reported twice
                // lists both status bytes under one Code line.
                val grouped = unique.groupBy { it.first }

                for ((code, statuses) in grouped) {
                    // With a null context no lookup is made, and the generic candidate label is
                    // used.
                    val local = context?.let {
                        DtcResolver.INSTANCE.resolve(
                            it,
                            code
                        )
                    }

                    // A blank English name falls back to the German one; a missing result or a
                    // null English name gives the generic label.
                    val name = local?.let {
                        it.nameEn?.ifBlank { it.nameDe }
                    } ?: "VOGE DS900 MED17.8.10 DTC candidate"

                    appendLine("Code: $code")
                    appendLine("Description: ${cleanText(name)}")

                    if (statuses.size > 1) {
                        appendLine("Status bytes: " + statuses.joinToString(", ") { "0x${hex2(it.second)}" })
                    } else {
                        appendLine("Status byte: 0x${hex2(statuses.first().second)}")
                    }

                    appendLine("Classification: Extended UDS status only - OBD 03/07 remains authoritative")
                    appendLine()
                }
            }.trim()
        }

        // On this path the value always begins with the availability-mask line, even when no
        // record decodes.
        return listOf(
            EcuSpecialValue(
                key = "voge_ds900_uds_dtc_1902${statusMask.lowercase(Locale.US)}",
                nameEn = "Extended UDS DTC status mask $statusMask",
                nameDe = "Erweiterter UDS-DTC-Status Maske $statusMask",
                value = "Availability mask: 0x${hex2(availabilityMask)}\n$text",
                rawResponse = response,
                commandUsed = "UDS 1902$statusMask",
                category = "VOGE DS900 UDS DTC"
            )
        )
    }

    /**
     * Matches a substring of the cleaned text rather than a byte position. Both arguments are
     * uppercased, so letter case does not matter.
     */
    private fun isPositive(raw: String, positiveSid: String): Boolean {
        val clean = raw.replace(" ", "").replace("\r", "").replace("\n", "").uppercase(Locale.US)
        return clean.contains(positiveSid.uppercase(Locale.US))
    }

    /**
     * The top two bits of b1 pick P, C, B or U, the next two bits give the first digit, and three
     * nibbles follow. For example, 01 23 gives P0123, and C1 23 has family bits 3, so it gives
     * U0123.
     */
    private fun sae16ToDtc(b1: Int, b2: Int): String {
        val family = when ((b1 and 0xC0) shr 6) {
            0 -> 'P'
            1 -> 'C'
            2 -> 'B'
            3 -> 'U'
            else -> 'U'
        }

        return buildString {
            append(family)
            append(((b1 and 0x30) shr 4).toString(16).uppercase(Locale.US))
            append((b1 and 0x0F).toString(16).uppercase(Locale.US))
            append(((b2 and 0xF0) shr 4).toString(16).uppercase(Locale.US))
            append((b2 and 0x0F).toString(16).uppercase(Locale.US))
        }
    }

    /**
     * Pairs adjacent hex characters regardless of spacing. "62F190" and "62 F1 90" both give
     * [0x62, 0xF1, 0x90]. A run joined to other letters or digits, as in "BUFFER FULL", gives none.
     */
    private fun extractHexBytes(raw: String): List<Int> {
        // Matching ignores case, so lowercase hex is read too. An odd-length run keeps its full
        // pairs and drops the last digit, so "ABC" gives only 0xAB.
        return Regex("(?i)(?<![0-9A-Z])[0-9A-F]+(?![0-9A-Z])")
            .findAll(raw)
            .flatMap { match -> match.value.chunked(2).asSequence() }
            .filter { it.length == 2 }
            .map { it.toInt(16) }
            .toList()
    }

    /**
     * Restore failures are logged rather than thrown, so a call from the reader's finally block
     * does not replace its result. Nothing is sent while disconnected.
     */
    private suspend fun restoreObdHeader(
        session: Elm327Session,
        debug: MutableList<String>,
        reason: String
    ) {
        try {
            if (!session.isConnected) return

            debug.add("VOGE DS900 restore OBD header: $reason")
            // 7DF is the functional OBD request header; ATH0 hides reply headers and ATCAF1
            // restores CAN auto formatting for standard requests.
            sendCommand(session, debug, "ATSH7DF", "Restore functional OBD header", 2500L)
            sendCommand(session, debug, "ATH0", "Headers off", 2500L)
            sendCommand(session, debug, "ATCAF1", "CAN auto formatting on", 2500L)
        } catch (e: Exception) {
            debug.add("VOGE DS900 OBD restore warning: ${e.message ?: "unknown"}")
        }
    }

    /**
     * Returns an empty string without sending when disconnected, so a lost link looks like an
     * empty reply. Otherwise the raw reply is passed through sanitizeObdRawText, logged with the
     * command and returned. Timeout and retries go to the session unchanged, with no retry by
     * default.
     */
    private suspend fun sendCommand(
        session: Elm327Session,
        debug: MutableList<String>,
        command: String,
        description: String,
        timeoutMs: Long = 5000L,
        retryCount: Int = 0
    ): String {
        if (!session.isConnected) return ""

        val result = session.send(
            Elm327Command(
                command = command,
                description = description,
                timeoutMs = timeoutMs,
                retries = retryCount
            )
        )

        val cleaned = sanitizeObdRawText(result.rawResponse)
        debug.add("$command RAW: $cleaned")
        return cleaned
    }

    /**
     * Collapses every whitespace run, line breaks included, into one space so that a resolved name
     * fits on its Description line.
     */
    private fun cleanText(value: String): String {
        return value
            .replace(Regex("\\s+"), " ")
            .trim()
    }

    /**
     * Keeps the low byte and pads it to two uppercase digits, so 8 gives 08 and 300 gives 2C.
     */
    private fun hex2(value: Int): String {
        return (value and 0xFF).toString(16).padStart(2, '0').uppercase(Locale.US)
    }
}
