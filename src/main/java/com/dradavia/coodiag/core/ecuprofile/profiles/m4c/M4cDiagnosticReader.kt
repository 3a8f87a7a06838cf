/*
 * Drives the M4C OEM routines on the shared ELM327 session held by ObdRuntimeSession.
 * executeM4cServiceFunction checks the connection and picks a workflow by id. Each workflow sets
 * the 7E0 header, opens a session through openSession and hands the routine start and polling to
 * runRoutine, all inside try/finally so the header is restored on every exit, including early
 * returns. step sends one request and logs it through logStep. refused, errorResult and
 * responseSummary turn raw replies and exceptions into bilingual M4cServiceExecutionResult values.
 * readM4cThrottlePositionForAdjustment uses the same header pattern for a single DID read.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m4c

import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId
import com.dradavia.coodiag.core.ecuprofile.model.EcuServiceFunctionDefinition
import com.dradavia.coodiag.core.elm327.Elm327Session
import com.dradavia.coodiag.core.elm327.hexBytes
import com.dradavia.coodiag.core.elm327.isPositive
import com.dradavia.coodiag.core.elm327.negativeResponseCode
import com.dradavia.coodiag.core.elm327.payloadAfter
import com.dradavia.coodiag.core.elm327.restoreObdHeader
import com.dradavia.coodiag.core.elm327.send
import com.dradavia.coodiag.core.logging.DiagnosticRawLogger
import com.dradavia.coodiag.core.obd.BatteryVoltageParser
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * Runs the confirmed M4C OEM service routines of M4cOemServiceWorkflows over the ELM327 session:
 * physical header 7E0, UDS extended session and TesterPresent, the routine start, the result
 * polls, and the functional 7DF header restored afterwards. SecurityAccess is never sent
 * (M4cSafetyRules blocks it); an ECU that asks for it ends the routine with a refused result.
 */
object M4cDiagnosticReader {

    /**
     * Entry point for both service functions. It returns a failure result rather than throwing
     * when nothing can be sent, so callers only need to look at success, title and message.
     */
    suspend fun executeM4cServiceFunction(
        function: EcuServiceFunctionDefinition,
        isEnglish: Boolean
    ): M4cServiceExecutionResult {
        // The session is read once from the runtime singleton. A null or disconnected session
        // returns before any byte is sent, so the workflows below can assume a connected session
        // at their start.
        val session = ObdRuntimeSession.INSTANCE.elm327Session
        if (session == null || !session.isConnected) {
            return M4cServiceExecutionResult(
                success = false,
                title = if (isEnglish) "No ECU connection" else "Keine ECU-Verbindung",
                message = if (isEnglish) "The ELM327 session is not connected. No command was sent."
                else "Die ELM327-Sitzung ist nicht verbunden. Es wurde kein Befehl gesendet."
            )
        }

        // Only the two OEM workflows have a sequence; any other id sends nothing.
        return when (function.id) {
            M4cOemServiceWorkflows.TPS_BASIC_SETTING_ID -> runTpsBasicSetting(session, function, isEnglish)
            M4cOemServiceWorkflows.GEAR_POSITION_SENSOR_ADAPTATION_ID -> runGearSensorAdaptation(session, function, isEnglish)
            else -> M4cServiceExecutionResult(
                success = false,
                title = if (isEnglish) "Service not supported" else "Service nicht unterstützt",
                message = if (isEnglish) "No M4C OEM workflow exists for this function. No command was sent."
                else "Für diese Funktion existiert kein M4C-OEM-Ablauf. Es wurde kein Befehl gesendet."
            )
        }
    }

    /**
     * Reads DID 010A (throttle angle) for the guided mechanical adjustment. degrees stays null
     * unless a positive 62 01 0A reply carries the two angle bytes.
     */
    suspend fun readM4cThrottlePositionForAdjustment(isEnglish: Boolean): M4cThrottlePositionMeasurement {
        // Same connection guard as executeM4cServiceFunction. Without a session there is no raw
        // reply to attach, so only the message is filled.
        val session = ObdRuntimeSession.INSTANCE.elm327Session
        if (session == null || !session.isConnected) {
            return M4cThrottlePositionMeasurement(
                success = false,
                message = if (isEnglish) "No ECU connection." else "Keine ECU-Verbindung."
            )
        }

        // finally runs after either return value is built, so the functional header is restored
        // even when the read fails or throws.
        return try {
            // The header must be set before 22 010A so the read goes to the engine ECU physically.
            // The reply to ATSH itself is not checked.
            send(session, "ATSH7E0", "Set physical request header 7E0", 2_500L)
            val raw = send(session, "22010A", "M4C DID 010A throttle angle", 2_500L)
            // 62 01 0A is the positive ReadDataByIdentifier reply to 22 01 0A. payloadAfter yields
            // the bytes following that prefix, or null, which makes the chain below end in null.
            val payload = payloadAfter(raw, listOf(0x62, 0x01, 0x0A))
            // M4cValueDecoder gives "x.xxx °"; the number in front of the degree sign is the angle.
            val degrees = payload
                ?.takeIf { it.size >= 2 }
                ?.let { M4cValueDecoder.decodeCurrentData("010A", it.map { b -> b.toByte() }.toByteArray()) }
                ?.substringBefore("°")
                ?.trim()
                ?.toDoubleOrNull()
            // success depends only on getting a number. The raw reply is kept on both branches so
            // the caller can show what the ECU sent.
            if (degrees != null) {
                M4cThrottlePositionMeasurement(success = true, degrees = degrees, raw = raw)
            } else {
                M4cThrottlePositionMeasurement(
                    success = false,
                    raw = raw,
                    message = if (isEnglish) "DID 010A could not be read: ${responseSummary(raw, isEnglish)}"
                    else "DID 010A konnte nicht gelesen werden: ${responseSummary(raw, isEnglish)}"
                )
            }
        } catch (e: Exception) {
            // An exception leaves no raw reply, so only its message, or "unknown", is reported.
            M4cThrottlePositionMeasurement(
                success = false,
                message = if (isEnglish) "DID 010A read error: ${e.message ?: "unknown"}"
                else "Fehler beim Lesen von DID 010A: ${e.message ?: "unbekannt"}"
            )
        } finally {
            restoreObdHeader(session)
        }
    }

    /**
     * Supply check, erase of the TPS bottom limit, key-off/on reset, a new session after the
     * reset, then routine 2012 with up to 15 result polls.
     */
    private suspend fun runTpsBasicSetting(
        session: Elm327Session,
        function: EcuServiceFunctionDefinition,
        isEnglish: Boolean
    ): M4cServiceExecutionResult {
        // ATRV is the ELM327 supply voltage query. The parser output only counts if, after
        // dropping a trailing " Volt", what remains parses as a number. A result of "12.4 Volt"
        // becomes 12.4. Any other wording gives null.
        val voltageRaw = send(session, "ATRV", "Supply voltage", 2_000L)
        val voltage = BatteryVoltageParser.INSTANCE.parse(voltageRaw).removeSuffix(" Volt").toDoubleOrNull()
        // The supply check is logged with its pass flag before the decision, so a blocked run
        // still leaves a SUPPLY_CHECK line in the recording.
        logStep(function, isEnglish, "SUPPLY_CHECK", voltage != null && voltage >= M4cOemServiceWorkflows.OEM_MIN_SUPPLY_VOLTAGE, "ATRV -> $voltageRaw")
        // An unreadable voltage blocks the routine just as a low one does.
        if (voltage == null || voltage < M4cOemServiceWorkflows.OEM_MIN_SUPPLY_VOLTAGE) {
            // Locale.US fixes the decimal point. A reading of 10.87 is shown as "10.9 V", and a
            // null reading becomes the "not readable" text.
            val shown = voltage?.let { String.format(Locale.US, "%.1f V", it) } ?: if (isEnglish) "not readable" else "nicht lesbar"
            return M4cServiceExecutionResult(
                success = false,
                title = if (isEnglish) "Supply voltage too low" else "Versorgungsspannung zu niedrig",
                message = if (isEnglish) "Supply voltage $shown; the OEM routine needs at least ${M4cOemServiceWorkflows.OEM_MIN_SUPPLY_VOLTAGE} V. No ECU command was sent."
                else "Versorgungsspannung $shown; die OEM-Routine benötigt mindestens ${M4cOemServiceWorkflows.OEM_MIN_SUPPLY_VOLTAGE} V. Es wurde kein ECU-Befehl gesendet."
            )
        }

        // The voltage check runs outside this try, so ATRV is sent before the 7E0 header is set
        // and before any UDS request.
        return try {
            send(session, "ATSH7E0", "Set physical request header 7E0", 2_500L)
            // A non-null failure result from openSession leaves runTpsBasicSetting at once through
            // a non-local return. The finally block still restores the header.
            openSession(session, function, isEnglish)?.let { return it }

            // The reply is checked against 71 01 00 22, the positive RoutineControl answer for
            // starting routine 0022. The request itself comes from the erase command constant.
            val erase = step(session, function, isEnglish, "ERASE_BOTTOM_LIMIT", M4cOemServiceWorkflows.TPS_ERASE_BOTTOM_LIMIT_1_COMMAND, "71010022", "M4C erase TPS bottom limit")
            // Any reply other than that positive prefix, including a blank one, stops the workflow
            // before the reset is sent.
            if (!isPositive(erase, "71010022")) return refused(isEnglish, "Erase TPS bottom limit", "TPS-Unteranschlag löschen", erase)
            delay(M4cOemServiceWorkflows.TPS_AFTER_ERASE_DELAY_MS)

            // 51 02 is the positive ECUReset answer for the key-off/on reset type.
            val reset = step(session, function, isEnglish, "KEY_OFF_ON_RESET", M4cOemServiceWorkflows.TPS_KEY_OFF_ON_RESET_COMMAND, "5102", "M4C key-off/on reset")
            if (!isPositive(reset, "5102")) return refused(isEnglish, "ECU reset", "Steuergeräte-Reset", reset)
            // The wait after the reset comes before the new session request, so the ECU is given
            // time before the next UDS request.
            delay(M4cOemServiceWorkflows.TPS_AFTER_KEY_OFF_ON_RESET_DELAY_MS)

            // The reset drops the ECU back to its default session.
            openSession(session, function, isEnglish)?.let { return it }

            // The status decoder and the finished texts are the only differences from the gear
            // workflow. Timeouts and failures are built inside runRoutine.
            runRoutine(
                session = session,
                function = function,
                isEnglish = isEnglish,
                startCommand = M4cOemServiceWorkflows.TPS_START_COMMAND,
                resultCommand = M4cOemServiceWorkflows.TPS_RESULT_COMMAND,
                pollCount = M4cOemServiceWorkflows.TPS_RESULT_POLL_COUNT,
                statusOf = M4cOemServiceWorkflows::tpsRoutineStatus,
                finishedTitleEn = "TPS ECU adaptation finished",
                finishedTitleDe = "TPS-ECU-Adaption abgeschlossen",
                finishedMessageEn = "Routine finished. Select the model next for the mechanical idle and cold-start adjustment.",
                finishedMessageDe = "Routine abgeschlossen. Als Nächstes das Modell für die mechanische Leerlauf- und Kaltstarteinstellung wählen."
            )
        } catch (e: Exception) {
            // Exceptions from any send or delay in the sequence become a generic service error.
            // The raw replies gathered so far are not included.
            errorResult(isEnglish, e)
        } finally {
            restoreObdHeader(session)
        }
    }

    /**
     * Unlike the TPS workflow, this one has no supply check and no erase or reset steps. It is
     * header, session, then routine.
     */
    private suspend fun runGearSensorAdaptation(
        session: Elm327Session,
        function: EcuServiceFunctionDefinition,
        isEnglish: Boolean
    ): M4cServiceExecutionResult {
        return try {
            send(session, "ATSH7E0", "Set physical request header 7E0", 2_500L)
            openSession(session, function, isEnglish)?.let { return it }
            runRoutine(
                session = session,
                function = function,
                isEnglish = isEnglish,
                startCommand = M4cOemServiceWorkflows.GEAR_START_COMMAND,
                resultCommand = M4cOemServiceWorkflows.GEAR_RESULT_COMMAND,
                pollCount = M4cOemServiceWorkflows.GEAR_RESULT_POLL_COUNT,
                statusOf = M4cOemServiceWorkflows::gearRoutineStatus,
                finishedTitleEn = "Gear position sensor adaption finished",
                finishedTitleDe = "Gangsensor-Adaption abgeschlossen",
                finishedMessageEn = "Routine finished.",
                finishedMessageDe = "Routine abgeschlossen."
            )
        } catch (e: Exception) {
            errorResult(isEnglish, e)
        } finally {
            restoreObdHeader(session)
        }
    }

    /**
     * Starts the routine (31 01 xxxx) and polls its result (31 03 xxxx) every 500 ms. A poll
     * without a status byte counts as ongoing; polls running out before "finished" is a failure.
     * The last poll reply is reported as the stop raw.
     */
    private suspend fun runRoutine(
        session: Elm327Session,
        function: EcuServiceFunctionDefinition,
        isEnglish: Boolean,
        startCommand: String,
        resultCommand: String,
        pollCount: Int,
        statusOf: (Int) -> M4cOemServiceWorkflows.RoutineStatus,
        finishedTitleEn: String,
        finishedTitleDe: String,
        finishedMessageEn: String,
        finishedMessageDe: String
    ): M4cServiceExecutionResult {
        // The positive reply prefix is derived by replacing the first two characters with 71. For
        // example, 3101ABCD becomes 7101ABCD. This only works if the command is compact hex that
        // starts with the service byte.
        val startPositive = "71" + startCommand.substring(2)
        val start = step(session, function, isEnglish, "START", startCommand, startPositive, "M4C routine start $startCommand")
        if (!isPositive(start, startPositive)) {
            return refused(isEnglish, "Routine start", "Routinenstart", start)
        }

        // Built the same way as the start prefix: 3103ABCD becomes 7103ABCD.
        val resultPositive = "71" + resultCommand.substring(2)
        // lastRaw stays empty when no poll is sent, for example with a pollCount of 0. The timeout
        // message then reads "no response".
        var lastRaw = ""
        var lastStatus: M4cOemServiceWorkflows.RoutineStatus? = null
        repeat(pollCount) {
            // return@repeat only skips the current iteration. Once the session drops, the
            // remaining iterations send nothing and the loop falls through to the not-finished
            // result.
            if (!session.isConnected) return@repeat
            // The delay comes before each poll, so the first result request also waits one poll
            // interval after the start.
            delay(M4cOemServiceWorkflows.ROUTINE_RESULT_POLL_DELAY_MS)
            lastRaw = send(session, resultCommand, "M4C routine result $resultCommand", 2_500L)
            // The status is the first byte after the positive prefix. A negative or empty reply
            // gives null, and null counts as ongoing.
            val statusByte = payloadAfter(lastRaw, hexBytes(resultPositive))?.firstOrNull()
            val status = statusByte?.let(statusOf)
            // A poll is logged as passing when it carries a status byte that is not Failed.
            // Ongoing statuses also pass.
            logStep(function, isEnglish, "RESULT", status !is M4cOemServiceWorkflows.RoutineStatus.Failed && statusByte != null, "$resultCommand -> $lastRaw")
            // Polls without a status byte do not clear the last decoded status, so the timeout
            // message can still name it.
            if (status != null) lastStatus = status
            // Only Finished and Failed end the loop. Every other status, or a null one, keeps
            // polling until pollCount runs out.
            when (status) {
                is M4cOemServiceWorkflows.RoutineStatus.Finished -> return M4cServiceExecutionResult(
                    success = true,
                    title = if (isEnglish) finishedTitleEn else finishedTitleDe,
                    message = "${status.oemText}. " + if (isEnglish) finishedMessageEn else finishedMessageDe,
                    startRaw = start,
                    stopRaw = lastRaw
                )
                is M4cOemServiceWorkflows.RoutineStatus.Failed -> return M4cServiceExecutionResult(
                    success = false,
                    title = if (isEnglish) "Routine failed" else "Routine fehlgeschlagen",
                    message = status.oemText,
                    startRaw = start,
                    stopRaw = lastRaw
                )
                else -> Unit
            }
        }

        // Reached when the polls run out, or the session drops, without Finished or Failed. Both
        // the start reply and the last poll reply are returned for display.
        return M4cServiceExecutionResult(
            success = false,
            title = if (isEnglish) "Routine not finished" else "Routine nicht abgeschlossen",
            message = if (isEnglish) "No finished status after $pollCount result polls; last status: ${lastStatus?.oemText ?: responseSummary(lastRaw, true)}."
            else "Kein Abschlussstatus nach $pollCount Ergebnisabfragen; letzter Status: ${lastStatus?.oemText ?: responseSummary(lastRaw, false)}.",
            startRaw = start,
            stopRaw = lastRaw
        )
    }

    /**
     * UDS extended session 10 03, then TesterPresent 3E 00. Returns a failure result when the
     * session is refused, else null; a missing TesterPresent answer is only logged.
     */
    private suspend fun openSession(
        session: Elm327Session,
        function: EcuServiceFunctionDefinition,
        isEnglish: Boolean
    ): M4cServiceExecutionResult? {
        // 10 03 requests the extended diagnostic session, and 50 03 is its positive answer.
        val sessionRaw = step(session, function, isEnglish, "SESSION", "1003", "5003", "UDS extended diagnostic session")
        if (!isPositive(sessionRaw, "5003")) {
            return refused(isEnglish, "Diagnostic session", "Diagnosesitzung", sessionRaw)
        }
        // The TesterPresent reply is logged but not checked, so a missing or negative answer does
        // not stop the workflow.
        step(session, function, isEnglish, "TESTER_PRESENT", "3E00", "7E00", "UDS TesterPresent")
        return null
    }

    /**
     * Every workflow request goes through here with a 3 s timeout. The logged flag uses the same
     * positive-prefix test the callers use to decide whether to continue.
     */
    private suspend fun step(
        session: Elm327Session,
        function: EcuServiceFunctionDefinition,
        isEnglish: Boolean,
        phase: String,
        command: String,
        positive: String,
        description: String
    ): String {
        val raw = send(session, command, description, 3_000L)
        logStep(function, isEnglish, phase, isPositive(raw, positive), "$command -> $raw")
        return raw
    }

    /**
     * Each step goes into the running service recording as its own SERVICE_ACTION line.
     */
    private fun logStep(
        function: EcuServiceFunctionDefinition,
        isEnglish: Boolean,
        phase: String,
        success: Boolean,
        detail: String
    ) {
        // The name falls back to the other language when the preferred one is blank, so the log
        // always carries a name when either one is set.
        DiagnosticRawLogger.logServiceAction(
            familyId = EcuFamilyId.M4C.stableId,
            functionId = function.id,
            functionName = if (isEnglish) function.nameEn.ifBlank { function.nameDe } else function.nameDe.ifBlank { function.nameEn },
            status = phase,
            success = success,
            details = detail.replace('\n', ' ')
        )
    }

    /**
     * NRC 0x33 gets a generic "Access refused" title, while every other refusal names the step.
     * The refused reply is stored as startRaw whichever step it came from.
     */
    private fun refused(isEnglish: Boolean, stepEn: String, stepDe: String, raw: String): M4cServiceExecutionResult {
        val nrc = negativeResponseCode(raw)
        val title = when {
            nrc == 0x33 -> if (isEnglish) "Access refused" else "Zugriff verweigert"
            else -> if (isEnglish) "$stepEn failed" else "$stepDe fehlgeschlagen"
        }
        return M4cServiceExecutionResult(
            success = false,
            title = title,
            message = if (isEnglish) "$stepEn: ${responseSummary(raw, true)}" else "$stepDe: ${responseSummary(raw, false)}",
            startRaw = raw
        )
    }

    /**
     * No raw reply is attached. The message is the exception text, or "unknown" in the chosen
     * language.
     */
    private fun errorResult(isEnglish: Boolean, e: Exception): M4cServiceExecutionResult =
        M4cServiceExecutionResult(
            success = false,
            title = if (isEnglish) "Service error" else "Service-Fehler",
            message = e.message ?: if (isEnglish) "unknown" else "unbekannt"
        )

    /**
     * A blank reply is reported as no response. A reply with no negative response code is shown as
     * is, with line breaks flattened. Known NRCs get fixed texts.
     */
    private fun responseSummary(raw: String, isEnglish: Boolean): String {
        if (raw.isBlank()) return if (isEnglish) "no response" else "keine Antwort"
        return when (negativeResponseCode(raw)) {
            null -> raw.replace('\n', ' ')
            // 0x33 is the UDS securityAccessDenied code. Since the reader never sends
            // SecurityAccess, this reply cannot be recovered from here.
            0x33 -> if (isEnglish) "the ECU requires security access (NRC 0x33); the app holds no key for it"
            else "das Steuergerät verlangt Security Access (NRC 0x33); die App hat dafür keinen Schlüssel"
            0x22 -> if (isEnglish) "conditions not correct (NRC 0x22)" else "Bedingungen nicht korrekt (NRC 0x22)"
            0x31 -> if (isEnglish) "request out of range (NRC 0x31)" else "Anfrage außerhalb des Bereichs (NRC 0x31)"
            // 0x11 and 0x12 are the UDS codes for service not supported and sub-function not
            // supported, and both get the same text.
            0x11, 0x12 -> if (isEnglish) "not supported by the ECU (${nrcText(raw)})" else "vom Steuergerät nicht unterstützt (${nrcText(raw)})"
            else -> if (isEnglish) "negative response ${nrcText(raw)}" else "negative Antwort ${nrcText(raw)}"
        }
    }

    /**
     * Formats the code as two uppercase hex digits, so 0x7e gives "NRC 0x7E". Its callers only
     * reach it when a negative response code is present.
     */
    private fun nrcText(raw: String): String =
        "NRC 0x%02X".format(Locale.US, negativeResponseCode(raw) ?: 0)
}
