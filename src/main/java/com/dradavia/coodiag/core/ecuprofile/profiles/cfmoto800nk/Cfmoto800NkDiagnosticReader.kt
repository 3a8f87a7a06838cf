/*
 * Reads identification and diagnostic trouble code data from one engine ECU over an ELM327
 * adapter, and turns each answer into EcuSpecialValue rows for display. readSafeCfmoto800NkData
 * drives the exchange in a fixed order. It sets the request header and probes the UDS default
 * session, then stops unless the reply holds 5001. Otherwise it continues with extended session,
 * TesterPresent, a list of ReadDataByIdentifier DIDs and four ReadDTCInformation requests. Every
 * reply goes through extractHexBytes, which strips adapter status text and frame prefixes into a
 * flat byte list that the DID and DTC decoders search for a positive-response marker.
 * buildMode09ReportValues only reformats Mode 09 data already held in an ObdVehicleInfo.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.cfmoto800nk

import android.content.Context
import com.dradavia.coodiag.core.dtc.DtcResolver
import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue
import com.dradavia.coodiag.core.elm327.Elm327Command
import com.dradavia.coodiag.core.elm327.Elm327Session
import com.dradavia.coodiag.core.obd.ObdVehicleInfo
import com.dradavia.coodiag.core.obd.sanitizeObdRawText
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/**
 * Holds no mutable fields; all state for a readout lives in local variables of
 * readSafeCfmoto800NkData.
 */
object Cfmoto800NkDiagnosticReader {
    /**
     * Sent with ATSH before any UDS request; the response ID is used only in the text shown when
     * the default-session probe fails.
     */
    private const val CONNECTOR_REQUEST_ID = "7E0"
    private const val CONNECTOR_RESPONSE_ID = "7E8"
    /**
     * Upper bound on DTC entries printed per list; extra entries are still counted, but they are
     * visible only in the saved raw response.
     */
    private const val MAX_DEEP_DTC_RECORDS = 30

    /**
     * One kept four-byte record from a 19 02 or 19 0A list; parseUdsDtcValues fills the first
     * three fields with the DTC bytes in received order and status with the fourth byte.
     */
    data class UdsDtcEntry(
        val a: Int,
        val b: Int,
        val c: Int,
        val status: Int
    )

    private fun addMode09Value(
        items: MutableList<EcuSpecialValue>,
        id: String,
        name: String,
        nameDe: String,
        value: String,
        rawResponse: String = "",
        source: String = "Mode 09"
    ) {
        /**
         * A row is emitted only if there is something to show; a blank value with a non-blank raw
         * response still gives a row whose value reads not available.
         */
        if (value.isBlank() && rawResponse.isBlank()) return
        items += EcuSpecialValue(
            id = id,
            name = name,
            nameDe = nameDe,
            value = value.ifBlank { "not available" },
            rawResponse = rawResponse,
            source = source,
            group = "CFMOTO 800NK Mode 09"
        )
    }

    /**
     * Spaces and line breaks are removed before matching, so a reply such as "50 01 00 32" still
     * matches "5001"; the test is a substring match anywhere in the reply, not anchored to its
     * start.
     */
    private fun containsPositiveResponse(raw: String, expected: String): Boolean {
        val compact = raw
            .replace(" ", "")
            .replace("\r", "")
            .replace("\n", "")
            .uppercase(Locale.US)
        return compact.contains(expected.uppercase(Locale.US))
    }

    /**
     * Masks to the low eight bits and zero-pads, so 5 gives "05" and -1 gives "FF".
     */
    private fun hexByteText(value: Int): String = (value and 0xFF).toString(16).padStart(2, '0').uppercase(Locale.US)

    /**
     * Example: a payload of 31 2E 30 00 41 yields "1.0", because takeWhile stops at the 00 and the
     * trailing 41 is dropped; a payload with no printable bytes yields an empty string.
     */
    private fun decodeUdsDidAscii(raw: String, did: String): String {
        val payload = udsDidPayload(raw, did)

        if (payload.isEmpty()) return ""

        // Stop at a NUL or 0xCC filler byte, keep printable ASCII only
        return payload
            .takeWhile { it != 0 && it != 0xCC }
            .filter { it in 0x20..0x7E }
            .map { it.toChar() }
            .joinToString("")
            .trim()
    }

    /**
     * Renders the whole payload after the DID echo, filler bytes included, so addDid can fall back
     * to it when no printable text was found.
     */
    private fun decodeUdsDidHexPayload(raw: String, did: String): String =
        udsDidPayload(raw, did).joinToString(separator = " ") { hexByteText(it) }

    /**
     * Expects 59 01, the availability mask, the format identifier, then a big-endian two-byte
     * count, so six bytes from the marker; 59 01 FF 01 00 03 gives 3, and fewer bytes give null.
     */
    private fun decodeUdsDtcCount(raw: String): Int? {
        val bytes = extractHexBytes(raw)
        // 0x59 0x01: positive response to ReadDTCInformation / reportNumberOfDTCByStatusMask
        val markerIndex = bytes.windowed(size = 2, step = 1).indexOfFirst { it[0] == 0x59 && it[1] == 0x01 }
        if (markerIndex < 0 || bytes.size < markerIndex + 6) return null

        return (bytes[markerIndex + 4] shl 8) or bytes[markerIndex + 5]
    }

    /**
     * Joins the name of each set bit from low to high; 0x09 gives "test failed, confirmed DTC" and
     * 0x00 gives an empty string, which callers treat as no status text.
     */
    private fun decodeUdsStatusByte(status: Int): String {
        val parts = mutableListOf<String>()
        if (status and 0x01 != 0) parts += "test failed"
        if (status and 0x02 != 0) parts += "test failed this operation cycle"
        if (status and 0x04 != 0) parts += "pending DTC"
        if (status and 0x08 != 0) parts += "confirmed DTC"
        if (status and 0x10 != 0) parts += "test not completed since last clear"
        if (status and 0x20 != 0) parts += "test failed since last clear"
        if (status and 0x40 != 0) parts += "test not completed this operation cycle"
        if (status and 0x80 != 0) parts += "warning indicator requested"
        return parts.joinToString(separator = ", ")
    }

    private fun extractHexBytes(raw: String): List<Int> {
        // Adapter status words and the prompt are removed before parsing, and carriage returns
        // become line breaks so that each frame line is handled on its own.
        val cleaned = raw.uppercase(Locale.US)
            .replace("SEARCHING...", "")
            .replace("SEARCHING", "")
            .replace("BUFFER FULL", "")
            .replace("NO DATA", "")
            .replace("STOPPED", "")
            .replace(">", "")
            .replace("\r", "\n")

        val bytes = mutableListOf<Int>()

        cleaned.split("\n").forEach { rawLine ->
            // Drop ISO-TP frame index prefixes like "0:" or "1:"
            val line = rawLine.trim().replace(Regex("^[0-9A-F]:\\s*"), "")
            val compact = line.replace(" ", "")

            // A line is kept only if, after the prefix and spaces are dropped, it is an
            // even-length run of hex digits; a three-digit length line such as "014", or any line
            // with other text, is skipped whole.
            if (compact.length >= 2 && compact.length % 2 == 0 && compact.matches(Regex("[0-9A-F]+"))) {
                compact.chunked(2).forEach { pair ->
                    val value = pair.toIntOrNull(16)
                    if (value != null) bytes += value
                }
            }
        }

        return bytes
    }

    /**
     * Treats a negative response (7F) to service 22 with any of the four listed codes, or a NO
     * DATA reply, as unsupported; the reply is compacted first so that split frames still match.
     */
    private fun isUnsupportedDidResponse(raw: String): Boolean {
        val compact = raw
            .replace(" ", "")
            .replace("\r", "")
            .replace("\n", "")
            .uppercase(Locale.US)
        return compact.contains("7F2231") ||
                compact.contains("7F2211") ||
                compact.contains("7F2212") ||
                compact.contains("7F2210") ||
                compact.contains("NODATA")
    }

    /**
     * Builds exactly one row from a 1901FF reply; the mask and format identifier are the two bytes
     * after the marker, and the same six-byte length test guards this text and decodeUdsDtcCount.
     */
    private fun parseUdsDtcCountValues(raw: String): List<EcuSpecialValue> {
        val bytes = extractHexBytes(raw)
        val markerIndex = bytes.windowed(size = 2, step = 1).indexOfFirst { it[0] == 0x59 && it[1] == 0x01 }
        val textValue = if (markerIndex >= 0 && bytes.size >= markerIndex + 6) {
            val mask = bytes[markerIndex + 2]
            val formatIdentifier = bytes[markerIndex + 3]
            val count = decodeUdsDtcCount(raw) ?: 0
            "Availability mask: 0x${hexByteText(mask)}\nDTC format identifier: 0x${hexByteText(formatIdentifier)}\nDTC count: $count"
        } else {
            "No decodable UDS DTC count data"
        }

        return listOf(
            EcuSpecialValue(
                id = "cfmoto_800nk_uds_dtc_count_ff",
                name = "UDS DTC count by status mask FF",
                nameDe = "UDS-DTC-Anzahl nach Statusmaske FF",
                value = textValue,
                rawResponse = raw,
                source = "UDS 1901FF",
                group = "CFMOTO 800NK UDS DTC"
            )
        )
    }

    /**
     * Decodes a 19 02 list (populatedBlocks 0x02) or a 19 0A list (0x0A) into one text row.
     * populatedBlocks is the echoed sub-function searched for after 0x59, while statusMaskName
     * only shapes the labels, the id and the classification line. bufferFull and
     * expectedRecordCount feed the incompleteness warnings.
     */
    private fun parseUdsDtcValues(
        context: Context?,
        statusMaskName: String,
        raw: String,
        populatedBlocks: Int,
        bufferFull: Boolean = false,
        expectedRecordCount: Int? = null
    ): List<EcuSpecialValue> {
        val bytes = extractHexBytes(raw)
        // 0x59 followed by the echoed sub-function marks the positive response
        val markerIndex = bytes.windowed(size = 2, step = 1).indexOfFirst { it[0] == 0x59 && it[1] == populatedBlocks }
        // For 0x0A the request label ignores statusMaskName; any other value is labelled as a 1902
        // request with that mask.
        val request = if (populatedBlocks == 0x0A) "190A" else "1902$statusMaskName"
        val displayName = if (populatedBlocks == 0x0A) "Supported UDS DTC list" else "Extended UDS DTC status mask $statusMaskName"
        val displayNameDe = if (populatedBlocks == 0x0A) "Unterstützte UDS-DTC-Liste" else "Erweiterter UDS-DTC-Status Maske $statusMaskName"
        val id = "cfmoto_800nk_uds_dtc_" + statusMaskName.lowercase(Locale.US)

        // Needs at least the marker pair plus the availability mask byte; otherwise a single
        // fallback row with the raw reply and a _raw id is returned.
        if (markerIndex < 0 || bytes.size <= markerIndex + 2) {
            return listOf(
                EcuSpecialValue(
                    id = "${id}_raw",
                    name = "UDS DTC data $statusMaskName",
                    nameDe = "UDS-DTC-Daten $statusMaskName",
                    value = "No decodable UDS DTC data",
                    rawResponse = raw,
                    source = "UDS $request",
                    group = "CFMOTO 800NK UDS DTC"
                )
            )
        }

        val availabilityMask = bytes[markerIndex + 2]
        val payloadStart = markerIndex + 3
        val payloadLength = bytes.size - payloadStart
        // Records start after the availability mask; for example, 10 payload bytes give 2 complete
        // records and 2 trailing bytes, and those trailing bytes mark the list as incomplete.
        val completeRecords = payloadLength / 4
        val trailingBytes = payloadLength % 4
        val entries = mutableListOf<UdsDtcEntry>()

        // Each record: 3 DTC bytes + 1 status byte; empty and filler records are skipped
        var index = payloadStart
        // The index + 3 test ensures four bytes remain, so a trailing partial record is never
        // read.
        while (index + 3 < bytes.size) {
            val b1 = bytes[index]
            val b2 = bytes[index + 1]
            val b3 = bytes[index + 2]
            val status = bytes[index + 3]
            // All-zero records, and records whose three DTC bytes are all AA or all FF whatever
            // their status, count toward completeRecords but are not kept as entries.
            if (!(b1 == 0x00 && b2 == 0x00 && b3 == 0x00 && status == 0x00) &&
                !(b1 == 0xAA && b2 == 0xAA && b3 == 0xAA) &&
                !(b1 == 0xFF && b2 == 0xFF && b3 == 0xFF)
            ) {
                entries.add(UdsDtcEntry(b1, b2, b3, status))
            }
            index += 4
        }

        // Compares the ECU count with complete records received, skipped empty ones included, not
        // with the kept entries.
        val declaredRecordsIncomplete = expectedRecordCount != null && completeRecords < expectedRecordCount
        // The BUFFER FULL text is checked on the raw reply because extractHexBytes strips it
        // before decoding.
        val bufferFullReported = bufferFull || raw.contains("BUFFER FULL", ignoreCase = true)
        val listIncomplete = bufferFullReported || declaredRecordsIncomplete || trailingBytes > 0
        val shownEntries = entries.take(MAX_DEEP_DTC_RECORDS)

        val lines = mutableListOf<String>()
        lines += "Availability mask: 0x${hexByteText(availabilityMask)}"
        expectedRecordCount?.let { lines += "ECU-reported DTC records: $it" }
        lines += "Complete DTC records received: $completeRecords"
        // With no kept entries only one combined incompleteness warning is printed; with entries,
        // each cause gets its own line.
        if (entries.isEmpty()) {
            lines += "No UDS DTC entries returned by ECU"
            if (listIncomplete) lines += "Warning: The UDS response is incomplete."
        } else {
            lines += "Decoded non-empty entries: ${entries.size}"
            if (bufferFullReported) lines += "Warning: Adapter reported BUFFER FULL; this UDS list is incomplete."
            if (declaredRecordsIncomplete) lines += "Warning: ECU reported $expectedRecordCount records, but only $completeRecords complete records were received."
            if (trailingBytes > 0) lines += "Warning: Response ended with $trailingBytes incomplete record byte(s)."
            if (entries.size > shownEntries.size) lines += "Showing first ${shownEntries.size} entries; complete received raw response is saved below."

            shownEntries.forEach { entry ->
                val hex = "${hexByteText(entry.a)}${hexByteText(entry.b)}${hexByteText(entry.c)}"
                // Only the first two DTC bytes form the SAE-style code; the third byte appears
                // only in the raw hex.
                val sae = sae16ToDtc(entry.a, entry.b)
                // Without a Context no definition lookup happens, and the SAE hint carries no name
                // suffix.
                val dtcDefinition = context?.let { DtcResolver.INSTANCE.resolve(it, sae) }
                val statusHex = hexByteText(entry.status)
                val statusText = decodeUdsStatusByte(entry.status)
                lines += "Raw UDS DTC: 0x$hex"
                // A code of P0000, meaning both first bytes are zero, gets no SAE hint line.
                if (sae != "P0000") {
                    val name = dtcDefinition?.nameEn?.takeIf { name -> name.isNotBlank() }?.let { name -> " - $name" }.orEmpty()
                    lines += "SAE hint: ${sae}${name}"
                }
                lines += "Status byte: 0x$statusHex${statusText.takeIf { it.isNotBlank() }?.let { text -> " ($text)" }.orEmpty()}"
                // Only the 09 mask is labelled an active/confirmed candidate; the FF and SUPPORTED
                // lists both get the extended-status wording.
                lines += if (statusMaskName == "09") "Classification: active/confirmed UDS status candidate" else "Classification: extended UDS status; OBD 03/07/0A remains authoritative"
                lines += ""
            }
        }
        // trim removes the blank separator line left after the last entry.
        val textValue = lines.joinToString(separator = "\n").trim()
        return listOf(
            EcuSpecialValue(
                id = id,
                name = displayName,
                nameDe = displayNameDe,
                value = textValue,
                rawResponse = raw,
                source = "UDS $request",
                group = "CFMOTO 800NK UDS DTC"
            )
        )
    }

    /**
     * Picks the first usable form of a 22 DID reply: printable ASCII, else the hex payload, else a
     * not supported or not available note.
     */
    private fun addDid(
        items: MutableList<EcuSpecialValue>,
        did: String,
        label: String,
        labelDe: String,
        raw: String
    ) {
        val ascii = decodeUdsDidAscii(raw, did)
        val hexPayload = decodeUdsDidHexPayload(raw, did)
        val unsupported = isUnsupportedDidResponse(raw)
        val value = when {
            ascii.isNotBlank() -> ascii
            hexPayload.isNotBlank() -> hexPayload
            unsupported -> "not supported by ECU"
            else -> "not available"
        }
        // && binds tighter than ||, so a reply counts as plausible if it decoded to anything, or
        // if it was non-blank and not a listed negative response; an empty reply is never
        // plausible.
        val supported = ascii.isNotBlank() || hexPayload.isNotBlank() || !unsupported && raw.isNotBlank()

        items += EcuSpecialValue(
            id = "cfmoto_800nk_did_" + did.lowercase(Locale.US),
            name = label,
            nameDe = labelDe,
            value = value,
            rawResponse = raw,
            source = "UDS 22$did",
            group = "CFMOTO 800NK UDS Identification",
            isPlausible = supported
        )
    }

    /**
     * Reads the top two bits of byte1 as the letter and each remaining nibble as one digit; 0x01
     * 0x23 gives P0123 and 0xC1 0x00 gives U0100.
     */
    private fun sae16ToDtc(byte1: Int, byte2: Int): String {
        val system = (byte1 and 0xC0) shr 6
        val prefix = when (system) {
            0 -> "P"
            1 -> "C"
            2 -> "B"
            else -> "U"
        }
        val second = (byte1 and 0x30) shr 4
        val third = byte1 and 0x0F
        val fourth = (byte2 and 0xF0) shr 4
        val fifth = byte2 and 0x0F
        return "$prefix$second$third$fourth$fifth"
    }

    /**
     * Returns every byte after the first 62 <high> <low> sequence found; a DID that is not four
     * hex characters, or a reply without that echo, gives an empty list.
     */
    private fun udsDidPayload(raw: String, did: String): List<Int> {
        val normalizedDid = did.uppercase(Locale.US)
        if (normalizedDid.length != 4) return emptyList()
        val didHigh = normalizedDid.substring(0, 2).toIntOrNull(16) ?: return emptyList()
        val didLow = normalizedDid.substring(2, 4).toIntOrNull(16) ?: return emptyList()
        val bytes = extractHexBytes(raw)
        // 0x62 <DID high> <DID low>: positive ReadDataByIdentifier response
        for (index in 0 until bytes.size - 2) {
            if (bytes[index] == 0x62 && bytes[index + 1] == didHigh && bytes[index + 2] == didLow) {
                // Everything after the echo is kept, filler included; decodeUdsDidAscii cuts it
                // off at 00 or CC.
                return bytes.drop(index + 3)
            }
        }
        return emptyList()
    }

    /**
     * Maps Mode 09 data that was already read to rows in a fixed order; lists are joined into one
     * value, and empty fields are skipped by addMode09Value.
     */
    fun buildMode09ReportValues(v: ObdVehicleInfo): List<EcuSpecialValue> {
        val values = mutableListOf<EcuSpecialValue>()
        addMode09Value(values, "cfmoto_800nk_mode09_support", "Supported Mode 09 info types", "Unterstützte Mode-09 InfoTypes", v.supportedInfoTypes.joinToString(", "))
        addMode09Value(values, "cfmoto_800nk_mode09_vin", "Mode 09 VIN", "Mode 09 VIN", v.vin)
        addMode09Value(values, "cfmoto_800nk_mode09_calid", "Mode 09 Calibration ID", "Mode 09 Kalibrier-ID", v.calibrationIds.joinToString(" / "))
        addMode09Value(values, "cfmoto_800nk_mode09_cvn", "Mode 09 CVN", "Mode 09 CVN", v.cvns.joinToString(" / "))
        addMode09Value(values, "cfmoto_800nk_mode09_ecu_name", "Mode 09 ECU name", "Mode 09 ECU-Name", v.ecuName)
        // The two tracking rows store the sanitized data as rawResponse with only a fixed note as
        // value, and they appear only when data exists.
        if (v.inUsePerformanceTracking.isNotEmpty()) {
            addMode09Value(values, "cfmoto_800nk_mode09_0908_raw", "In-use performance tracking raw", "In-use Performance Tracking Rohdaten", "Mode 09 PID 08 raw data saved", v.inUsePerformanceTracking.joinToString("\n") { sanitizeObdRawText(it) }, "Mode 09 0908")
        }
        if (v.performanceTrackingCompression.isNotBlank()) {
            addMode09Value(values, "cfmoto_800nk_mode09_090b_raw", "Performance tracking compression raw", "Performance Tracking Compression Rohdaten", "Mode 09 PID 0B raw data saved", sanitizeObdRawText(v.performanceTrackingCompression), "Mode 09 090B")
        }
        return values
    }

    /**
     * Returns empty without a connected session. Each command's sanitized response is appended to
     * raw. On an exception other than cancellation, the values gathered so far are returned and
     * the error is logged to raw. Cancellation is passed on to the caller.
     */
    suspend fun readSafeCfmoto800NkData(context: Context?, raw: MutableList<String>): List<EcuSpecialValue> {
        val session = ObdRuntimeSession.INSTANCE.elm327Session
        if (session == null || !session.isConnected) return emptyList()

        val values = mutableListOf<EcuSpecialValue>()
        // Set by each command; tells whether the adapter reported BUFFER FULL
        var adapterBufferFull = false

        // Nested so it can update adapterBufferFull. It resets the flag before each send, so the
        // flag a DTC parser receives refers to the command just issued. When the link has dropped
        // it returns an empty string without logging.
        suspend fun sendReadOnlyCommand(
            session: Elm327Session,
            raw: MutableList<String>,
            command: String,
            description: String,
            timeoutMs: Long = 7_000L,
            retryCount: Int = 0
        ): String {
            adapterBufferFull = false
            if (!session.isConnected) return ""

            val response = session.send(
                Elm327Command(
                    command = command,
                    description = description,
                    timeoutMs = timeoutMs,
                    retries = retryCount
                )
            )
            adapterBufferFull = response.adapterBufferFull
            val sanitized = sanitizeObdRawText(response.rawResponse)
            // Logged before returning, so raw keeps each sent command's reply even if later
            // parsing throws.
            raw += "$command RAW: $sanitized"
            return sanitized
        }

        // An exception from any step ends the sequence; rows already added stay in values and are
        // returned below.
        try {
            raw += "CFMOTO 800NK ME17.8.10 safe read-only identification started"
            // Added before any traffic, so this row is present whenever a connected session
            // existed, even if every command fails.
            values += EcuSpecialValue(
                id = "cfmoto_800nk_reference",
                name = "CFMOTO 800NK ME17.8.10 reference",
                nameDe = "CFMOTO 800NK ME17.8.10 Referenz",
                value = "Confirmed Mode 09 markers: VIN prefix LCEPEYLL, CALID 8811CF27991A6KW7, CVN 4FD54AD7, ECU name ECM-EngineControl. Read-only diagnosis; service and READ/WRITE remain disabled until separately confirmed.",
                source = "CFMOTO 800NK profile",
                group = "CFMOTO 800NK Reference"
            )

            // The header reply is only logged; every later request relies on this header having
            // been sent first.
            sendReadOnlyCommand(session, raw, "ATSH$CONNECTOR_REQUEST_ID", "Set physical request header $CONNECTOR_REQUEST_ID", 3_000L)

            val defaultSession = sendReadOnlyCommand(session, raw, "1001", "UDS default session probe", 5_000L)
            values += EcuSpecialValue(
                id = "cfmoto_800nk_uds_default_session",
                name = "UDS default session probe",
                nameDe = "UDS Default-Session Test",
                value = defaultSession.ifBlank { "not available" },
                rawResponse = defaultSession,
                source = "UDS 1001",
                group = "CFMOTO 800NK UDS Session"
            )

            // Without 5001 anywhere in the reply, none of the later session, DID or DTC requests
            // are sent, and only the reference, probe and explanation rows are returned.
            if (!containsPositiveResponse(defaultSession, "5001")) {
                values += EcuSpecialValue(
                    id = "cfmoto_800nk_uds_not_available",
                    name = "CFMOTO 800NK UDS deep readout",
                    nameDe = "CFMOTO 800NK UDS Deep-Readout",
                    value = "UDS did not answer positively on 0x$CONNECTOR_REQUEST_ID/0x$CONNECTOR_RESPONSE_ID. Standard OBD, Mode 09 and LiveData remain valid; deep DID/DTC probing was skipped.",
                    rawResponse = defaultSession,
                    source = "UDS guard",
                    group = "CFMOTO 800NK UDS Session"
                )
                return values
            }

            // The extended-session reply is recorded but not checked; the DID reads follow
            // whatever it returned.
            val extendedSession = sendReadOnlyCommand(session, raw, "1003", "UDS extended session candidate", 5_000L)
            values += EcuSpecialValue(
                id = "cfmoto_800nk_uds_extended_session",
                name = "UDS extended session candidate",
                nameDe = "UDS Extended Session Kandidat",
                value = extendedSession.ifBlank { "not available" },
                rawResponse = extendedSession,
                source = "UDS 1003",
                group = "CFMOTO 800NK UDS Session"
            )
            // Short pause between requests; the same 80 ms delay follows each DID and each DTC
            // request except the last one.
            delay(80)

            val testerPresent = sendReadOnlyCommand(session, raw, "3E00", "UDS TesterPresent", 3_000L)
            values += EcuSpecialValue(
                id = "cfmoto_800nk_tester_present",
                name = "TesterPresent response",
                nameDe = "TesterPresent Antwort",
                value = testerPresent.ifBlank { "not available" },
                rawResponse = testerPresent,
                source = "UDS 3E00",
                group = "CFMOTO 800NK UDS Session"
            )

            // DIDs are read in this list order, and each yields one row whether it is supported or
            // not.
            val dids = listOf(
                Triple("F190", "VIN", "VIN"),
                Triple("F195", "Software version", "Softwareversion"),
                Triple("F193", "Hardware version", "Hardwareversion"),
                Triple("F192", "Software / base string", "Software / Basiskennung"),
                Triple("F194", "Software part / calibration", "Software-Teil / Kalibrierung"),
                Triple("F188", "System / calibration identifier", "System-/Kalibrierkennung"),
                Triple("F18A", "ECU supplier", "ECU-Lieferant"),
                Triple("F187", "ECU platform / part marker", "ECU-Plattform / Teilekennung"),
                Triple("F196", "Homologation class", "Homologationsklasse"),
                Triple("F197", "Engine identifier", "Motorkennung"),
                Triple("F0F0", "Platform marker", "Plattformkennung"),
                Triple("F1F1", "ECU family marker", "ECU-Familienkennung"),
                Triple("F1F2", "Vehicle platform marker", "Fahrzeugplattform-Kennung"),
                Triple("F089", "Boot / base software reference", "Boot- / Basissoftware-Referenz"),
                Triple("F181", "Calibration dataset reference", "Kalibrierungs-Datensatzreferenz"),
                Triple("F18C", "Production data candidate", "Produktionsdaten-Kandidat"),
                Triple("F15B", "Update status candidate", "Update-Status-Kandidat"),
                Triple("F191", "Hardware number candidate", "Hardware-Nummer Kandidat"),
                Triple("F19F", "Software reference candidate", "Software-Referenz Kandidat"),
                Triple("F189", "ECU role / name", "ECU-Rolle / ECU-Name"),
                Triple("F199", "Platform / variant identifier", "Plattform- / Variantenkennung"),
                Triple("F110", "ECU identification candidate", "ECU-Identifikations-Kandidat"),
                Triple("F111", "Software ID / CALID candidate", "Software-ID / CALID Kandidat"),
                Triple("F180", "Boot software candidate", "Bootsoftware-Kandidat"),
                Triple("F18B", "ECU manufacturing data candidate", "ECU-Fertigungsdaten-Kandidat"),
                Triple("F198", "Software / production identifier", "Software- / Produktionskennung"),
                Triple("F1A0", "Vehicle configuration candidate", "Fahrzeugkonfigurations-Kandidat"),
                Triple("F1F7", "Security / supplier marker candidate", "Security-/Lieferanten-Marker Kandidat")
            )

            dids.forEach { (did, label, labelDe) ->
                if (!session.isConnected) return@forEach
                val didResponse = sendReadOnlyCommand(
                    session = session,
                    raw = raw,
                    command = "22$did",
                    description = "CFMOTO 800NK DID $did",
                    timeoutMs = 7_000L
                )
                addDid(values, did, label, labelDe, didResponse)
                delay(80)
            }

            // Stays null if the count request is skipped or cannot be decoded, which turns off the
            // record-count check for the 1902FF list.
            var deepExpectedRecordCount: Int? = null

            if (session.isConnected) {
                val dtcCountFfResponse = sendReadOnlyCommand(session, raw, "1901FF", "UDS DTC count by status mask FF", 9_000L)
                deepExpectedRecordCount = decodeUdsDtcCount(dtcCountFfResponse)
                values += parseUdsDtcCountValues(dtcCountFfResponse)
                delay(80)
            }

            if (session.isConnected) {
                val dtcListActiveResponse = sendReadOnlyCommand(session, raw, "190209", "UDS active/confirmed DTC status mask 09", 9_000L)
                // adapterBufferFull here reflects the 190209 call made just before, because
                // sendReadOnlyCommand resets and sets it for each command.
                values += parseUdsDtcValues(context, "09", dtcListActiveResponse, 0x02, adapterBufferFull)
                delay(80)
            }

            if (session.isConnected) {
                val dtcListFullResponse = sendReadOnlyCommand(session, raw, "1902FF", "UDS full DTC status mask FF", 9_000L)
                // Only this list gets the expected record count, because the count was requested
                // with the same FF mask.
                values += parseUdsDtcValues(context, "FF", dtcListFullResponse, 0x02, adapterBufferFull, deepExpectedRecordCount)
                delay(80)
            }

            if (session.isConnected) {
                val dtcListSupportedResponse = sendReadOnlyCommand(session, raw, "190A", "UDS supported DTC list", 9_000L)
                // Each DTC step checks the connection again, so a drop partway through skips the
                // remaining steps instead of sending to a closed session.
                values += parseUdsDtcValues(context, "SUPPORTED", dtcListSupportedResponse, 0x0A, adapterBufferFull)
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            raw += "CFMOTO 800NK safe read-only identification error: ${error.message ?: "unknown"}"
        }

        return values
    }
}
