/*
 * Carries out one selected service function per call on an already connected adapter session and
 * turns the outcome into a bilingual M3cServiceExecutionResult. executeServiceFunction is the only
 * entry point. It checks the connection and refuses blocked or unknown functions before anything
 * is sent, then sets the 7E0 header, opens a session and hands off to the IO control, routine or
 * read-only runner. Each runner sends through step or read, and both log every exchange into the
 * service recording via logStep. The object keeps no state between calls; it shares only
 * constants.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m3c

import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId
import com.dradavia.coodiag.core.ecuprofile.model.EcuServiceFunctionDefinition
import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue
import com.dradavia.coodiag.core.elm327.Elm327Session
import com.dradavia.coodiag.core.elm327.hexBytes
import com.dradavia.coodiag.core.elm327.isPositive
import com.dradavia.coodiag.core.elm327.negativeResponseCode
import com.dradavia.coodiag.core.elm327.payloadAfter
import com.dradavia.coodiag.core.elm327.restoreObdHeader
import com.dradavia.coodiag.core.elm327.send
import com.dradavia.coodiag.core.logging.DiagnosticRawLogger
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Runs the M3C service functions of M3cDefinitions over KWP2000-on-CAN on the physical 7E0/7E8
 * pair: session 10 87 with 10 81 fallback, TesterPresent 3E 01, then the read-only reads, the
 * 30 xx IO controls (START, a short hold, always STOP) or the 31/33 one-shot routines. The
 * SecurityAccess seed (27 03) is requested for active functions; the key (27 04) is not in the
 * app, so whether the function then runs is the ECU's decision, and a refusal ends in a result
 * that says so. The functional 7DF header is restored afterwards.
 */
object M3cDiagnosticReader {

    /**
     * How long an IO control output stays on before STOP is sent.
     */
    private const val IO_CONTROL_HOLD_MS = 2_000L

    /**
     * Every refusal and every caught exception ends in a result with success false rather than a
     * thrown error, and nothing is sent until the connection and function checks have passed.
     */
    suspend fun executeServiceFunction(
        function: EcuServiceFunctionDefinition,
        isEnglish: Boolean
    ): M3cServiceExecutionResult {
        val session = ObdRuntimeSession.INSTANCE.elm327Session
        if (session == null || !session.isConnected) {
            return M3cServiceExecutionResult(
                success = false,
                title = if (isEnglish) "No ECU connection" else "Keine ECU-Verbindung",
                message = if (isEnglish) "The ELM327 session is not connected. No command was sent."
                else "Die ELM327-Sitzung ist nicht verbunden. Es wurde kein Befehl gesendet."
            )
        }

        // If the chosen language's name is blank, the other language's name is used. The name
        // labels the logged steps and the result titles.
        val name = if (isEnglish) function.nameEn.ifBlank { function.nameDe } else function.nameDe.ifBlank { function.nameEn }
        // Functions are tied to definitions by id: an IO control with key abc is function m3c_abc,
        // and a routine with key abc is m3c_routine_abc.
        val control = M3cDefinitions.kwp30IoControls.firstOrNull { "m3c_" + it.key == function.id }
        val routine = M3cDefinitions.kwp31Routines.firstOrNull { "m3c_routine_" + it.key == function.id }

        // A start command on a blocked service is never sent.
        val startSid = compact(function.startCommand).take(2)
        // Only the first two hex digits of the compacted start command are compared, so 30 0A 07
        // gives SID 30. An empty start command gives no SID and is never blocked.
        M3cDefinitions.blockedServices.firstOrNull { startSid.isNotEmpty() && it.sid.equals(startSid, ignoreCase = true) }?.let { blocked ->
            return M3cServiceExecutionResult(
                success = false,
                title = if (isEnglish) "Service blocked" else "Service blockiert",
                message = "${blocked.sid} ${blocked.serviceName}: ${blocked.reason}"
            )
        }
        // A function that is neither an IO control, a routine nor one of the read-only ids is
        // rejected here, still before any command is sent.
        if (control == null && routine == null && function.id !in readOnlyFunctionIds) {
            return M3cServiceExecutionResult(
                success = false,
                title = if (isEnglish) "Service not supported" else "Service nicht unterstützt",
                message = if (isEnglish) "No M3C sequence exists for this function. No command was sent."
                else "Für diese Funktion existiert kein M3C-Ablauf. Es wurde kein Befehl gesendet."
            )
        }

        return try {
            // The physical header is set first; from this point on, the finally block restores the
            // functional header whatever happens.
            send(session, "ATSH7E0", "Set physical request header 7E0", 2_500L)
            val sessionRaw = openSession(session, function, name)
            if (sessionRaw == null) {
                M3cServiceExecutionResult(
                    success = false,
                    title = if (isEnglish) "Diagnostic session refused" else "Diagnosesitzung abgelehnt",
                    message = if (isEnglish) "The ECU accepted neither session 10 87 nor 10 81. No function command was sent."
                    else "Das Steuergerät hat weder Session 10 87 noch 10 81 angenommen. Es wurde kein Funktionsbefehl gesendet."
                )
            } else {
                // If an id matched both lists, the IO control wins because it is tested first.
                when {
                    control != null -> runIoControl(session, function, name, control, isEnglish)
                    routine != null -> runRoutine(session, function, name, routine, isEnglish)
                    else -> runReadOnly(session, function, name, isEnglish)
                }
            }
        } catch (e: Exception) {
            // The exception's message is shown as it is; only an exception with no message gets
            // the unknown text.
            M3cServiceExecutionResult(
                success = false,
                title = if (isEnglish) "Service error" else "Service-Fehler",
                message = e.message ?: if (isEnglish) "unknown" else "unbekannt"
            )
        } finally {
            restoreObdHeader(session)
        }
    }

    /**
     * Each of these ids needs a branch in runReadOnly; an id without one would pass the check
     * above and end as no data.
     */
    private val readOnlyFunctionIds = setOf(
        "m3c_deep_identification",
        "m3c_health_summary",
        "m3c_extended_dtc_read",
        "m3c_live_values_ble"
    )

    /**
     * 10 87, falling back to 10 81, then 3E 01. Returns the accepted session reply, or null when
     * both sessions were refused; a missing TesterPresent answer is only logged.
     */
    private suspend fun openSession(session: Elm327Session, function: EcuServiceFunctionDefinition, name: String): String? {
        // Each session attempt counts only when the reply is the positive 50 answer echoing the
        // requested session byte.
        var accepted = step(session, function, name, "SESSION", "1087", "5087", "KWP session 10 87")
        if (!isPositive(accepted, "5087")) {
            accepted = step(session, function, name, "SESSION", "1081", "5081", "KWP session 10 81 fallback")
            if (!isPositive(accepted, "5081")) return null
        }
        step(session, function, name, "TESTER_PRESENT", "3E01", "7E", "KWP TesterPresent")
        return accepted
    }

    /**
     * Requests the level-2 seed. An all-zero seed means the ECU is already unlocked; any other
     * seed stays unanswered because no key is available.
     */
    private suspend fun requestSeed(session: Elm327Session, function: EcuServiceFunctionDefinition, name: String) {
        val seedRaw = send(session, "2703", "SecurityAccess level 2 seed", 2_500L)
        // The seed is the payload after 67 03; a negative or missing reply leaves it null.
        val seed = payloadAfter(seedRaw, listOf(0x67, 0x03))
        val detail = when {
            seed == null -> "2703 -> $seedRaw"
            seed.all { it == 0 } -> "2703 -> $seedRaw; seed zero, ECU already unlocked"
            else -> "2703 -> $seedRaw; no key available, 2704 not sent"
        }
        // Only a zero seed is logged as a success. Nothing is returned whatever the outcome, so
        // the caller always goes on to send its command and leaves the decision to the ECU.
        logStep(function, name, "SECURITY", seed != null && seed.all { it == 0 }, detail)
    }

    private suspend fun runIoControl(
        session: Elm327Session,
        function: EcuServiceFunctionDefinition,
        name: String,
        control: M3cKwpIoControlDefinition,
        isEnglish: Boolean
    ): M3cServiceExecutionResult {
        requestSeed(session, function, name)
        // The positive reply to service 30 is 70 followed by the IO local id, so id 0x0A gives
        // 700A. START and STOP are both judged by this same prefix.
        val positive = "70" + hex2(control.ioLocalId)
        // The function's own commands take precedence; the control definition supplies them only
        // when the function's are blank.
        val start = compact(function.startCommand.ifBlank { control.startCommand })
        val stop = compact(function.stopCommand.ifBlank { control.stopCommand })
        // Both start empty. If START throws, STOP still runs in the finally block, and the
        // exception then reaches executeServiceFunction.
        var startRaw = ""
        var stopRaw = ""
        try {
            startRaw = step(session, function, name, "START", start, positive, "KWP IO control START ${control.key}")
            // The hold runs only after a confirmed START; after a refused START, STOP follows at
            // once.
            if (isPositive(startRaw, positive)) delay(IO_CONTROL_HOLD_MS)
        } finally {
            // STOP is sent after every START, whatever the ECU answered to it and however the wait ended.
            stopRaw = withContext(NonCancellable) { step(session, function, name, "STOP", stop, positive, "KWP IO control STOP ${control.key}") }
        }
        val started = isPositive(startRaw, positive)
        val stopped = isPositive(stopRaw, positive)

        // A positive STOP without a positive START still counts as refused, because the output was
        // never confirmed on.
        return when {
            started && stopped -> M3cServiceExecutionResult(
                success = true,
                title = if (isEnglish) "$name finished" else "$name abgeschlossen",
                message = if (isEnglish) "The output was switched on for ${IO_CONTROL_HOLD_MS / 1000} s and switched off again."
                else "Der Ausgang wurde ${IO_CONTROL_HOLD_MS / 1000} s eingeschaltet und wieder ausgeschaltet.",
                startRaw = startRaw,
                stopRaw = stopRaw
            )
            // Started but not stopped is the one outcome that tells the user to switch the
            // ignition off, because the output may still be on.
            started -> M3cServiceExecutionResult(
                success = false,
                title = if (isEnglish) "STOP not confirmed" else "STOP nicht bestätigt",
                message = if (isEnglish) "The output was switched on, but the ECU did not confirm STOP: ${responseSummary(stopRaw, true)}. Switch the ignition off."
                else "Der Ausgang wurde eingeschaltet, aber das Steuergerät hat STOP nicht bestätigt: ${responseSummary(stopRaw, false)}. Zündung ausschalten.",
                startRaw = startRaw,
                stopRaw = stopRaw
            )
            else -> refused(name, startRaw, stopRaw, isEnglish)
        }
    }

    private suspend fun runRoutine(
        session: Elm327Session,
        function: EcuServiceFunctionDefinition,
        name: String,
        routine: M3cKwpRoutineDefinition,
        isEnglish: Boolean
    ): M3cServiceExecutionResult {
        requestSeed(session, function, name)
        // As with IO controls, the function's start command overrides the routine's own request.
        val request = compact(function.startCommand.ifBlank { routine.request })
        val positive = compact(routine.positiveResponse)
        val raw = step(session, function, name, "START", request, positive, "KWP routine ${routine.key}")
        // A refused routine has no STOP reply, so refused is given an empty one.
        if (!isPositive(raw, positive)) return refused(name, raw, "", isEnglish)
        // Any bytes after the positive prefix are the routine's result; bytes 01 AB are appended
        // as "; result 01 AB".
        val result = payloadAfter(raw, hexBytes(positive)).orEmpty()
        return M3cServiceExecutionResult(
            success = true,
            title = if (isEnglish) "$name finished" else "$name abgeschlossen",
            message = buildString {
                append(if (isEnglish) "Positive response ${routine.positiveResponse}" else "Positive Antwort ${routine.positiveResponse}")
                if (result.isNotEmpty()) append(if (isEnglish) "; result " else "; Ergebnis ").append(result.joinToString(" ") { hex2(it) })
                append('.')
            },
            startRaw = raw
        )
    }

    /**
     * The four read-only functions. Each line is "name: value"; the function succeeds when at
     * least one value came back.
     */
    private suspend fun runReadOnly(
        session: Elm327Session,
        function: EcuServiceFunctionDefinition,
        name: String,
        isEnglish: Boolean
    ): M3cServiceExecutionResult {
        val lines = mutableListOf<String>()
        when (function.id) {
            "m3c_deep_identification" -> {
                val texts = mutableListOf<String>()
                for (info in M3cDefinitions.mode09InfoTypes) {
                    val raw = read(session, function, name, info.request)
                    // A Mode 09 answer counts only when it starts with 49 followed by the info
                    // type.
                    if (!isPositive(raw, "49" + info.infoType)) continue
                    val value = M3cValueDecoder.decodeObdOrRaw(info.request, raw)
                    texts += value
                    lines += "${if (isEnglish) info.nameEn else info.nameDe}: $value"
                }
                for (definition in M3cDefinitions.kwp1AStandardDefinitions) {
                    val raw = read(session, function, name, definition.request)
                    // A service 1A reply counts only after 5A plus the requested identifier, and a
                    // blank decoded value is dropped.
                    val payload = payloadAfter(raw, listOf(0x5A, definition.id)) ?: continue
                    val value = M3cValueDecoder.decodeAsciiOrHex(payload.map { it.toByte() }.toByteArray())
                    if (value.isBlank()) continue
                    texts += value
                    lines += "${if (isEnglish) definition.nameEn else definition.nameDe}: $value"
                }
                // Markers are searched twice: once as read, and once with spaces and hyphens
                // removed on both sides. So marker AB-12 also matches the text AB 12.
                val joined = texts.joinToString(" ").uppercase(Locale.US)
                val compactJoined = joined.replace(" ", "").replace("-", "")
                val markers = (M3cDefinitions.strongMarkers + M3cDefinitions.calibrationMarkers + M3cDefinitions.knownIdentificationMarkers)
                    .distinct()
                    .filter { marker ->
                        joined.contains(marker.uppercase(Locale.US)) ||
                            compactJoined.contains(marker.uppercase(Locale.US).replace(" ", "").replace("-", ""))
                    }
                // The marker line is added only when some value was read, so an ECU that answered
                // nothing still ends as no data.
                if (lines.isNotEmpty()) {
                    lines += (if (isEnglish) "Known M3C markers: " else "Bekannte M3C-Marker: ") +
                        markers.ifEmpty { listOf(if (isEnglish) "none" else "keine") }.joinToString(", ")
                }
            }
            "m3c_health_summary" -> {
                val values = mutableListOf<EcuSpecialValue>()
                // ATRV is answered by the adapter, not the ECU. The first run of one or two digits
                // with an optional decimal part is kept, and a comma becomes a dot, so 12,4V gives
                // 12.4.
                val voltageRaw = send(session, "ATRV", "Supply voltage", 2_000L)
                Regex("\\d{1,2}(?:[.,]\\d+)?").find(voltageRaw)?.value?.replace(',', '.')?.let {
                    values += EcuSpecialValue(key = "m3c_elm_atrv_voltage", nameEn = "Adapter voltage", nameDe = "Adapterspannung", value = it, unit = "V")
                }
                val rpmRaw = read(session, function, name, "010C")
                if (isPositive(rpmRaw, "410C")) {
                    values += EcuSpecialValue(key = "m3c_obd_010c", nameEn = "Engine RPM", nameDe = "Motordrehzahl", value = M3cValueDecoder.decodeObdOrRaw("010C", rpmRaw), unit = "")
                }
                // The collected values are only input to M3cHealthEvaluator; the lines shown are
                // what it returns, not the raw values.
                values += readLocalIdentifiers(session, function, name)
                M3cHealthEvaluator.evaluate(values).forEach { health ->
                    lines += "${if (isEnglish) health.nameEn else health.nameDe.ifBlank { health.nameEn }}: ${health.displayValue}"
                }
            }
            "m3c_extended_dtc_read" -> {
                val dtcTexts = mutableListOf<String>()
                // 03 returns stored codes and 07 pending ones; their positive replies are 43 and
                // 47.
                for (request in listOf("03", "07")) {
                    val raw = read(session, function, name, request)
                    val positive = if (request == "03") "43" else "47"
                    if (!isPositive(raw, positive)) continue
                    // The decoder reads code pairs right after 43 / 47, so the CAN count byte goes first.
                    val codes = payloadAfter(raw, hexBytes(positive)).orEmpty().drop(1)
                    // A rebuilt reply is passed on: payload 01 01 23 after 43 loses its count byte
                    // and becomes 430123.
                    val text = M3cValueDecoder.decodeObdOrRaw(request, positive + codes.joinToString("") { hex2(it) })
                    dtcTexts += text
                    lines += "${if (request == "03") (if (isEnglish) "Stored" else "Gespeichert") else (if (isEnglish) "Pending" else "Ausstehend")}: $text"
                }
                // The KWP read-by-status request adds its own decoded text only when it answers
                // with 58.
                val kwpRaw = read(session, function, name, "1802FF00")
                if (isPositive(kwpRaw, "58")) {
                    val text = M3cValueDecoder.decodeKwpDtcStatus(kwpRaw)
                    dtcTexts += text
                    lines += text
                }
                // Codes found in any of the reads are named from the M3C profile database.
                val definitions = M3cFamilyProfile.INSTANCE.dtcDefinitions
                // Codes are picked from all decoded texts as P, C, B or U followed by four hex
                // digits, each code once. A code with no entry in the profile's DTC table adds no
                // line.
                Regex("[PCBU][0-9A-F]{4}").findAll(dtcTexts.joinToString("\n").uppercase(Locale.US))
                    .map { it.value }
                    .distinct()
                    .forEach { code ->
                        val definition = definitions.firstOrNull { it.code.equals(code, ignoreCase = true) }
                        if (definition != null) {
                            lines += "$code: ${if (isEnglish) definition.nameEn else definition.nameDe.ifBlank { definition.nameEn }}"
                        }
                    }
            }
            "m3c_live_values_ble" -> {
                // Only the recommended mode 01 PIDs are read, and the loop stops as soon as the
                // session drops.
                for (pid in M3cDefinitions.obdMode01Pids.filter { it.request in M3cDefinitions.recommendedObdPids }) {
                    if (!session.isConnected) break
                    val raw = read(session, function, name, pid.request)
                    if (!isPositive(raw, "41" + pid.pid)) continue
                    lines += "${if (isEnglish) pid.nameEn else pid.nameDe}: ${M3cValueDecoder.decodeObdOrRaw(pid.request, raw)}"
                }
            }
        }

        // Success depends only on whether any line was produced, not on how many reads failed.
        return if (lines.isEmpty()) {
            M3cServiceExecutionResult(
                success = false,
                title = if (isEnglish) "$name: no data" else "$name: keine Daten",
                message = if (isEnglish) "The ECU gave no readable answer." else "Das Steuergerät hat keine lesbare Antwort geliefert."
            )
        } else {
            M3cServiceExecutionResult(
                success = true,
                title = name,
                message = lines.joinToString("\n")
            )
        }
    }

    /**
     * Service 21 local identifiers, keyed "kwp21_<key>" as the health evaluator reads them.
     */
    private suspend fun readLocalIdentifiers(
        session: Elm327Session,
        function: EcuServiceFunctionDefinition,
        name: String
    ): List<EcuSpecialValue> {
        val values = mutableListOf<EcuSpecialValue>()
        for (identifier in M3cDefinitions.kwp21Lids) {
            // A lost connection ends the loop early, and the values read so far are still
            // returned.
            if (!session.isConnected) break
            val raw = read(session, function, name, "21" + hex2(identifier.lid))
            // The payload starts after 61 and the echoed identifier; a negative reply is skipped.
            val payload = payloadAfter(raw, listOf(0x61, identifier.lid)) ?: continue
            val value = M3cValueDecoder.decodeLocalIdentifier(identifier, payload.map { it.toByte() }.toByteArray())
            if (value.isBlank()) continue
            values += EcuSpecialValue(
                key = "kwp21_${identifier.key}",
                nameEn = identifier.nameEn,
                nameDe = identifier.nameDe,
                value = value,
                unit = identifier.unit,
                rawResponse = raw,
                source = "KWP 21 ${hex2(identifier.lid)}",
                group = identifier.group
            )
        }
        return values
    }

    /**
     * The logged success flag is built from the request itself: the service byte plus 0x40, then
     * the rest only when it is exactly two hex digits. So 010C expects 410C, 03 expects 43 and
     * 1802FF00 expects 58. A request that does not start with hex throws, and
     * executeServiceFunction turns that into a service error. Reads wait up to 2.5 s; steps wait
     * up to 3 s.
     */
    private suspend fun read(session: Elm327Session, function: EcuServiceFunctionDefinition, name: String, request: String): String {
        val raw = send(session, request, "M3C read $request", 2_500L)
        // Positive only with the service's positive reply (and the echoed PID or identifier of a two-byte request).
        logStep(function, name, "READ", isPositive(raw, hex2(request.take(2).toInt(16) + 0x40) + request.drop(2).takeIf { it.length == 2 }.orEmpty()), "$request -> $raw")
        return raw
    }

    private suspend fun step(
        session: Elm327Session,
        function: EcuServiceFunctionDefinition,
        name: String,
        phase: String,
        command: String,
        positive: String,
        description: String
    ): String {
        // The raw reply is returned whatever was logged; each caller makes its own positive check.
        val raw = send(session, command, description, 3_000L)
        logStep(function, name, phase, isPositive(raw, positive), "$command -> $raw")
        return raw
    }

    /**
     * Each step goes into the running service recording as its own SERVICE_ACTION line.
     */
    private fun logStep(function: EcuServiceFunctionDefinition, name: String, phase: String, success: Boolean, detail: String) {
        // Newlines in the detail are flattened so that each step stays on one log line.
        DiagnosticRawLogger.logServiceAction(
            familyId = EcuFamilyId.M3C.stableId,
            functionId = function.id,
            functionName = name,
            status = phase,
            success = success,
            details = detail.replace('\n', ' ')
        )
    }

    private fun refused(name: String, startRaw: String, stopRaw: String, isEnglish: Boolean): M3cServiceExecutionResult {
        // NRC 0x33 is looked for in the START reply only; a STOP reply never turns a failure into
        // a security refusal.
        val securityRefused = negativeResponseCode(startRaw) == 0x33
        return M3cServiceExecutionResult(
            success = false,
            title = when {
                securityRefused -> if (isEnglish) "Security access refused" else "Security Access verweigert"
                else -> if (isEnglish) "$name failed" else "$name fehlgeschlagen"
            },
            message = if (securityRefused) {
                if (isEnglish) "The ECU requires SecurityAccess level 2 (27 03 / 27 04); the app holds no key for it, so the function was refused (NRC 0x33)."
                else "Das Steuergerät verlangt SecurityAccess Level 2 (27 03 / 27 04); die App hat dafür keinen Schlüssel, daher wurde die Funktion abgelehnt (NRC 0x33)."
            } else {
                if (isEnglish) "START: ${responseSummary(startRaw, true)}" else "START: ${responseSummary(startRaw, false)}"
            },
            startRaw = startRaw,
            stopRaw = stopRaw
        )
    }

    /**
     * A blank reply reads as no response, and a reply without an NRC is shown raw on one line. NRC
     * values 0x11, 0x12, 0x22 and 0x31 get their own wording; any other NRC is shown as a plain
     * negative response.
     */
    private fun responseSummary(raw: String, isEnglish: Boolean): String {
        if (raw.isBlank()) return if (isEnglish) "no response" else "keine Antwort"
        val nrc = negativeResponseCode(raw) ?: return raw.replace('\n', ' ')
        return when (nrc) {
            0x11, 0x12 -> if (isEnglish) "not supported by the ECU (NRC 0x${hex2(nrc)})" else "vom Steuergerät nicht unterstützt (NRC 0x${hex2(nrc)})"
            0x22 -> if (isEnglish) "conditions not correct (NRC 0x22)" else "Bedingungen nicht korrekt (NRC 0x22)"
            0x31 -> if (isEnglish) "request out of range (NRC 0x31)" else "Anfrage außerhalb des Bereichs (NRC 0x31)"
            else -> if (isEnglish) "negative response NRC 0x${hex2(nrc)}" else "negative Antwort NRC 0x${hex2(nrc)}"
        }
    }

    /**
     * Spaces are removed and letters are upper-cased, so 30 0a and 300A compare equal.
     */
    private fun compact(command: String): String = command.replace(" ", "").uppercase(Locale.US)

    /**
     * Only the low byte is printed, so 0x1A3 gives A3, and a negative value still fits in two
     * digits.
     */
    private fun hex2(value: Int): String = "%02X".format(Locale.US, value and 0xFF)
}
