/*
 * Reads OBD live data, supported-PID lists and freeze-frame values, through the connected ELM327
 * session or, when there is none, through an open diagnostic transport. Each public entry point
 * first checks the shared ObdRuntimeSession flags and the profile match from
 * DiagnosticSessionStore. It hands Keihin/KWP and M4C profiles to their own managers and returns
 * empty results for K-line read-only profiles. On the generic path it builds mode/PID commands and
 * sends them one at a time. Each raw reply goes through normalizeHex, prefix matching and
 * decodeValue to become a LiveDataValue with chart samples, and loops return what they have
 * collected once the session or transport reports closed.
 */
package com.dradavia.coodiag.core.livedata

import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId
import com.dradavia.coodiag.core.ecuprofile.EcuProfileRegistry
import com.dradavia.coodiag.core.ecuprofile.EcuVariantId
import com.dradavia.coodiag.core.ecuprofile.profiles.keihin4t.KtmKeihinLiveDataManager
import com.dradavia.coodiag.core.ecuprofile.profiles.m4c.M4cLiveDataManager
import com.dradavia.coodiag.core.elm327.Elm327Command
import com.dradavia.coodiag.core.session.DiagnosticSessionStore
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import com.dradavia.coodiag.core.transport.DiagnosticProtocol
import com.dradavia.coodiag.core.transport.DiagnosticRequest
import com.dradavia.coodiag.core.transport.DiagnosticTransport
import com.dradavia.coodiag.core.transport.DiagnosticTransportType

import java.util.Locale

/**
 * Holds no state of its own; every call reads the current connection and profile match from the
 * shared session objects, so results follow whatever connection is active at call time.
 */
class GenericLiveDataManager {

    /**
     * Queries the supported-PID bitmap pages in order and collects every PID whose bit is set, as
     * two-digit uppercase hex strings. Pages after 0100 are sent only when the previous page
     * reported its last PID, so an ECU that answers only 0100 costs one round trip. With force =
     * true the running-diagnosis check is bypassed.
     */
    suspend fun discoverSupportedPids(force: Boolean = false): Set<String> {
        // While a diagnosis is flagged as running, nothing is sent and an empty set is returned
        // unless force is set.
        if (ObdRuntimeSession.INSTANCE.diagnosisRunning && !force) return emptySet()
        // Without an ELM327 session an open USB transport is read through the transport variants.
        val session = ObdRuntimeSession.INSTANCE.elm327Session ?: return activeTransport()?.let { discoverSupportedPidsWithTransport(it) } ?: emptySet()
        if (!session.isConnected) return emptySet()
        // Profile dispatch happens only after a connected ELM327 session exists; the transport
        // path above skips these profile checks. KWP2000_KLINE matches both this check and the
        // K-line read-only check, so it goes to the Keihin manager.
        if (isKeihinOrGenericKwpLiveDataProfile()) return KtmKeihinLiveDataManager.discoverSupported()
        if (isKLineReadOnlyProfile()) return emptySet()

        val result = mutableSetOf<String>()
        // forEach is inline, so the plain return statements inside it leave discoverSupportedPids
        // with the partial result, while return@forEach only skips the current page.
        supportedPidSupportCommands().forEach { command ->
            if (!session.isConnected) return result
            if (!shouldRequestPidSupportPage(command, result)) return@forEach
            try {
                val response = session.send(
                    Elm327Command(
                        command = command,
                        description = "Supported PIDs",
                        timeoutMs = 3000,
                        1
                    )
                )
                // Disconnect is checked again after each reply so a dropped link returns the pages
                // collected so far instead of parsing further.
                if (!session.isConnected) return result
                result += parseSupportedPids(
                    raw = response.rawResponse,
                    pageCommand = command
                )
            } catch (e: Exception) {
                // A failed page is skipped and the loop moves on; because its bits were never
                // added, any later page gated on a PID from it is skipped as well.
                if (!session.isConnected) return result
            }
        }
        // Only when the bitmap pages yield nothing and an M4C profile is matched does discovery
        // fall back to the M4C manager's own list.
        return if (result.isEmpty() && isM4cLiveDataProfile()) {
            M4cLiveDataManager.discoverSupportedDids()
        } else {
            result
        }
    }

    /**
     * Reads each known definition matching selectedPids with one request per definition and
     * returns the decoded values in definition order; replies that cannot be decoded are dropped.
     * Keihin/KWP, K-line read-only and M4C profiles are routed before any ELM327 session is
     * needed.
     */
    suspend fun readLiveData(selectedPids: Set<String>, force: Boolean = false): List<LiveDataValue> {
        if (ObdRuntimeSession.INSTANCE.diagnosisRunning && !force) return emptyList()
        if (isKeihinOrGenericKwpLiveDataProfile()) return KtmKeihinLiveDataManager.readSelected(selectedPids)
        if (isKLineReadOnlyProfile()) return emptyList()
        // Any identifier longer than two characters sends the whole selection to the M4C manager;
        // a selection of only two-character PIDs on M4C stays on the generic path.
        if (isM4cLiveDataProfile() && selectedPids.any { it.length > 2 }) return M4cLiveDataManager.readSelectedLiveData(selectedPids)
        val session = ObdRuntimeSession.INSTANCE.elm327Session ?: return activeTransport()?.let { readLiveDataWithTransport(it, selectedPids) } ?: emptyList()
        if (!session.isConnected) return emptyList()
        // selectedPids is compared with uppercase PID strings, so lowercase selections find no
        // definition.
        val definitions = getKnownSupportedDefinitions(selectedPids)
        val values = mutableListOf<LiveDataValue>()

        for (pid in definitions) {
            if (!session.isConnected) return values
            try {
                val startedAtMillis = System.currentTimeMillis()
                // Mode and PID are concatenated, e.g. mode 01 and PID 0C give 010C; the reply must
                // then contain 41 0C to be decoded.
                val command = "${pid.mode}${pid.pid}"
                val response = session.send(
                    Elm327Command(
                        command = command,
                        description = pid.nameDe.ifBlank { pid.nameEn },
                        timeoutMs = 1800,
                        0
                    )
                )
                // Taken right after the reply and before the disconnect check, so each value
                // carries the midpoint of its own round trip.
                val measuredAtMillis = measurementTimestampMs(startedAtMillis)
                if (!session.isConnected) return values
                val decoded = decodePidResponse(
                    pid = pid,
                    raw = response.rawResponse,
                    expectedPrefix = "41",
                    measuredAtMillis = measuredAtMillis
                )
                if (decoded != null) values += decoded
            } catch (e: Exception) {
                // An exception for one PID is swallowed so the remaining PIDs are still read; only
                // a lost connection ends the loop early.
                if (!session.isConnected) return values
            }
        }

        return values
    }

    /**
     * Works like readLiveData but also returns empty at once when selectedPids is empty.
     */
    suspend fun readSelectedLiveData(selectedPids: Set<String>, force: Boolean = false): List<LiveDataValue> {
        if (ObdRuntimeSession.INSTANCE.diagnosisRunning && !force) return emptyList()
        if (isKeihinOrGenericKwpLiveDataProfile()) return KtmKeihinLiveDataManager.readSelected(selectedPids)
        if (isKLineReadOnlyProfile()) return emptyList()
        if (isM4cLiveDataProfile() && selectedPids.any { it.length > 2 }) return M4cLiveDataManager.readSelectedLiveData(selectedPids)
        val session = ObdRuntimeSession.INSTANCE.elm327Session ?: return activeTransport()?.let { readLiveDataWithTransport(it, selectedPids) } ?: emptyList()
        if (!session.isConnected || selectedPids.isEmpty()) return emptyList()
        val values = mutableListOf<LiveDataValue>()
        val definitions = getKnownSupportedDefinitions(selectedPids)
            .filter { it.pid.uppercase(Locale.US) in selectedPids }

        for (pid in definitions) {
            if (!session.isConnected) return values
            try {
                val startedAtMillis = System.currentTimeMillis()
                val command = "${pid.mode}${pid.pid}"
                val response = session.send(
                    Elm327Command(
                        command = command,
                        description = pid.nameDe.ifBlank { pid.nameEn },
                        timeoutMs = 1800,
                        0
                    )
                )
                val measuredAtMillis = measurementTimestampMs(startedAtMillis)
                if (!session.isConnected) return values
                val decoded = decodePidResponse(
                    pid = pid,
                    raw = response.rawResponse,
                    expectedPrefix = "41",
                    measuredAtMillis = measuredAtMillis
                )
                if (decoded != null) values += decoded
            } catch (e: Exception) {
                if (!session.isConnected) return values
            }
        }

        return values
    }

    /**
     * Requests a single freeze-frame value with mode 02. Only PIDs in GenericLiveDataPidDatabase
     * are decoded; family profile definitions are not consulted. The PID is trimmed and uppercased
     * first, so " 0c" and "0C" give the same request. Failure, disconnect or an unknown PID yields
     * null.
     */
    suspend fun readFreezeFramePid(pid: String, force: Boolean = false): LiveDataValue? {
        if (ObdRuntimeSession.INSTANCE.diagnosisRunning && !force) return null
        val session = ObdRuntimeSession.INSTANCE.elm327Session ?: return activeTransport()?.let { readFreezeFramePidWithTransport(it, pid) }
        if (!session.isConnected) return null
        val normalizedPid = pid.trim().uppercase(Locale.US)
        val definition = GenericLiveDataPidDatabase.pids.firstOrNull { it.pid.uppercase(Locale.US) == normalizedPid } ?: return null
        return try {
            val startedAtMillis = System.currentTimeMillis()
            // The command is 02 plus the PID, e.g. 020C, and the reply prefix checked later is 42
            // 0C.
            val response = session.send(
                Elm327Command(
                    command = "02$normalizedPid",
                    description = "Freeze Frame PID $normalizedPid",
                    timeoutMs = 2200,
                    0
                )
            )
            val measuredAtMillis = measurementTimestampMs(startedAtMillis)
            if (!session.isConnected) return null
            decodePidResponse(
                pid = definition,
                raw = response.rawResponse,
                expectedPrefix = "42",
                measuredAtMillis = measuredAtMillis
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Transport counterpart of the ELM327 discovery: same page order and gating, but no profile
     * dispatch. The protocol comes from preferredProtocol, and without a supported CAN protocol no
     * request is sent.
     */
    private fun discoverSupportedPidsWithTransport(transport: DiagnosticTransport): Set<String> {
        val found = mutableSetOf<String>()
        val protocol = preferredProtocol(transport) ?: return emptySet()
        // Evaluated once before the loop, so every page of one discovery takes the same path.
        val isM3cUsbObd = isM3cUsbObdLiveDataTransport(transport)
        for (command in supportedPidSupportCommands()) {
            if (!transport.isOpen) break
            if (!shouldRequestPidSupportPage(command, found)) continue
            try {
                // On the M3C USB path each page is first sent as a raw physical-CAN payload with a
                // 1.2 s timeout, and a blank answer triggers a plain request with the same
                // timeout. Other transports get one plain request with 3.5 s.
                val normalizedResponse = if (isM3cUsbObd) {
                    sendWithTransportPhysicalObd(transport, command, protocol, 1_200L)
                } else {
                    sendWithTransport(
                        transport = transport,
                        command = command,
                        protocol = protocol,
                        timeoutMillis = 3_500L
                    )
                }.ifBlank {
                    if (isM3cUsbObd) {
                        sendWithTransport(
                            transport = transport,
                            command = command,
                            protocol = protocol,
                            timeoutMillis = 1_200L
                        )
                    } else {
                        ""
                    }
                }
                found += parseSupportedPids(
                    raw = normalizedResponse,
                    pageCommand = command
                )
            } catch (e: Exception) {
                if (!transport.isOpen) break
            }
        }
        // When no page produced a PID on the M3C USB path, the fixed set of 21 PIDs from
        // m3cUsbFallbackSupportedPids is returned instead of an empty set.
        return found.ifEmpty {
            if (isM3cUsbObd) m3cUsbFallbackSupportedPids() else emptySet()
        }
    }

    /**
     * Reads the selected PIDs over an open transport; there is no session object here, so isOpen
     * is the only stop condition. The M3C USB path allows 0.9 s per attempt and up to two attempts
     * per PID, while other transports allow one 2.5 s attempt.
     */
    private fun readLiveDataWithTransport(
        transport: DiagnosticTransport,
        selectedPids: Set<String>
    ): List<LiveDataValue> {
        if (!transport.isOpen || selectedPids.isEmpty()) return emptyList()
        val protocol = preferredProtocol(transport) ?: return emptyList()
        val values = mutableListOf<LiveDataValue>()
        val definitions = getKnownSupportedDefinitions(selectedPids)
            .filter { it.pid.uppercase(Locale.US) in selectedPids }

        definitions.forEach { pid ->
            if (!transport.isOpen) return values
            try {
                val command = "${pid.mode}${pid.pid}"
                // Taken before sending, so the timestamp covers all attempts for this PID,
                // including the fallback send.
                val startedAtMillis = System.currentTimeMillis()
                val normalizedResponse = if (isM3cUsbObdLiveDataTransport(transport)) {
                    sendWithTransportPhysicalObd(
                        transport = transport,
                        command = command,
                        protocol = protocol,
                        timeoutMillis = 900L
                    ).ifBlank {
                        sendWithTransport(
                            transport = transport,
                            command = command,
                            protocol = protocol,
                            timeoutMillis = 900L
                        )
                    }
                } else {
                    sendWithTransport(
                        transport = transport,
                        command = command,
                        protocol = protocol,
                        timeoutMillis = 2_500L
                    )
                }
                val decoded = decodePidResponse(
                    pid = pid,
                    raw = normalizedResponse,
                    expectedPrefix = "41",
                    measuredAtMillis = measurementTimestampMs(startedAtMillis)
                )
                if (decoded != null) values += decoded
            } catch (e: Exception) {
                if (!transport.isOpen) return values
            }
        }
        return values
    }

    /**
     * Transport variant of the freeze-frame read: always one plain request with a 3 s timeout,
     * never the physical-CAN payload. It returns null when the transport is closed, the PID is
     * unknown or no supported protocol exists.
     */
    private fun readFreezeFramePidWithTransport(
        transport: DiagnosticTransport,
        pid: String
    ): LiveDataValue? {
        if (!transport.isOpen) return null
        val normalizedPid = pid.trim().uppercase(Locale.US)
        val definition = GenericLiveDataPidDatabase.pids.firstOrNull { it.pid.uppercase(Locale.US) == normalizedPid } ?: return null
        val protocol = preferredProtocol(transport) ?: return null
        return try {
            val startedAtMillis = System.currentTimeMillis()
            val response = sendWithTransport(
                transport = transport,
                command = "02$normalizedPid",
                protocol = protocol,
                timeoutMillis = 3_000L
            )
            decodePidResponse(
                pid = definition,
                raw = response,
                expectedPrefix = "42",
                measuredAtMillis = measurementTimestampMs(startedAtMillis)
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Sends one request and reduces the outcome to the raw reply text; a failed result or missing
     * text becomes an empty string, which callers treat as no answer.
     */
    private fun sendWithTransport(
        transport: DiagnosticTransport,
        command: String,
        protocol: DiagnosticProtocol,
        timeoutMillis: Long
    ): String {
        return transport.send(
            DiagnosticRequest(
                command = command,
                protocol = protocol,
                timeoutMs = timeoutMillis
            )
        ).getOrNull()?.rawText ?: ""
    }

    /**
     * Same as sendWithTransport but attaches a payload made of the 4-byte CAN ID followed by the
     * command bytes. A command that cannot be converted yields an empty string without sending,
     * which makes the callers fall back to a plain request.
     */
    private fun sendWithTransportPhysicalObd(
        transport: DiagnosticTransport,
        command: String,
        protocol: DiagnosticProtocol,
        timeoutMillis: Long
    ): String {
        val payload = try {
            // 0x7E0: physical OBD request ID of the engine ECU
            buildPhysicalCanPayload(0x7E0, command)
        } catch (e: Exception) {
            return ""
        }
        return transport.send(
            DiagnosticRequest(
                command = command,
                protocol = protocol,
                timeoutMs = timeoutMillis,
                rawPayload = payload
            )
        ).getOrNull()?.rawText ?: ""
    }

    /**
     * PIDs 20, 40 and 60 are the last bits of pages 0100, 0120 and 0140, so each later page is
     * requested only when the page before it reported that PID. 0100 is always requested and any
     * other command never is.
     */
    private fun shouldRequestPidSupportPage(command: String, found: Set<String>): Boolean {
        return when (command.uppercase(Locale.US)) {
            "0100" -> true
            "0120" -> "20" in found
            "0140" -> "40" in found
            "0160" -> "60" in found
            else -> false
        }
    }

    /**
     * The order matters: shouldRequestPidSupportPage needs each page parsed before it checks the
     * next.
     */
    private fun supportedPidSupportCommands(): List<String> = listOf("0100", "0120", "0140", "0160")

    /**
     * Returns the definitions whose uppercase PID is in selectedPids. Keihin/KWP profiles use only
     * that manager's definitions; otherwise the generic database is merged with the live-data
     * definitions of the matched non-generic family profile.
     */
    fun getKnownSupportedDefinitions(selectedPids: Set<String>): List<LiveDataPid> {
        if (isKeihinOrGenericKwpLiveDataProfile()) {
            return KtmKeihinLiveDataManager.definitions()
                .filter { pid -> pid.pid.uppercase(Locale.US) in selectedPids }
        }
        if (isKLineReadOnlyProfile()) return emptyList()
        val familyDefinitions = DiagnosticSessionStore.currentProfileMatchForActiveConnection()
            ?.takeIf { it.familyId != EcuFamilyId.GENERIC_OBD }
            ?.let { EcuProfileRegistry.INSTANCE.findProfile(it.familyId).liveDataDefinitions }
            .orEmpty()
        // associateBy keeps the last definition per uppercase PID, so a family definition replaces
        // a generic one with the same PID while keeping the generic entry's place in the order.
        return (GenericLiveDataPidDatabase.pids + familyDefinitions)
            .associateBy { it.pid.uppercase(Locale.US) }
            .values
            .filter { pid -> pid.pid.uppercase(Locale.US) in selectedPids }
    }

    /**
     * Decodes one 4-byte bitmap in which bit 7 of the first byte is PID pageStart+1 and bit 0 of
     * the fourth byte is pageStart+32. Example: for 0100 and reply "41 00 BE 1F A8 13" the payload
     * is BE1FA813; 0xBE sets 01, 03, 04, 05, 06 and 07, and 0x13 sets 1C, 1F and 20, so 0120 is
     * requested next.
     */
    internal fun parseSupportedPids(raw: String, pageCommand: String): Set<String> {
        val normalized = normalizeHex(raw)
        // pageCommand is compared as given, without uppercasing, and any other command gives an
        // empty set.
        val pageStart = when (pageCommand) {
            "0100" -> 0x00
            "0120" -> 0x20
            "0140" -> 0x40
            "0160" -> 0x60
            else -> return emptySet()
        }
        val prefix = "41${pageCommand.substring(2, 4)}"
        // The first occurrence of the 41xx prefix anywhere in the normalized text is used, and
        // anything before it is ignored.
        val prefixIndex = normalized.indexOf(prefix)
        if (prefixIndex == -1) return emptySet()
        val payload = normalized.substring(prefixIndex + prefix.length).take(8)
        // Fewer than 8 hex digits after the prefix count as an incomplete bitmap; a pair that is
        // not hex is dropped by mapNotNull and then fails the 4-byte check.
        if (payload.length < 8) return emptySet()
        val bytes = payload.chunked(2).mapNotNull { it.toIntOrNull(16) }
        if (bytes.size < 4) return emptySet()

        val supported = mutableSetOf<String>()
        for (index in 0 until 32) {
            val byteIndex = index / 8
            val bitIndex = 7 - index % 8
            if ((bytes[byteIndex] and (1 shl bitIndex)) != 0) {
                supported += (pageStart + index + 1).toString(16).padStart(2, '0').uppercase(Locale.US)
            }
        }
        return supported
    }

    /**
     * Finds expectedPrefix plus the PID in the normalized reply, turns the hex after it into bytes
     * and decodes them. It returns null when the prefix is absent, too few bytes arrive or the
     * decoder gives blank text. Example: "41 0C 1A F8" gives bytes [26, 248], and the RPM decoder
     * turns them into (26*256+248)/4 = 1726.
     */
    internal fun decodePidResponse(
        pid: LiveDataPid,
        raw: String,
        expectedPrefix: String,
        measuredAtMillis: Long = System.currentTimeMillis()
    ): LiveDataValue? {
        val normalized = normalizeHex(raw)
        val responsePrefix = "$expectedPrefix${pid.pid.uppercase(Locale.US)}"
        val prefixIndex = normalized.indexOf(responsePrefix)
        if (prefixIndex == -1) return null
        // A freeze frame reply (42) carries the frame number before the data.
        val dataHex = normalized.substring(prefixIndex + responsePrefix.length).let { if (expectedPrefix == "42") it.drop(2) else it }
        // Pairs that are not valid hex are dropped, so bytes can be shorter than dataHex suggests.
        val bytes = dataHex.chunked(2).mapNotNull { it.toIntOrNull(16) }
        if (bytes.size < pid.bytesRequired) {
            // For O2 PIDs a short but non-empty reply still produces a row, marked unsupported
            // with placeholder text, instead of disappearing from the list.
            if (pid.decoder == LiveDataDecoder.O2_VOLTAGE_TRIM && bytes.isNotEmpty()) {
                return LiveDataValue(
                    pid = pid.pid,
                    nameEn = pid.nameEn,
                    nameDe = pid.nameDe,
                    value = "Incomplete response",
                    unit = "",
                    rawResponse = raw,
                    supported = false,
                    timestampMs = measuredAtMillis
                )
            }
            return null
        }

        val decoded = decodeValue(pid, bytes, dataHex)
        // Blank text, e.g. from the O2 decoder with fewer than two bytes, drops the value
        // entirely.
        if (decoded.isBlank()) return null
        return LiveDataValue(
            pid = pid.pid,
            nameEn = pid.nameEn,
            nameDe = pid.nameDe,
            value = decoded,
            unit = pid.unit,
            rawResponse = raw,
            supported = true,
            timestampMs = measuredAtMillis,
            chartSamples = buildChartSamples(
                pid = pid,
                bytes = bytes,
                value = decoded,
                measuredAtMillis = measuredAtMillis
            )
        )
    }

    /**
     * Turns a decoded value into numeric chart points. O2 PIDs split into a voltage series with
     * suffix _V and, when the trim byte is not 0xFF, a trim series with suffix _TRIM; bytes [90,
     * 160] give 0.45 V and 25.0 %. Any other PID gives one point only if its text parses as a
     * number, so texts such as "MIL ON / DTC 0" give no chart data.
     */
    private fun buildChartSamples(
        pid: LiveDataPid,
        bytes: List<Int>,
        value: String,
        measuredAtMillis: Long
    ): List<LiveDataChartSample> {
        if (pid.decoder == LiveDataDecoder.O2_VOLTAGE_TRIM && bytes.isNotEmpty()) {
            // The suffix is removed so the series names do not repeat it; if removal leaves a
            // blank name, the full name is kept.
            val baseNameEn = pid.nameEn.removeSuffix(" Voltage").ifBlank { pid.nameEn }
            val baseNameDe = pid.nameDe.removeSuffix(" Spannung").ifBlank { pid.nameDe }
            val samples = mutableListOf<LiveDataChartSample>()
            val voltage = bytes[0] / 200.0
            samples += LiveDataChartSample(
                timestampMs = measuredAtMillis,
                pid = "${pid.pid.uppercase(Locale.US)}_V",
                nameDe = "$baseNameDe Spannung",
                nameEn = "$baseNameEn Voltage",
                value = voltage,
                unit = "V"
            )
            if (bytes.size >= 2 && bytes[1] != 0xFF) {
                samples += LiveDataChartSample(
                    timestampMs = measuredAtMillis,
                    pid = "${pid.pid.uppercase(Locale.US)}_TRIM",
                    nameDe = "$baseNameDe Kurzzeitkorrektur",
                    nameEn = "$baseNameEn STFT",
                    value = (bytes[1] - 128) * 100.0 / 128.0,
                    unit = "%"
                )
            }
            return samples
        }

        // Commas become dots before parsing; the decoders format with Locale.US, so their own
        // output already uses dots.
        val numeric = value.replace(',', '.').toDoubleOrNull() ?: return emptyList()
        return listOf(
            LiveDataChartSample(
                timestampMs = measuredAtMillis,
                pid = pid.pid.uppercase(Locale.US),
                nameDe = pid.nameDe,
                nameEn = pid.nameEn,
                value = numeric,
                unit = pid.unit
            )
        )
    }

    // Places the measurement in the middle of the request/response round trip.
    private fun measurementTimestampMs(responseStartedAtMillis: Long): Long {
        val currentTimeMillis = System.currentTimeMillis()
        // Clamped at zero so a clock step backwards cannot place the timestamp before the request
        // start; start 1000 and now 1300 give 1150.
        val requestDurationMillis = (currentTimeMillis - responseStartedAtMillis).coerceAtLeast(0)
        return responseStartedAtMillis + requestDurationMillis / 2L
    }

    /**
     * Maps the data bytes to display text by decoder type. Two-byte decoders read bytes[1] without
     * a length check of their own and depend on decodePidResponse having compared bytes.size with
     * pid.bytesRequired.
     */
    private fun decodeValue(
        pid: LiveDataPid,
        bytes: List<Int>,
        dataHex: String
    ): String {
        return when (pid.decoder) {
            // (A*256+B)/4 rounded to a whole number: 0x1A and 0xF8 give 1726.
            LiveDataDecoder.RPM -> (((bytes[0] * 256) + bytes[1]) / 4.0).let { "%.0f".format(Locale.US, it) }
            LiveDataDecoder.SPEED -> bytes[0].toString()
            LiveDataDecoder.TEMPERATURE_MINUS_40 -> (bytes[0] - 40).toString()
            LiveDataDecoder.PERCENT_A -> (bytes[0] * 100.0 / 255.0).let { "%.1f".format(Locale.US, it) }
            LiveDataDecoder.PRESSURE_KPA -> bytes[0].toString()
            LiveDataDecoder.VOLTAGE_0142 -> (((bytes[0] * 256) + bytes[1]) / 1000.0).let { "%.2f".format(Locale.US, it) }
            LiveDataDecoder.EQUIVALENCE_RATIO_0144 -> (((bytes[0] * 256) + bytes[1]) / 32768.0).let { "%.3f".format(Locale.US, it) }
            LiveDataDecoder.RUN_TIME_SECONDS -> ((bytes[0] * 256) + bytes[1]).toString()
            LiveDataDecoder.MONITOR_STATUS_0101 -> {
                // Fewer than four bytes fall back to the raw hex instead of a partial reading.
                if (bytes.size < 4) return dataHex
                // Byte A holds the MIL flag in bit 7 and the DTC count in the low seven bits. In
                // byte B the low bits mark a test as supported, and bits 4 to 6 are set while that
                // test is not complete. A=0x83, B=0x13 give "MIL ON / DTC 3 / misfire not ready /
                // fuel ready".
                val milOn = bytes[0] and 0x80 != 0
                val dtcCount = bytes[0] and 0x7F
                val misfireSupported = bytes[1] and 0x01 != 0
                val fuelSystemSupported = bytes[1] and 0x02 != 0
                val componentSupported = bytes[1] and 0x04 != 0
                val misfireReady = bytes[1] and 0x10 == 0
                val fuelSystemReady = bytes[1] and 0x20 == 0
                val componentReady = bytes[1] and 0x40 == 0
                buildList {
                    add(if (milOn) "MIL ON" else "MIL OFF")
                    add("DTC $dtcCount")
                    if (misfireSupported) add(if (misfireReady) "misfire ready" else "misfire not ready")
                    if (fuelSystemSupported) add(if (fuelSystemReady) "fuel ready" else "fuel not ready")
                    if (componentSupported) add(if (componentReady) "components ready" else "components not ready")
                }.joinToString(" / ").takeIf { it.isNotBlank() } ?: dataHex
            }
            LiveDataDecoder.FUEL_SYSTEM_STATUS_0103 -> {
                // Each byte is one fuel system's status; the second is shown only when it is
                // non-zero and differs from the first, so [0x02, 0x00] gives "closed loop".
                val bank1 = decodeFuelSystemStatus(bytes[0])
                val bank2 = decodeFuelSystemStatus(bytes[1])
                if (bytes[1] == 0 || bank1 == bank2) bank1 else "$bank1 / $bank2"
            }
            LiveDataDecoder.RAW -> dataHex
            LiveDataDecoder.RAW_DECIMAL -> bytes[0].toString()
            // Unlisted codes show as "standard" plus the decimal value, e.g. 0x16 gives "standard
            // 22".
            LiveDataDecoder.OBD_STANDARD -> when (bytes[0]) {
                0x00 -> "not reported"
                0x01 -> "OBD-II"
                0x02 -> "OBD"
                0x03 -> "OBD-I + OBD-II"
                0x04 -> "OBD-I"
                0x05 -> "Nicht OBD"
                0x06 -> "EOBD"
                0x07 -> "EOBD + OBD-II"
                0x08 -> "EOBD + OBD"
                0x09 -> "EOBD + OBD-I"
                0x0A -> "JOBD"
                0x0B -> "JOBD + OBD-II"
                0x0C -> "JOBD + EOBD"
                0x0D -> "JOBD + EOBD + OBD-II"
                0x11 -> "EMD"
                0x12 -> "EMD+"
                0x13 -> "HD OBD-C"
                0x14 -> "HD OBD"
                0x15 -> "WWH OBD"
                0x17 -> "Heavy Duty Euro OBD"
                0x18 -> "Brazil OBD-I"
                0x19 -> "Brazil OBD-II"
                0x1A -> "KOBD"
                0x1B -> "India OBD-I"
                0x1C -> "India OBD-II"
                0x1D -> "India OBD-II Stage 2"
                else -> "standard ${bytes[0]}"
            }
            // (A-128)*100/128: 0x80 gives 0.0, 0xA0 gives 25.0 and 0x00 gives -100.0.
            LiveDataDecoder.FUEL_TRIM -> ((bytes[0] - 128) * 100.0 / 128.0).let { "%.1f".format(Locale.US, it) }
            LiveDataDecoder.FUEL_PRESSURE -> (bytes[0] * 3).toString()
            // A/2 - 64, so 0x80 gives 0.0 and 0x00 gives -64.0.
            LiveDataDecoder.TIMING_ADVANCE -> ((bytes[0] / 2.0) - 64.0).let { "%.1f".format(Locale.US, it) }
            LiveDataDecoder.MAF -> (((bytes[0] * 256) + bytes[1]) / 100.0).let { "%.2f".format(Locale.US, it) }
            LiveDataDecoder.DISTANCE_KM -> ((bytes[0] * 256) + bytes[1]).toString()
            // Bytes 0x0F 0xA0 give 4000/10 - 40 = 360.0.
            LiveDataDecoder.CATALYST_TEMP -> ((((bytes[0] * 256) + bytes[1]) / 10.0) - 40.0).let { "%.1f".format(Locale.US, it) }
            LiveDataDecoder.O2_VOLTAGE_TRIM -> {
                if (bytes.size < 2) return ""
                val voltage = bytes[0] / 200.0
                // A trim byte of 0xFF leaves out the trim part, so [0x5A, 0xFF] gives "0.45 V" and
                // [0x5A, 0xA0] gives "0.45 V / 25.0 %".
                val hasTrim = bytes[1] != 0xFF
                if (!hasTrim) {
                    "%.2f V".format(Locale.US, voltage)
                } else {
                    val trim = (bytes[1] - 128) * 100.0 / 128.0
                    "%.2f V / %.1f %%".format(Locale.US, voltage, trim)
                }
            }
            LiveDataDecoder.COMMANDED_EGR -> (bytes[0] * 100.0 / 255.0).let { "%.1f".format(Locale.US, it) }
            // The 16-bit value is offset by 32767, so 0x8000 reads as 1 and 0x0000 as -32767.
            LiveDataDecoder.EVAP_PRESSURE -> (((bytes[0] * 256) + bytes[1]) - 32767).toString()
            LiveDataDecoder.ABSOLUTE_LOAD -> ((((bytes[0] * 256) + bytes[1]) * 100.0) / 255.0).let { "%.1f".format(Locale.US, it) }
            // word*2/65536, so 0x8000 gives 1.000.
            LiveDataDecoder.COMMANDED_AFR -> ((((bytes[0] * 256) + bytes[1]) * 2.0) / 65536.0).let { "%.3f".format(Locale.US, it) }
            LiveDataDecoder.RELATIVE_ACCELERATOR -> (bytes[0] * 100.0 / 255.0).let { "%.1f".format(Locale.US, it) }
            // Unlisted fuel type codes appear as "Typ" plus the decimal value.
            LiveDataDecoder.FUEL_TYPE -> when (bytes[0]) {
                0x00 -> "not reported"
                0x01 -> "Benzin"
                0x02 -> "Methanol"
                0x03 -> "Ethanol"
                0x04 -> "Diesel"
                0x05 -> "LPG"
                0x06 -> "CNG"
                0x07 -> "Propan"
                0x08 -> "Elektrisch"
                0x09 -> "BiFuel"
                else -> "Typ ${bytes[0]}"
            }
            LiveDataDecoder.ETHANOL_PERCENT -> (bytes[0] * 100.0 / 255.0).let { "%.1f".format(Locale.US, it) }
            LiveDataDecoder.OIL_TEMP -> (bytes[0] - 40).toString()
        }
    }

    /**
     * Only the listed single codes get text; any other value, including combined bits, is shown as
     * hex, e.g. 3 becomes "status 0x03".
     */
    private fun decodeFuelSystemStatus(status: Int): String {
        return when (status) {
            0x00 -> "not available"
            0x01 -> "open loop"
            0x02 -> "closed loop"
            0x04 -> "open loop / drive condition"
            0x08 -> "open loop / system fault"
            0x10 -> "closed loop / O2 fault"
            else -> "status 0x${status.toString(16).uppercase(Locale.US).padStart(2, '0')}"
        }
    }

    /**
     * Uppercases and strips spaces, line breaks and the '>' prompt, so "41 0c 1a f8\r\n>" becomes
     * "410C1AF8" for prefix matching.
     */
    private fun normalizeHex(raw: String): String {
        return raw.uppercase(Locale.US)
            .replace(" ", "")
            .replace("\r", "")
            .replace("\n", "")
            .replace(">", "")
    }

    /**
     * Only the two 11-bit CAN OBD protocols are used, with OBD_CAN_11BIT_500K preferred over
     * OBD_CAN_11BIT_250K; a transport offering neither gets no requests, and the callers return
     * empty or null.
     */
    private fun preferredProtocol(transport: DiagnosticTransport): DiagnosticProtocol? {
        val protocols = transport.capabilities.protocols
        return when {
            DiagnosticProtocol.OBD_CAN_11BIT_500K in protocols -> DiagnosticProtocol.OBD_CAN_11BIT_500K
            DiagnosticProtocol.OBD_CAN_11BIT_250K in protocols -> DiagnosticProtocol.OBD_CAN_11BIT_250K
            else -> null
        }
    }

    /**
     * A transport that exists but is closed counts as none, so the public methods return their
     * empty result.
     */
    private fun activeTransport(): DiagnosticTransport? {
        val transport = ObdRuntimeSession.INSTANCE.diagnosticTransport ?: return null
        return transport.takeIf { it.isOpen }
    }

    /**
     * True only when USB is connected, the transport type is J2534_NATIVE_BRIDGE and the current
     * match is the M3C family; unlike the other profile checks, it does not require match.matched.
     */
    private fun isM3cUsbObdLiveDataTransport(transport: DiagnosticTransport): Boolean {
        val match = DiagnosticSessionStore.currentProfileMatchForActiveConnection()
        return ObdRuntimeSession.INSTANCE.usbConnected &&
            transport.capabilities.transportType == DiagnosticTransportType.J2534_NATIVE_BRIDGE &&
            match?.familyId == EcuFamilyId.M3C
    }

    /**
     * Fixed list returned by transport discovery when no bitmap page produced a PID on the M3C USB
     * path.
     */
    private fun m3cUsbFallbackSupportedPids(): Set<String> = setOf(
        "03",
        "04",
        "05",
        "06",
        "07",
        "08",
        "09",
        "0B",
        "0C",
        "0D",
        "0E",
        "0F",
        "11",
        "14",
        "15",
        "1F",
        "2F",
        "33",
        "42",
        "44",
        "4D"
    )

    /**
     * Puts the CAN ID in front of the command bytes as four big-endian bytes: 0x7E0 with command
     * 010C gives 00 00 07 E0 01 0C.
     */
    private fun buildPhysicalCanPayload(canId: Int, command: String): ByteArray {
        val commandBytes = hexCommandToByteArray(command)
        return byteArrayOf(
            (canId ushr 24 and 0xFF).toByte(),
            (canId ushr 16 and 0xFF).toByte(),
            (canId ushr 8 and 0xFF).toByte(),
            (canId and 0xFF).toByte()
        ) + commandBytes
    }

    private fun hexCommandToByteArray(command: String): ByteArray {
        val clean = command
            .replace(" ", "")
            .replace("\n", "")
            .replace("\r", "")
            .uppercase(Locale.US)
        // An odd digit count throws IllegalArgumentException and a non-hex pair throws
        // NumberFormatException; sendWithTransportPhysicalObd catches both and returns an empty
        // reply.
        require(clean.length % 2 == 0) { "Hex command must contain an even number of characters" }
        return ByteArray(clean.length / 2) { index ->
            clean.substring(index * 2, index * 2 + 2).toInt(16).toByte()
        }
    }

    /**
     * Requires a confirmed match; a null or unconfirmed match means the generic path.
     */
    private fun isKeihinOrGenericKwpLiveDataProfile(): Boolean {
        val match = DiagnosticSessionStore.currentProfileMatchForActiveConnection() ?: return false
        return match.matched && match.familyId in setOf(EcuFamilyId.KEIHIN_4T, EcuFamilyId.KWP2000_KLINE)
    }

    /**
     * The Vitesco fast-wakeup K-line variant is excluded here and caught by isKLineReadOnlyProfile
     * instead.
     */
    private fun isM4cLiveDataProfile(): Boolean {
        val match = DiagnosticSessionStore.currentProfileMatchForActiveConnection() ?: return false
        return match.matched &&
            match.familyId == EcuFamilyId.M4C &&
            match.variantId != EcuVariantId.M4C_VITESCO_FASTWAKEUP_KLINE
    }

    /**
     * True for confirmed KWP2000_KLINE matches and for the M4C fast-wakeup K-line variant; callers
     * then return empty results without sending.
     */
    private fun isKLineReadOnlyProfile(): Boolean {
        val match = DiagnosticSessionStore.currentProfileMatchForActiveConnection() ?: return false
        if (!match.matched) return false
        return match.familyId == EcuFamilyId.KWP2000_KLINE ||
            (
                match.familyId == EcuFamilyId.M4C &&
                    match.variantId == EcuVariantId.M4C_VITESCO_FASTWAKEUP_KLINE
                )
    }
}
