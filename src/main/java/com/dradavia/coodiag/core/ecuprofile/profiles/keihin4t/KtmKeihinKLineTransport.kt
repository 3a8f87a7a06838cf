/*
 * Drives an ELM327 adapter as a KWP2000 K-Line transport to a Keihin ECU, through the shared
 * session held by ObdRuntimeSession. select picks and opens the protocol,
 * prepareKrszExclusiveTransition stops the previous session and keeps the bus quiet, and
 * startCommunication or startCommunicationPhysical send the 81 handshake before request or
 * requestPhysical carry further services. Header commands are cached against the connection id in
 * three volatile fields, and every re-initialising path clears that cache so the next request
 * re-sends them. Replies are cut into checksum-checked frames, checked against the expected
 * addresses, classified into a KeihinKwpResponseStatus and logged through DiagnosticRawLogger.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.keihin4t

import com.dradavia.coodiag.core.ecuprofile.profiles.keihin4t.KeihinKwpResponseStatus.*
import com.dradavia.coodiag.core.elm327.Elm327Command
import com.dradavia.coodiag.core.elm327.Elm327CommandResult
import com.dradavia.coodiag.core.logging.DiagnosticRawLogger
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * A singleton, so its header cache is shared by every caller; two coroutines issuing requests with
 * different addresses can overwrite each other's adapter header between send steps.
 */
object KtmKeihinKLineTransport {
    /**
     * Connection id for which physicalHeaderHex was accepted by the adapter; Long.MIN_VALUE means
     * none, which forces the next header to be sent. Both the functional and the physical header
     * paths write it.
     */
    @Volatile private var physicalHeaderConnectionId: Long = Long.MIN_VALUE
    @Volatile private var physicalHeaderHex: String = ""
    /**
     * Connection id for which response-header output was last enabled; Long.MIN_VALUE makes the
     * next header call send the enabling command again.
     */
    @Volatile private var headerOutputConnectionId: Long = Long.MIN_VALUE

    /**
     * Returns the adapter to CAN-oriented settings after K-Line work, sending the listed commands
     * in order. Each send is wrapped on its own, so a rejected or failing command doesn't stop the
     * rest, and nothing is reported back. Does nothing without a connected session.
     */
    suspend fun restoreCanDefault() {
        val session = ObdRuntimeSession.INSTANCE.elm327Session
        if (session == null || !session.isConnected) return
        // The cached headers no longer match the adapter once the protocol changes, so they are
        // dropped before any command is sent.
        physicalHeaderConnectionId = Long.MIN_VALUE; physicalHeaderHex = ""
        headerOutputConnectionId = Long.MIN_VALUE
        listOf(
            "ATSW00" to "Stop KWP periodic wakeup", "ATAT1" to "Restore adaptive timing",
            "ATST32" to "Restore default ELM response timeout",
            "ATTAF1" to "Restore default tester address",
            "" to "Restore ELM keyword checking",
            "" to "Restore QDT headers off", "ATSP6" to "Restore QDT CAN 11-bit 500 kbit/s",
            "ATCAF1" to "Restore QDT CAN auto formatting"
        ).forEach { (cmd, label) -> try { session.send(elm(cmd, label)) } catch (_: Throwable) {} }
    }

    /**
     * Returns true only when the mode command's reply looks like OK and carries no "?" or "ERROR".
     * Any rejected setup command returns false at once, before the mode command is sent. For
     * protocol "5" the baud command is attempted afterwards, but its result is only logged and
     * never changes the return value.
     */
    suspend fun select(mode: KeihinKwpInitMode, closePrevious: Boolean = true): Boolean {
        val session = ObdRuntimeSession.INSTANCE.elm327Session ?: return false
        if (!session.isConnected) return false
        // A new protocol invalidates the cached header state, so the next header call re-sends
        // both commands.
        physicalHeaderConnectionId = Long.MIN_VALUE; physicalHeaderHex = ""
        headerOutputConnectionId = Long.MIN_VALUE
        // Closing is best effort: an exception here is swallowed. Callers that know no protocol is
        // open can pass closePrevious = false.
        if (closePrevious) { try { session.send(elm("ATPC", "Close previous ISO/KWP protocol before init")) } catch (_: Throwable) {} }
        listOf(
            "", "", "",
            if (DiagnosticRawLogger.isEnabled()) "" else ""
        ).forEach { command ->
            val setup = session.send(elm(command, "KWP2000 K-Line transport setup"))
            // Unlike the close step, an exception from a setup send is not caught and propagates
            // to the caller of select.
            if (adapterRejected(setup.rawResponse)) {
                logProtocolAttempt(mode, false, setup, "setup_rejected:$command")
                return false
            }
        }
        val result = session.send(elm(mode.elmCommand, mode.label))
        val accepted = looksLikeOk(result.rawResponse)
        logProtocolAttempt(mode, accepted, result, if (accepted) "accepted" else "rejected")
        if (accepted && mode.protocol == "5") {
            val krsz = try { session.send(elm("ATIB10", "KRSZ ISO14230 baud 10400")) } catch (_: Throwable) { null }
            val status = if (krsz != null && !adapterRejected(krsz.rawResponse)) "PASS" else "UNSUPPORTED"
            DiagnosticRawLogger.logAppEvent("", status, "command=ATIB10;raw=${singleLine(krsz?.rawResponse.orEmpty())}")
        }
        return accepted
    }

    /**
     * Ends the previous F1/D5 session with service 82 sent physically, disables the periodic
     * wakeup, closes the protocol and clears the header cache, then suspends for quietMs (12 s by
     * default). Returns the 82 response, or null when there is no connected session or the 82
     * request threw. Callers are expected to select a mode and send a new 81 afterwards.
     */
    suspend fun prepareKrszExclusiveTransition(quietMs: Long = 12000L): KeihinKwpResponse? {
        val session = ObdRuntimeSession.INSTANCE.elm327Session ?: return null
        if (!session.isConnected) return null
        val session82 = KeihinKwpPhysicalAddress(0xD5, 0xF1, 0xD5, "PREVIOUS_F1_SESSION")
        val stop82 = try {
            // allowPolicyBypass is false, so 82 still passes through the policy check in request.
            requestPhysical("82", "", session82, KeihinKwpHeaderMode.LENGTH_IN_FORMAT,
                timeoutMs = 1800, checkPositivePrefix = false, allowPolicyBypass = false)
        } catch (_: Throwable) { null }
        try { session.send(elm("ATSW00", "Disable periodic KWP wakeup before bus quiet")) } catch (_: Throwable) {}
        val protocolClose = try { session.send(elm("ATPC", "Close previous F1 KWP protocol before F5 OEM init")) } catch (_: Throwable) { null }
        // Cleared after the close so the first request of the next session re-sends both
        // header-output and header commands.
        physicalHeaderConnectionId = Long.MIN_VALUE; physicalHeaderHex = ""
        headerOutputConnectionId = Long.MIN_VALUE
        DiagnosticRawLogger.logAppEvent(
            "KWP2000_KRSZ_BUS_TRANSITION",
            "QUIET_START",
            "stop82=${stop82?.status?.name ?: "EXCEPTION"}" + "" + "${stop82?.negativeResponseCode ?: ""};atpc=${singleLine(protocolClose?.rawResponse.orEmpty())};quiet_ms=$quietMs"
        )
        // Keep the bus quiet before the next initialization.
        delay(quietMs)
        DiagnosticRawLogger.logAppEvent(
            "KWP2000_KRSZ_BUS_TRANSITION",
            "QUIET_END",
            "quiet_ms=$quietMs;next=D5/F5"
        )
        return stop82
    }

    /**
     * Sends each context command in order, turning its outcome into "command:status", and logs all
     * of them as one joined line. Failures never reach the caller. The tester address uses only
     * its low byte, e.g. 0x1F5 becomes ATTAF5.
     */
    private suspend fun prepareKrszOemContext(testerAddr: Int) {
        val session = ObdRuntimeSession.INSTANCE.elm327Session ?: return
        if (!session.isConnected) return
        listOf(
            "ATIB10" to "KRSZ ISO14230 baud 10400",
            "ATTA%02X".format(testerAddr and 0xFF) to "KRSZ tester address",
            "" to "KRSZ non-standard keyword value checking off",
            "ATAT0" to "KRSZ deterministic response timing",
            "" to "",
            "ATSW00" to "Disable old periodic wakeup during handshake"
        ).map { (command, label) ->
            val result = try { session.send(elm(command, label)) } catch (_: Throwable) { null }
            // A null result (the send threw) and a reply containing "?" or "ERROR" are both
            // recorded as UNSUPPORTED.
            val status = if (result != null && !adapterRejected(result.rawResponse)) "" else "UNSUPPORTED"
            "$command:$status"
        }.let { results ->
            DiagnosticRawLogger.logAppEvent("", "tester=%02X".format(testerAddr and 0xFF), results.joinToString(";"))
        }
    }

    /**
     * Functional StartCommunication: context setup, a functional header with payload length 1, an
     * optional ATFI fast init, then 81 with a 4 s timeout. If a validated frame comes back, its
     * target must equal the tester's low byte and its source the expected ECU's low byte, e.g.
     * tester 0x1F1 is compared as 0xF1. A reply without a validated frame skips that check and is
     * returned as classified.
     */
    suspend fun startCommunication(
        testerAddr: Int,
        expectedEcuAddr: Int = 0xD5,
        explicitFastInit: Boolean = false
    ): KeihinKwpResponse {
        val session = ObdRuntimeSession.INSTANCE.elm327Session ?: return emptyResponse("81", TRANSPORT_TIMEOUT)
        if (!session.isConnected) return emptyResponse("81", TRANSPORT_TIMEOUT)
        prepareKrszOemContext(testerAddr)
        // testerAddr is passed as the header's address argument, and the payload length is 1
        // because 81 is a single byte. If the header fails, 81 is never sent.
        if (!applyFunctionalHeader(1, testerAddr)) return emptyResponse("81", ADAPTER_COMMAND_ERROR)
        if (explicitFastInit) {
            val atfi = try { session.send(elm("ATFI", "Explicit ISO14230 fast initialization")) } catch (_: Throwable) { null }
            val accepted = atfi != null && !adapterRejected(atfi.rawResponse)
            DiagnosticRawLogger.logAppEvent("KWP2000_FAST_INIT_EXPLICIT", if (accepted) "PASS" else "FAIL", "command=ATFI;raw=${singleLine(atfi?.rawResponse.orEmpty())}")
            // A rejected or throwing fast init stops the handshake before 81 is sent.
            if (!accepted) return emptyResponse("81", KLINE_INIT_FAILED)
            delay(55L)
        }
        // checkPositivePrefix stays false, so 81 goes through the same policy check as any other
        // request.
        val response = request("81", "", timeoutMs = 4000L)
        val frame = response.validatedFrame
        if (frame != null && (frame.targetAddress != (testerAddr and 0xFF) || frame.sourceAddress != (expectedEcuAddr and 0xFF))) {
            DiagnosticRawLogger.logAppEvent(
                "KWP2000_START_COMM_RESPONSE_MISMATCH", "81",
                "tester=" + "".format(testerAddr) + ";expected_ecu=" + "".format(expectedEcuAddr) +
                    ";actual_target=" + "".format(frame.targetAddress) + ";actual_source=" + "".format(frame.sourceAddress) +
                    ";payload=" + frame.payloadHex
            )
            // The copy keeps raw, frame and negative code; only the status and the prefix change.
            return response.copy(positivePrefix = null, status = KeihinKwpResponseStatus.UNEXPECTED_RESPONSE)
        }
        DiagnosticRawLogger.logAppEvent(
            "KWP2000_START_COMMUNICATION", response.status.name,
            "request=81;functional_target=33;tester=" + "".format(testerAddr) + ";expected_ecu=" + "".format(expectedEcuAddr) +
                ";explicit_fast_init=" + explicitFastInit + "" + (response.negativeResponseCode ?: "")
        )
        return response
    }

    /**
     * Same sequence as startCommunication, but with a physical header built from address and sent
     * through requestPhysical. requestPhysical performs its own source/target check against
     * address, so no separate mismatch check is needed here.
     */
    suspend fun startCommunicationPhysical(
        address: KeihinKwpPhysicalAddress,
        explicitFastInit: Boolean = false
    ): KeihinKwpResponse {
        val session = ObdRuntimeSession.INSTANCE.elm327Session ?: return emptyResponse("81", TRANSPORT_TIMEOUT)
        if (!session.isConnected) return emptyResponse("81", TRANSPORT_TIMEOUT)
        prepareKrszOemContext(address.testerSource)
        if (!applyPhysicalHeader(1, address)) return emptyResponse("81", ADAPTER_COMMAND_ERROR)
        if (explicitFastInit) {
            val atfi = try { session.send(elm("ATFI", "Explicit ISO14230 fast initialization")) } catch (_: Throwable) { null }
            val accepted = atfi != null && !adapterRejected(atfi.rawResponse)
            DiagnosticRawLogger.logAppEvent("KWP2000_FAST_INIT_EXPLICIT", if (accepted) "PASS" else "FAIL", "command=ATFI;handshake=physical;raw=${singleLine(atfi?.rawResponse.orEmpty())}")
            if (!accepted) return emptyResponse("81", KLINE_INIT_FAILED)
            delay(55L)
        }
        // Uses the default LENGTH_IN_FORMAT header; the key bytes that negotiatedHeaderMode reads
        // come from this response.
        val response = requestPhysical(
            "81", "", address,
            timeoutMs = 4000L, checkPositivePrefix = false, allowPolicyBypass = false
        )
        DiagnosticRawLogger.logAppEvent(
            "KWP2000_START_COMMUNICATION", response.status.name,
            "request=81;addressing=physical;request_target=" + "".format(address.ecuTarget) +
                ";tester=" + "".format(address.testerSource) +
                ";expected_ecu=" + "".format(address.ecuResponseSource) +
                ";explicit_fast_init=" + explicitFastInit + "" + (response.negativeResponseCode ?: "")
        )
        return response
    }

    /**
     * Sends one service over whatever header is currently set; request never sets a header itself,
     * so callers set one first through the header helpers. Send exceptions are logged and become
     * TRANSPORT_TIMEOUT instead of propagating. The reply is cut into validated frames, one is
     * chosen, and classify decides the status.
     */
    suspend fun request(
        requestHex: String,
        expectedPositivePrefix: String,
        timeoutMs: Long = 4500L,
        checkPositivePrefix: Boolean = false,
        allowPolicyBypass: Boolean = false
    ): KeihinKwpResponse {
        // Only spaces are removed and case is upper-cased, e.g. "27 0a" becomes "270A". Other
        // separators stay and will reach the adapter.
        val normalized = requestHex.uppercase(Locale.US).replace(" ", "")
        // The policy bypass takes one of two forms. 2703 or 2705 are exempt, exactly, when
        // checkPositivePrefix is set. 2706 followed by exactly two more bytes, 8 hex characters
        // such as "27061234", is exempt when allowPolicyBypass is set. "270612" has 6 characters
        // and stays blocked.
        val servicePolicyBypass = (checkPositivePrefix && normalized in setOf("2703", "2705")) ||
            (allowPolicyBypass && normalized.startsWith("2706") && normalized.length == 8)
        if (isBlockedByQdtPolicy(normalized) && !servicePolicyBypass) {
            DiagnosticRawLogger.logAppEvent("KWP2000_BLOCKED", normalized, "Blocked by QDT read-only/DTC policy")
            // A blocked request sends nothing and carries empty raw and compact text.
            return KeihinKwpResponse(normalized, "", "", status = BLOCKED_BY_POLICY)
        }
        val session = ObdRuntimeSession.INSTANCE.elm327Session
            ?: return emptyResponse(normalized, TRANSPORT_TIMEOUT)
        if (!session.isConnected) return emptyResponse(normalized, TRANSPORT_TIMEOUT)

        val result = try {
            // The caller's timeoutMs is used here, unlike elm(), which fixes 3500 ms for adapter
            // commands.
            session.send(Elm327Command(normalized, "" + normalized, timeoutMs, 0))
        } catch (throwable: Throwable) {
            DiagnosticRawLogger.logException("KWP2000_TRANSPORT_EXCEPTION", throwable, "request=$normalized")
            return emptyResponse(normalized, TRANSPORT_TIMEOUT)
        }

        val compact = compactHex(result.rawResponse)
        val expected = expectedPositivePrefix.uppercase(Locale.US).replace(" ", "")
        val frames = validatedKwpFrames(result.rawResponse)
        // Prefer the frame containing the expected response, then the last
        // fallback match, then the first frame.
        val validatedFrame = frames.firstOrNull { it.payloadHex.contains(expected) }
            ?: frames.lastOrNull { it.payloadHex.startsWith("") }
            ?: frames.firstOrNull()
        // When no frame validates, the payload falls back to the compact hex of the whole reply,
        // which can include header and checksum bytes.
        val payload = (validatedFrame?.payloadHex ?: "").ifBlank { compact }
        val negative = negativeResponse(payload)
        val status = classify(result, payload, expected, negative?.second)

        // positivePrefix is filled only for POSITIVE, so callers can test it instead of the
        // status.
        val response = KeihinKwpResponse(
            request = normalized,
            raw = result.rawResponse,
            compactHex = compact,
            positivePrefix = if (status == POSITIVE) expected else null,
            status = status,
            negativeResponseCode = negative?.second,
            durationMs = result.durationMs,
            validatedFrame = validatedFrame
        )
        DiagnosticRawLogger.logAppEvent(
            "KWP2000_REQUEST",
            normalized,
            buildString {
                append("status=").append(status.name)
                append(";duration_ms=").append(result.durationMs)
                append(";positive_prefix=").append(expected)
                if (validatedFrame != null) {
                    append(";kwp_frame_valid=true")
                    append(";kwp_frame_count=").append(frames.size)
                    append(";kwp_target=").append("".format(validatedFrame.targetAddress))
                    append(";kwp_source=").append("".format(validatedFrame.sourceAddress))
                    append(";kwp_payload=").append(validatedFrame.payloadHex)
                }
                if (negative != null) {
                    append(";negative_service=").append(negative.first)
                    append("").append(negative.second)
                }
                // The error is appended only when it is present and non-blank.
                result.errorMessage?.takeIf { it.isNotBlank() }?.let {
                    append(";error=").append(singleLine(it))
                }
                append(";raw=").append(singleLine(result.rawResponse))
            }
        )
        return response
    }

    /**
     * Accepts only an even, non-empty number of hex characters, sets a physical header whose
     * length is the byte count, then delegates to request. For example "2101" gives payloadLength
     * 2, while "210" returns UNEXPECTED_RESPONSE without sending. More than 63 bytes makes the
     * header call fail, which returns ADAPTER_COMMAND_ERROR.
     */
    suspend fun requestPhysical(
        requestHex: String, expectedPositivePrefix: String,
        address: KeihinKwpPhysicalAddress,
        headerMode: KeihinKwpHeaderMode = KeihinKwpHeaderMode.LENGTH_IN_FORMAT,
        timeoutMs: Long = 4500L,
        checkPositivePrefix: Boolean = false,
        allowPolicyBypass: Boolean = false
    ): KeihinKwpResponse {
        val normalized = requestHex.uppercase(Locale.US).replace(" ", "")
        if (normalized.length < 2 || normalized.length % 2 != 0) {
            return emptyResponse(normalized, UNEXPECTED_RESPONSE)
        }
        val payloadLength = normalized.length / 2
        if (!applyPhysicalHeader(payloadLength, address, headerMode)) {
            return emptyResponse(normalized, ADAPTER_COMMAND_ERROR)
        }
        val response = request(
            normalized, expectedPositivePrefix, timeoutMs,
            checkPositivePrefix, allowPolicyBypass
        )
        val source = response.validatedFrame?.sourceAddress
        val target = response.validatedFrame?.targetAddress
        // The mismatch check runs only when a validated frame exists; a reply without one keeps
        // its classified status.
        if (source != null && target != null && (
                source != address.ecuResponseSource || target != address.testerSource
                )) {
            DiagnosticRawLogger.logAppEvent(
                "KWP2000_PHYSICAL_RESPONSE_MISMATCH",
                normalized,
                "request_target=" + "".format(address.ecuTarget) +
                    ";expected_response_source=" + "".format(address.ecuResponseSource) +
                    ";expected_tester=" + "".format(address.testerSource) +
                    ";actual_source=" + "".format(source) +
                    ";actual_target=" + "".format(target) +
                    ";payload=${response.validatedFrame?.payloadHex.orEmpty()}"
            )
            // Raw text, frame and negative code are kept for logging and diagnosis; only the
            // status and the prefix are overridden.
            return response.copy(
                positivePrefix = null,
                status = KeihinKwpResponseStatus.UNEXPECTED_RESPONSE
            )
        }
        return response
    }

    /**
     * Two adapter queries, each of which turns exceptions into empty text, joined into one string.
     * singleLine flattens each reply and caps it at 500 characters.
     */
    suspend fun adapterSnapshot(): String {
        val session = ObdRuntimeSession.INSTANCE.elm327Session ?: return ""
        if (!session.isConnected) return ""
        val identity = try { session.send(elm("", "KWP adapter identity")).rawResponse } catch (_: Throwable) { "" }
        val protocol = try { session.send(elm("", "KWP active protocol")).rawResponse } catch (_: Throwable) { "" }
        return "" + singleLine(identity) + "" + singleLine(protocol)
    }

    /**
     * Sets the tester address, builds the wakeup message for the header mode, then sends it and
     * the interval command. Status is PASS only when both of the last two sends returned and
     * neither was rejected, otherwise PARTIAL. The tester-address result doesn't count, and
     * nothing is returned to the caller.
     */
    suspend fun configureKrszWakeup(address: KeihinKwpPhysicalAddress, headerMode: KeihinKwpHeaderMode) {
        val session = ObdRuntimeSession.INSTANCE.elm327Session ?: return
        if (!session.isConnected) return
        // Low bytes only, e.g. 0x1F1 becomes 0xF1, so the formatted values stay two hex digits.
        val tester = address.testerSource and 0xFF
        val target = address.ecuTarget and 0xFF
        try { session.send(elm("ATTA%02X".format(tester), "KRSZ tester address for wakeup")) } catch (_: Throwable) {}
        // The when covers both modes, so adding a mode will fail to compile here until it is
        // handled.
        val message = when (headerMode) {
            KeihinKwpHeaderMode.LENGTH_IN_FORMAT -> "".format(target, tester)
            KeihinKwpHeaderMode.ADDITIONAL_LENGTH_BYTE -> "".format(target, tester)
        }
        val wakeupMessage = try { session.send(elm("ATWM$message", "KRSZ physical tester-present wakeup")) } catch (_: Throwable) { null }
        val wakeupInterval = try { session.send(elm("ATSW92", "KRSZ KWP wakeup interval ~3s")) } catch (_: Throwable) { null }
        val status = if (wakeupMessage != null && wakeupInterval != null &&
            !adapterRejected(wakeupMessage.rawResponse) && !adapterRejected(wakeupInterval.rawResponse)
        ) "PASS" else "PARTIAL"
        DiagnosticRawLogger.logAppEvent(
            "", status,
            "addressing=physical;header_mode=${headerMode.name};target=" + "".format(target) +
                ";tester=" + "".format(tester) + ";message=" + message +
                ";interval_ms_approx=2990;wm=" + singleLine(wakeupMessage?.rawResponse.orEmpty()) +
                "" + singleLine(wakeupInterval?.rawResponse.orEmpty())
        )
    }

    /**
     * Null when no part of the reply passes validation.
     */
    fun firstValidatedKwpFrame(raw: String): ValidatedKwpFrame? = validatedKwpFrames(raw).firstOrNull()

    /**
     * Newlines and ">" prompts become CR before splitting. Each piece drops spaces and any non-hex
     * character, so "NO DATA" shrinks to "DAA" and is discarded by the length filter. Pieces under
     * 10 hex characters (5 bytes) or of odd length are skipped, and frames keep their order in the
     * reply.
     */
    fun validatedKwpFrames(raw: String): List<ValidatedKwpFrame> =
        raw.replace('\n', '\r').replace(">", "\r").split(*charArrayOf()).asSequence()
            .map { line ->
                line.trim().replace(" ", "").uppercase(Locale.US).filter { it.isDigit() || it in 'A'..'F' }
            }
            .filter { it.length >= 10 && it.length % 2 == 0 }
            .mapNotNull(::parseValidatedKwpFrame)
            .toList()

    // Accepts only a complete frame: format byte with the address bit set, length
    // in the format byte or an extra length byte, and a matching byte-sum checksum.
    private fun parseValidatedKwpFrame(hex: String): ValidatedKwpFrame? {
        // Pairs that aren't hex are dropped, and the size check on the next line then rejects the
        // line.
        val bytes = hex.chunked(2).mapNotNull { it.toIntOrNull(16) }
        if (bytes.size * 2 != hex.length || bytes.size < 5) return null
        val format = bytes[0]
        // Only bit 7 of the format byte is required, so both 0x80- and 0xC0-style formats pass.
        if (format and 0x80 == 0) return null
        var length = format and 0x3F
        var payloadStart = 3
        // A zero length in the format byte means the length sits in an extra byte at index 3,
        // which needs at least 6 bytes in total.
        if (length <= 0) {
            if (bytes.size < 6) return null
            length = bytes[3]
            payloadStart = 4
        }
        val payloadEnd = payloadStart + length
        // The payload must end exactly one byte before the checksum. Trailing bytes, truncated
        // frames and a zero length byte all reject the frame.
        if (length <= 0 || payloadEnd != bytes.size - 1) return null
        val checksum = bytes.last()
        // Example: 81 F1 D5 C1 with checksum 08 passes, because 0x81+0xF1+0xD5+0xC1 = 0x308 and
        // its low byte is 0x08. That frame has length 1 from the format byte and its payload is
        // the single byte at index 3.
        if ((bytes.dropLast(1).sumOf { it } and 0xFF) != checksum) return null
        return ValidatedKwpFrame(
            format,
            bytes[1],
            bytes[2],
            bytes.subList(payloadStart, payloadEnd).joinToString("") { "".format(it) },
            checksum,
            hex
        )
    }

    /**
     * Reads key bytes 1 and 2, the second and third payload bytes, from a StartCommunication
     * reply. Bit 0 of key byte 1 selects length-in-format and bit 1 the extra length byte. Only
     * bit 1 set with bit 0 clear gives ADDITIONAL_LENGTH_BYTE: 0x02 does, while 0x03, 0x01 or a
     * missing key byte all give LENGTH_IN_FORMAT.
     */
    fun negotiatedHeaderMode(response: KeihinKwpResponse, address: KeihinKwpPhysicalAddress): KeihinKwpHeaderMode {
        val payload = response.validatedFrame?.payloadHex.orEmpty()
        // At least three payload bytes are needed before either key byte is read.
        val keyByte1 = if (payload.startsWith("") && payload.length >= 6) payload.substring(2, 4).toIntOrNull(16) else null
        val keyByte2 = if (payload.startsWith("") && payload.length >= 6) payload.substring(4, 6).toIntOrNull(16) else null
        val lengthInFormat = keyByte1 == null || (keyByte1 and 1) != 0
        val additionalLength = keyByte1 != null && (keyByte1 and 2) != 0
        val mode = when {
            !lengthInFormat && additionalLength -> KeihinKwpHeaderMode.ADDITIONAL_LENGTH_BYTE
            lengthInFormat -> KeihinKwpHeaderMode.LENGTH_IN_FORMAT
            additionalLength -> KeihinKwpHeaderMode.ADDITIONAL_LENGTH_BYTE
            else -> KeihinKwpHeaderMode.LENGTH_IN_FORMAT
        }
        DiagnosticRawLogger.logAppEvent(
            "KWP2000_KEYBYTE_HEADER_NEGOTIATION", mode.name,
            "address=${address.label};payload=" + (if (payload.isBlank()) "unknown" else payload) + "" +
                (if (keyByte1 != null) "".format(keyByte1) else "unknown") + "" +
                (if (keyByte2 != null) "".format(keyByte2) else "unknown") +
                ";al0_length_in_format=" + lengthInFormat + ";al1_additional_length=" + additionalLength
        )
        return mode
    }

    /**
     * Uses the first validated frame's payload, or the compact raw hex when none validates. It
     * returns the text after the first occurrence of servicePrefix anywhere in it, or null when
     * absent. For example, payload "6190AB" with prefix "6190" gives "AB". The prefix is only
     * upper-cased, so spaces in it prevent a match.
     */
    fun payloadAfter(raw: String, servicePrefix: String): String? {
        var payload = firstValidatedKwpFrame(raw)?.payloadHex.orEmpty()
        if (payload.isBlank()) payload = compactHex(raw)
        val prefix = servicePrefix.uppercase(Locale.US)
        val index = payload.indexOf(prefix)
        if (index < 0) return null
        return payload.substring(index + prefix.length)
    }

    /**
     * Decodes the hex after the prefix into characters, keeps only printable ASCII 0x20–0x7E and
     * trims the result. For example "41422000" gives "AB": 00 is dropped and the trailing space is
     * trimmed.
     */
    fun asciiAfter(raw: String, servicePrefix: String): String {
        val payload = payloadAfter(raw, servicePrefix).orEmpty()
        if (payload.length < 2) return ""
        return payload.chunked(2)
            .mapNotNull { it.toIntOrNull(16)?.toChar() }
            .filter { it >= ' ' && it < '\u007f' }
            .joinToString("")
            .trim()
    }

    /**
     * Turns an adapter reply into one run of hex digits. Status words are removed first because
     * their letters A–F would otherwise survive the hex filter; "SEARCHING" would leave "EAC" and
     * "BUS INIT: OK" would leave "B". The leading "0:", "1:" and "2:" line markers are also
     * stripped.
     */
    fun compactHex(raw: String): String {
        val cleaned = raw.uppercase(Locale.US).replace("SEARCHING...", "").replace("SEARCHING", "")
        val withoutInitOk = Regex("BUS\\s+INIT\\s*:\\s*OK", RegexOption.IGNORE_CASE).replace(cleaned, "")
        val withoutInitError = Regex("BUS\\s+INIT\\s*:\\s*\\.*\\s*ERROR", RegexOption.IGNORE_CASE).replace(withoutInitOk, "")
        return withoutInitError.replace(">", "").split(*charArrayOf()).joinToString("") { line ->
            line.trim().removePrefix("0:").removePrefix("1:").removePrefix("2:")
                .filter { it.isDigit() || it in 'A'..'F' }
        }
    }

    /**
     * payloadLength must fit the format byte's 6 length bits (1..63). Header output is enabled
     * once per connection id, then the header is sent with format 0xC0 or length, e.g. 0xC1 for
     * length 1. Exceptions from the sends propagate. The result is stored in the fields shared
     * with applyPhysicalHeader, so switching between functional and physical addressing always
     * re-sends the header.
     */
    private suspend fun applyFunctionalHeader(payloadLength: Int, targetAddress: Int): Boolean {
        if (payloadLength !in 1..63) return false
        val session = ObdRuntimeSession.INSTANCE.elm327Session ?: return false
        if (!session.isConnected) return false

        val connectionId = ObdRuntimeSession.INSTANCE.connectionSessionId
        // A rejection here returns false before anything is cached, so the next call tries again.
        if (headerOutputConnectionId != connectionId) {
            val headerOutput = session.send(elm("", "KWP response headers on"))
            if (adapterRejected(headerOutput.rawResponse)) return false
        }
        // Set after the check whether or not the command was just sent, so a later call on the
        // same connection skips it.
        headerOutputConnectionId = connectionId

        val header = "".format(
            0xC0 or payloadLength,
            targetAddress and 0xFF
        )
        // Skip re-sending a header already set on this connection.
        if (
            physicalHeaderConnectionId == connectionId &&
            physicalHeaderHex == header
        ) {
            return true
        }

        val result = session.send(
            elm("ATSH$header", "KWP functional StartCommunication header")
        )
        val accepted = looksLikeOk(result.rawResponse)
        DiagnosticRawLogger.logAppEvent(
            "KWP2000_FUNCTIONAL_HEADER",
            if (accepted) "PASS" else "FAIL",
            "header=$header;functional_target=33;tester_source=" + "".format(targetAddress) +
                ";payload_length=$payloadLength;raw=${singleLine(result.rawResponse)}"
        )
        // Only an accepted header is cached; after a failure the next call with the same header
        // sends it again.
        if (accepted) {
            physicalHeaderConnectionId = connectionId
            physicalHeaderHex = header
        }
        return accepted
    }

    /**
     * Same caching scheme as the functional header, but the header includes target and source.
     * LENGTH_IN_FORMAT puts the length in the format byte, e.g. 0x82 for the two bytes of "2101",
     * while ADDITIONAL_LENGTH_BYTE always uses 0x80. In that mode every payload length yields the
     * same header text, so the cache skips the resend.
     */
    private suspend fun applyPhysicalHeader(
        payloadLength: Int,
        address: KeihinKwpPhysicalAddress,
        headerMode: KeihinKwpHeaderMode = KeihinKwpHeaderMode.LENGTH_IN_FORMAT
    ): Boolean {
        if (payloadLength !in 1..63) return false
        val session = ObdRuntimeSession.INSTANCE.elm327Session ?: return false
        if (!session.isConnected) return false
        val connectionId = ObdRuntimeSession.INSTANCE.connectionSessionId
        if (headerOutputConnectionId != connectionId) {
            val headerOutput = session.send(elm("", "KWP physical response headers on"))
            if (adapterRejected(headerOutput.rawResponse)) {
                DiagnosticRawLogger.logAppEvent(
                    "KWP2000_PHYSICAL_HEADER_OUTPUT",
                    "FAIL",
                    "command=ATH1;raw=${singleLine(headerOutput.rawResponse)}"
                )
                return false
            }
            // Unlike the functional path, the output flag is recorded only after the enabling
            // command succeeded.
            headerOutputConnectionId = connectionId
        }
        val format = when (headerMode) {
            KeihinKwpHeaderMode.LENGTH_IN_FORMAT -> 0x80 or payloadLength
            KeihinKwpHeaderMode.ADDITIONAL_LENGTH_BYTE -> 0x80
        }
        val header = "".format(
            format,
            address.ecuTarget and 0xFF,
            address.testerSource and 0xFF
        )
        if (
            physicalHeaderConnectionId == connectionId &&
            physicalHeaderHex == header
        ) {
            return true
        }
        val result = session.send(
            elm(
                "ATSH$header",
                "KWP physical header ${address.label} payload=$payloadLength"
            )
        )
        val accepted = looksLikeOk(result.rawResponse)
        DiagnosticRawLogger.logAppEvent(
            "KWP2000_PHYSICAL_HEADER",
            if (accepted) "PASS" else "FAIL",
            "header=$header;request_target=" + "".format(address.ecuTarget) +
                ";tester_source=" + "".format(address.testerSource) +
                ";expected_response_source=" + "".format(address.ecuResponseSource) +
                ";profile=${address.profileLabel.ifBlank { "unspecified" }};header_mode=${headerMode.name};payload_length=$payloadLength;raw=${singleLine(result.rawResponse)}"
        )
        if (accepted) {
            physicalHeaderConnectionId = connectionId
            physicalHeaderHex = header
        }
        return accepted
    }

    /**
     * Checks run in a fixed order and the first match wins: bus-init error, NO DATA, "?", negative
     * code, expected prefix, "ERROR", then non-blank text. A negative code 33 yields
     * SECURITY_ACCESS_DENIED_OR_REQUIRED even if "ERROR" also appears. Blank raw text always ends
     * as TRANSPORT_TIMEOUT.
     */
    private fun classify(
        result: Elm327CommandResult,
        payload: String,
        expectedPrefix: String,
        negativeCode: String?
    ): KeihinKwpResponseStatus {
        val text = result.rawResponse.uppercase(Locale.US)
        if (Regex("BUS\\s+INIT\\s*:\\s*\\.*\\s*ERROR", RegexOption.IGNORE_CASE).containsMatchIn(text)) {
            return KLINE_INIT_FAILED
        }
        if ("NO DATA" in text) return NO_ECU_RESPONSE
        if ("?" in text) return AT_COMMAND_UNSUPPORTED
        if (negativeCode != null) {
            return when (negativeCode) {
                "11" -> SERVICE_NOT_SUPPORTED
                "12" -> SUBFUNCTION_NOT_SUPPORTED
                "22" -> CONDITIONS_NOT_CORRECT
                "33" -> SECURITY_ACCESS_DENIED_OR_REQUIRED
                else -> NEGATIVE_RESPONSE
            }
        }
        // Checked before "ERROR", so a matching payload counts as positive even when the adapter
        // text also contains ERROR.
        if (expectedPrefix in payload) return POSITIVE
        if ("ERROR" in text) return ADAPTER_COMMAND_ERROR
        // Non-blank text becomes UNEXPECTED_RESPONSE unless the send failed with an error message
        // containing "timeout". For example, a failed send whose message reads "Read timeout"
        // falls through to TRANSPORT_TIMEOUT.
        if (result.rawResponse.isNotBlank()) {
            if (result.success) return UNEXPECTED_RESPONSE
            val errorMessage = result.errorMessage
            if (errorMessage == null || !errorMessage.contains("timeout", ignoreCase = true)) {
                return UNEXPECTED_RESPONSE
            }
        }
        return TRANSPORT_TIMEOUT
    }

    /**
     * Returns the first match's groups 1 and 2 as (service, code), or null when nothing matches.
     * request logs both and passes the code to classify.
     */
    private fun negativeResponse(payload: String): Pair<String, String>? {
        val match = Regex("").find(payload) ?: return null
        return match.groupValues[1] to match.groupValues[2]
    }

    /**
     * A prefix test on the normalized hex, so any request starting with 27 is blocked; the few 27
     * exceptions are granted only in request.
     */
    private fun isBlockedByQdtPolicy(requestHex: String): Boolean =
        requestHex == "" || requestHex.startsWith("27") || requestHex.startsWith("31") ||
            requestHex.startsWith("32") || requestHex.startsWith("34") || requestHex.startsWith("36") ||
            requestHex.startsWith("37") || requestHex.startsWith("")

    /**
     * A reply counts as OK only if it contains the marker and adapterRejected finds neither "?"
     * nor "ERROR".
     */
    private fun looksLikeOk(response: String): Boolean =
        "" in response.uppercase(Locale.US) && !adapterRejected(response)

    /**
     * Flattens a reply into one line for logs, capped at 500 characters.
     */
    private fun singleLine(text: String): String =
        text.replace('\r', ' ').replace('\n', ' ').replace(">", "").trim().take(500)

    /**
     * Adapter commands all use a fixed 3.5 s timeout, unlike ECU requests, which pass their own.
     */
    private fun elm(command: String, label: String) = Elm327Command(command, label, 3_500L, 0)
    /**
     * Used for every early exit: no raw text, no frame and no positive prefix.
     */
    private fun emptyResponse(requestHex: String, status: KeihinKwpResponseStatus) = KeihinKwpResponse(
        requestHex, "", "", status = status
    )
    /**
     * A plain substring test, so any reply containing "ERROR", including bus-init failures, counts
     * as rejected.
     */
    private fun adapterRejected(response: String): Boolean {
        val text = response.uppercase(Locale.US)
        return "?" in text || "ERROR" in text
    }
    /**
     * Records the mode, its command and protocol, the outcome and the flattened raw reply for each
     * protocol attempt made by select.
     */
    private fun logProtocolAttempt(mode: KeihinKwpInitMode, accepted: Boolean, result: Elm327CommandResult, reason: String) =
        DiagnosticRawLogger.logAppEvent("KWP2000_KLINE_PROTOCOL", mode.name, "command=${mode.elmCommand};protocol=${mode.protocol};accepted=$accepted;reason=$reason;duration_ms=${result.durationMs};raw=${singleLine(result.rawResponse)}")
}
