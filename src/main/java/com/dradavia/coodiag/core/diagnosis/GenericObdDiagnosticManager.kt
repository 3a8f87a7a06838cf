/*
 * Every public entry point goes through runTask, which checks the connection, raises
 * ObdRuntimeSession's diagnosisRunning flag, runs one task body with a fresh raw-log list and, in
 * its finally, lowers the flag, logs the outcome, notifies the manufacturer lookup and uploads the
 * log. Each OBD and AT command passes through request, which appends one sanitized line per reply
 * to that shared list. The full diagnosis sets and stores the active ECU profile match. The code
 * reads and the clear get their match back through currentMatch, so their parsing depends on a
 * full diagnosis having run earlier on the connection. The companion holds the byte-level parsers
 * for UDS replies, monitor status, DTC bytes and PID bitmaps.
 */
package com.dradavia.coodiag.core.diagnosis

import android.content.Context
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId
import com.dradavia.coodiag.core.ecuprofile.EcuProfileMatchResult
import com.dradavia.coodiag.core.ecuprofile.EcuProfileMatcher
import com.dradavia.coodiag.core.ecuprofile.EcuProfileRuntime
import com.dradavia.coodiag.core.ecuprofile.ObdVehicleInfoIdentificationKt
import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue
import com.dradavia.coodiag.core.ecuprofile.prediction.Mode09VinCatalogRecovery
import com.dradavia.coodiag.core.ecuprofile.prediction.VehicleEcuPredictionEngine
import com.dradavia.coodiag.core.ecuprofile.profiles.cfmoto800nk.Cfmoto800NkDiagnosticReader
import com.dradavia.coodiag.core.ecuprofile.profiles.keihin4t.KtmKeihinDiagnosticReader
import com.dradavia.coodiag.core.ecuprofile.profiles.keihin690.Keihin690701Mode09Profile
import com.dradavia.coodiag.core.ecuprofile.profiles.m4c.M4cMode09Profile
import com.dradavia.coodiag.core.ecuprofile.profiles.me17lc8c.Me17Lc8cDiagnosticReader
import com.dradavia.coodiag.core.ecuprofile.profiles.mse6.Mse6Mode09Profile
import com.dradavia.coodiag.core.ecuprofile.profiles.mse8.Mse8Mode09Profile
import com.dradavia.coodiag.core.ecuprofile.profiles.mse9.Mse9Mode09Profile
import com.dradavia.coodiag.core.ecuprofile.profiles.vogeds900.VogeDs900DiagnosticReader
import com.dradavia.coodiag.core.elm327.Elm327Command
import com.dradavia.coodiag.core.elm327.Elm327Session
import com.dradavia.coodiag.core.livedata.GenericLiveDataManager
import com.dradavia.coodiag.core.logging.DiagnosticRawLogger
import com.dradavia.coodiag.core.manufacturer.ManufacturerLookupCoordinator
import com.dradavia.coodiag.core.obd.BatteryVoltageParser
import com.dradavia.coodiag.core.obd.DtcMode
import com.dradavia.coodiag.core.obd.DtcParser
import com.dradavia.coodiag.core.obd.ObdFreezeFrameData
import com.dradavia.coodiag.core.obd.ObdFreezeFrameValue
import com.dradavia.coodiag.core.obd.ObdMonitorItem
import com.dradavia.coodiag.core.obd.ObdMonitorStatus
import com.dradavia.coodiag.core.obd.ObdRawBytesExtractor
import com.dradavia.coodiag.core.obd.ObdVehicleInfo
import com.dradavia.coodiag.core.obd.extractObdBytes
import com.dradavia.coodiag.core.obd.parseMode09AsciiValue
import com.dradavia.coodiag.core.obd.parseMode09HexValue
import com.dradavia.coodiag.core.obd.parseMode09SingleByteCount
import com.dradavia.coodiag.core.obd.rawHasUsableObdData
import com.dradavia.coodiag.core.obd.sanitizeObdRawText
import com.dradavia.coodiag.core.obd.splitMode09Records
import com.dradavia.coodiag.core.session.DiagnosticSessionStore
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import com.dradavia.coodiag.core.session.VehicleIdentificationReusePolicy
import com.dradavia.coodiag.core.transport.DiagnosticRequest
import com.dradavia.coodiag.core.upload.QdtDiagnosticLogUploader
import kotlinx.coroutines.CancellationException
import java.util.Locale
import java.util.UUID

/**
 * Runs the diagnosis tasks over the connection's ELM327 session: the quick and the DTC-only read
 * (MIL/monitor status, stored, pending and permanent codes, the UDS module on 7E0/7E8), the full
 * diagnosis (adapter, Mode 01/09 identification, profile match, codes, freeze frame, the matched
 * family's own reader) and the clear. Every successful result goes to DiagnosticSessionStore.
 * Without an ELM327 session the OBD requests go through the open USB transport; the adapter's AT
 * commands and the UDS module read are skipped there.
 */
class GenericObdDiagnosticManager(private val context: Context) {

    /**
     * Result of one readDtcs pass. answered becomes dtcDiagnosis's success flag, while
     * fullDiagnosis ignores it.
     */
    private data class DtcReading(
        val answered: Boolean,
        val monitorStatus: ObdMonitorStatus,
        val storedDtcs: List<String>,
        val pendingDtcs: List<String>,
        val permanentDtcs: List<String>,
        val moduleDtcResults: List<UdsModuleDtcResult>
    )

    /**
     * The true flag reaches DiagnosticSessionStore.saveDiagnosisResult; both code reads pass
     * false.
     */
    suspend fun runFullDiagnosis(): GenericObdDiagnosticResult =
        runTask("FULL_DIAGNOSIS", fullDiagnosis = true) { session, raw -> fullDiagnosis(session, raw) }

    /**
     * The quick and DTC-only runs share dtcDiagnosis and differ only in the task name used in the
     * logged events and the uploaded log.
     */
    suspend fun runQuickDiagnosis(): GenericObdDiagnosticResult =
        runTask("QUICK_DIAGNOSIS", fullDiagnosis = false) { session, raw -> dtcDiagnosis(session, raw) }

    /**
     * The read after a clear.
     */
    suspend fun runDtcOnlyDiagnosis(): GenericObdDiagnosticResult =
        runTask("DTC_ONLY_DIAGNOSIS", fullDiagnosis = false) { session, raw -> dtcDiagnosis(session, raw) }

    /**
     * Keihin 4T clears through its own K-line reader; the other K-line profiles stay read-only;
     * every other ECU gets OBD mode 04, and a generic one is verified afterwards. Returns whether
     * the ECU confirmed the clear.
     */
    suspend fun clearDtcs(): Boolean {
        val session = ObdRuntimeSession.INSTANCE.elm327Session
        // Same connection test as runTask: a connected ELM327 session or an open transport.
        // Failing it returns false before anything is logged or the running flag is raised.
        if ((session == null || !session.isConnected) && !ObdRuntimeSession.INSTANCE.hasOpenDiagnosticTransport()) return false
        // Before any full diagnosis on this connection, this falls back to whatever match the
        // runtime holds.
        val match = currentMatch()
        val raw = mutableListOf<String>()
        // Lowered again in the finally, so the flag drops even when the clear throws or is
        // cancelled.
        ObdRuntimeSession.INSTANCE.diagnosisRunning = true
        DiagnosticRawLogger.logAppEvent("DTC_CLEAR_REQUESTED", match.familyId.stableId, "variant=${match.variantId.stableId};connection_session_id=${ObdRuntimeSession.INSTANCE.connectionSessionId}")
        val cleared = try {
            when {
                // Keihin is tested before the general K-line check, so a Keihin ECU that also
                // passes that check is still cleared.
                KtmKeihinDiagnosticReader.isActiveKeihin() -> KtmKeihinDiagnosticReader.clearAndVerify(raw)
                KtmKeihinDiagnosticReader.isActiveKLineProfile() -> {
                    DiagnosticRawLogger.logAppEvent("DTC_CLEAR_BLOCKED", match.familyId.stableId, "K-Line profile is read-only")
                    false
                }
                else -> {
                    // With a null session this goes out over the open transport; with a
                    // disconnected session it returns an empty string, and confirmed ends up
                    // false.
                    val response = request(session, raw, "04", "Clear DTCs (mode 04)", 5_000L)
                    // A positive mode 04 reply starts with 44 (0x40 + 0x04). An empty or text-only
                    // reply leaves no hex line, so nothing confirms.
                    val confirmed = compactLines(response).any { it.startsWith("44") }
                    // Verification runs only after a confirmed clear, and its return value does
                    // not change what clearDtcs returns.
                    if (confirmed) UniversalObdEnhancement.verifyAfterClearIfGeneric(match)
                    confirmed
                }
            }
        } catch (e: CancellationException) {
            // On cancellation the finally still lowers the flag, but the DTC_CLEAR_RESULT event
            // below is never logged.
            throw e
        } catch (e: Exception) {
            // Any other failure counts as not cleared and is logged rather than propagated.
            DiagnosticRawLogger.logException("DTC_CLEAR_ERROR", e)
            false
        } finally {
            ObdRuntimeSession.INSTANCE.diagnosisRunning = false
        }
        // Written after the try, so it covers the Keihin, blocked and mode 04 paths alike, with
        // all raw lines joined by " | ".
        DiagnosticRawLogger.logAppEvent("DTC_CLEAR_RESULT", if (cleared) "SUCCESS" else "FAILED", raw.joinToString(" | "))
        return cleared
    }

    private suspend fun runTask(
        task: String,
        fullDiagnosis: Boolean,
        body: suspend (Elm327Session?, MutableList<String>) -> GenericObdDiagnosticResult
    ): GenericObdDiagnosticResult {
        val session = ObdRuntimeSession.INSTANCE.elm327Session
        if ((session == null || !session.isConnected) && !ObdRuntimeSession.INSTANCE.hasOpenDiagnosticTransport()) {
            // This return happens before the try, so nothing is logged, uploaded or stored, and
            // the flag is never raised.
            return GenericObdDiagnosticResult(success = false, errorMessage = text("No OBD connection", "Keine OBD-Verbindung"))
        }
        // One random id ties together the STARTED event, the manufacturer-lookup completion and
        // the log upload of this run.
        val uploadSessionId = UUID.randomUUID().toString()
        val raw = mutableListOf<String>()
        // Stays null only when the body is cancelled; the finally then logs FAILED with the
        // summary "cancelled".
        var result: GenericObdDiagnosticResult? = null
        ObdRuntimeSession.INSTANCE.diagnosisRunning = true
        ManufacturerLookupCoordinator.INSTANCE.onDiagnosisTaskStarted()
        DiagnosticRawLogger.logEvent("${task}_STARTED", "connection_session_id=${ObdRuntimeSession.INSTANCE.connectionSessionId};upload_session_id=$uploadSessionId")
        try {
            // Ordinary exceptions become a failed result that still carries the raw lines gathered
            // so far; cancellation escapes to the outer finally.
            result = try {
                body(session, raw)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                DiagnosticRawLogger.logException("${task}_ERROR", e)
                // Only a null exception message falls back to the localized generic text.
                GenericObdDiagnosticResult(
                    success = false,
                    rawLog = raw.toList(),
                    errorMessage = e.message ?: text("Diagnosis failed", "Diagnose fehlgeschlagen")
                )
            }
            // A failed run never calls the store, so only successful results are saved.
            if (result.success) DiagnosticSessionStore.saveDiagnosisResult(result, fullDiagnosis)
            return result
        } finally {
            ObdRuntimeSession.INSTANCE.diagnosisRunning = false
            // A null result (cancelled) counts the same as an unsuccessful one.
            val finished = result?.success == true
            DiagnosticRawLogger.logEvent(
                if (finished) "${task}_FINISHED" else "${task}_FAILED",
                result?.let { summary(it) } ?: "cancelled"
            )
            // These calls sit in the finally, so they run after success, failure and cancellation
            // alike.
            ManufacturerLookupCoordinator.INSTANCE.onDiagnosisTaskCompleted(context, uploadSessionId)
            QdtDiagnosticLogUploader.uploadCurrentLog(context, task, uploadSessionId)
        }
    }

    /**
     * Fixed order: adapter voltage, PID support pages, Mode 09, then either the K-line branch or
     * the profile match. The match is set before readDtcs because parseDtcs hands it to the
     * generic enhancement.
     */
    private suspend fun fullDiagnosis(session: Elm327Session?, raw: MutableList<String>): GenericObdDiagnosticResult {
        val specialValues = mutableListOf<EcuSpecialValue>()

        // Adapter: supply voltage as the adapter measures it.
        val voltageRaw = request(session, raw, "ATRV", "Battery voltage", 2_000L)
        val voltage = BatteryVoltageParser.INSTANCE.parse(voltageRaw)
        // The parsed voltage is kept only when it contains a digit; otherwise no adapter value is
        // added.
        if (voltage.any { it.isDigit() }) {
            specialValues += EcuSpecialValue(
                key = "battery_voltage",
                nameEn = "Battery voltage",
                nameDe = "Batteriespannung",
                value = voltage,
                rawResponse = sanitizeObdRawText(voltageRaw),
                source = "ELM327 ATRV",
                group = "Adapter"
            )
        }

        // Mode 01 support pages 00, 20, 40 ... as long as the last bit of a page announces the next.
        val supportedPids = mutableSetOf<Int>()
        // Each page's compact reply is kept so the profile match sees the raw masks next to the
        // Mode 09 replies.
        val pidMaskResponses = mutableListOf<String>()
        // Becomes true once any page yields four mask bytes. If 0100 never does, the K-line branch
        // below runs unless a reusable identity exists.
        var supportedPidsKnown = false
        var page = 0x00
        // At most seven pages: 00, 20, ... C0. Example: 0100 answering BE 1F A8 13 has bit 0 of
        // the last byte (0x13) set, so PID 0x20 is supported and 0120 is asked next.
        while (page <= 0xC0) {
            // Locale.US formatting keeps the command in ASCII hex; page 0x40 sends 0140.
            val response = request(session, raw, "01%02X".format(Locale.US, page), "Supported PIDs page %02X".format(Locale.US, page), 3_000L)
            val bytes = extractObdBytes(response, "41%02X".format(Locale.US, page), 4)
            // Fewer than four extracted bytes ends the scan, and pages already read stay in
            // supportedPids.
            if (bytes.size < 4) break
            supportedPidsKnown = true
            pidMaskResponses += compactResponse(response)
            supportedPids += bitmapIds(bytes, page)
            // The last bit of a page is the next page's own number (page + 0x20), so its absence
            // means no later page is requested.
            if ((page + 0x20) !in supportedPids) break
            page += 0x20
        }

        // Mode 09 identification: only the info types the ECU announces, or the common ones when it
        // announces none.
        val supportRaw = request(session, raw, "0900", "Supported Mode 09 info types", 3_000L)
        // Uses the same bitmap reading with base 0. Example: first byte 0x55 announces types 02,
        // 04, 06 and 08, formatted as two-digit hex.
        val supportedInfoTypes = bitmapIds(extractObdBytes(supportRaw, "4900", 4), 0x00).map { "%02X".format(Locale.US, it) }
        // If 0900 yields no types, types 02, 04, 06 and 0A are requested anyway. Announced types
        // outside the allowed list, such as 07 or 09, are never requested.
        val infoTypes = if (supportedInfoTypes.isEmpty()) {
            listOf("02", "04", "06", "0A")
        } else {
            supportedInfoTypes.filter { it in listOf("01", "02", "03", "04", "05", "06", "08", "0A", "0B") }
        }
        // linkedMapOf keeps request order, so rawResponses lists the types in the order they were
        // asked.
        val mode09 = linkedMapOf<String, String>()
        for (type in infoTypes) {
            mode09[type] = request(session, raw, "09$type", "Mode 09 info type $type", 5_000L)
        }
        // Only replies that carry their own 49xx header are kept. 0900 is included as type 00, and
        // silent types drop out.
        val mode09Raw = (listOf("00" to supportRaw) + mode09.toList())
            .filter { (type, response) -> compactResponse(response).contains("49$type") }
            .map { (_, response) -> compactResponse(response) }
        // Each field reads its own map entry. A type not requested gives an empty string, so an
        // empty list or blank text; a count that does not parse as an integer becomes 0.
        val vehicleInfo = ObdVehicleInfo(
            vin = mode09["02"]?.let { Mode09VinCatalogRecovery.resolve(context, it)?.vin }.orEmpty(),
            calibrationIds = splitMode09Records(mode09["04"].orEmpty(), "04", 16).map { parseMode09AsciiValue(it, "04") }.filter { it.isNotBlank() },
            cvns = splitMode09Records(mode09["06"].orEmpty(), "06", 4).map { parseMode09HexValue(it, "06") }.filter { it.isNotBlank() },
            supportedInfoTypes = supportedInfoTypes,
            vinMessageCount = parseMode09SingleByteCount(mode09["01"].orEmpty(), "01").toIntOrNull() ?: 0,
            calibrationCount = parseMode09SingleByteCount(mode09["03"].orEmpty(), "03").toIntOrNull() ?: 0,
            cvnCount = parseMode09SingleByteCount(mode09["05"].orEmpty(), "05").toIntOrNull() ?: 0,
            ecuName = parseMode09AsciiValue(mode09["0A"].orEmpty(), "0A"),
            inUsePerformanceTracking = listOfNotNull(mode09["08"]?.takeIf { rawHasUsableObdData(it) }?.let { sanitizeObdRawText(it) }),
            performanceTrackingCompression = mode09["0B"]?.takeIf { rawHasUsableObdData(it) }?.let { sanitizeObdRawText(it) }.orEmpty(),
            supportedPids = supportedPids,
            supportedPidsKnown = supportedPidsKnown,
            rawResponses = mode09Raw
        )

        // Routing is response-based: an ECU silent on OBD is looked for on the K-line.
        if (!supportedPidsKnown && !VehicleIdentificationReusePolicy.INSTANCE.hasReusableIdentity(vehicleInfo)) {
            // The flag is true here and false in dtcDiagnosis. A null result ends the run as
            // failed, carrying only the voltage value. This branch does not set or save the active
            // match itself.
            val kline = KtmKeihinDiagnosticReader.detectAndRead(raw, true)
                ?: return GenericObdDiagnosticResult(
                    success = false,
                    ecuSpecialValues = specialValues,
                    rawLog = raw.toList(),
                    errorMessage = text("The ECU did not answer", "Das Steuergerät antwortet nicht")
                )
            // The lookup gets the identity found by the K-line reader, not the empty OBD one.
            ManufacturerLookupCoordinator.INSTANCE.requestIfEligible(
                context,
                kline.vehicleInfo.vin,
                ObdVehicleInfoIdentificationKt.toEcuIdentificationData(kline.vehicleInfo)
            )
            // No monitor status, freeze frame, or pending and permanent codes are set here; those
            // fields keep the result's defaults.
            return GenericObdDiagnosticResult(
                success = true,
                vehicleInfo = kline.vehicleInfo,
                ecuProfileMatch = kline.profileMatch,
                ecuSpecialValues = specialValues + kline.specialValues,
                storedDtcs = kline.storedDtcs,
                rawLog = raw.toList()
            )
        }

        // Profile: every registered family scored against the live identification.
        val identification = ObdVehicleInfoIdentificationKt.toEcuIdentificationData(vehicleInfo).copy(
            rawResponses = vehicleInfo.rawResponses + pidMaskResponses,
            adapterName = ObdRuntimeSession.INSTANCE.adapterName,
            transportName = ObdRuntimeSession.INSTANCE.currentTransportKey()
        )
        // The prediction uses the lookup result the store already holds, which may come from an
        // earlier run; this run's lookup is requested only after matching.
        val prediction = VehicleEcuPredictionEngine.predict(context, identification, DiagnosticSessionStore.manufacturerLookupResult)
        // Candidates feed only the profile-evaluation log; the match is computed separately from
        // the same inputs.
        val candidates = EcuProfileMatcher.evaluateCandidates(identification, prediction)
        val match = EcuProfileMatcher.match(identification, prediction)
        // Set and saved before the codes are read, so later code reads and clears on this
        // connection find it through currentMatch.
        EcuProfileRuntime.INSTANCE.setActiveMatch(match)
        DiagnosticSessionStore.saveActiveEcuProfile(match)
        DiagnosticRawLogger.logProfileEvaluation(identification, match, candidates, prediction)
        // Puts the chosen profile into the raw log between the identification lines and the code
        // reads.
        raw += "ECU profile: ${match.combinedDisplayName()} (${match.confidence}%, matched=${match.matched})"
        ManufacturerLookupCoordinator.INSTANCE.requestIfEligible(context, vehicleInfo.vin, identification)

        val dtcs = readDtcs(session, raw, match)
        // supportedPids decides which freeze-frame PIDs are tried. With an empty set, only the
        // 0202 request is sent.
        val freezeFrame = readFreezeFrame(session, raw, supportedPids)
        specialValues += readFamilyValues(match, vehicleInfo, raw)

        // success is true even if no code request was answered, because dtcs.answered is not
        // consulted here.
        return GenericObdDiagnosticResult(
            success = true,
            vehicleInfo = vehicleInfo,
            monitorStatus = dtcs.monitorStatus,
            freezeFrame = freezeFrame,
            ecuProfileMatch = match,
            ecuSpecialValues = specialValues,
            storedDtcs = dtcs.storedDtcs,
            pendingDtcs = dtcs.pendingDtcs,
            permanentDtcs = dtcs.permanentDtcs,
            moduleDtcResults = dtcs.moduleDtcResults,
            rawLog = raw.toList()
        )
    }

    /**
     * A fault-code read keeps the identity of this connection's full diagnosis when it has one.
     */
    private suspend fun dtcDiagnosis(session: Elm327Session?, raw: MutableList<String>): GenericObdDiagnosticResult {
        val match = currentMatch()
        // Identity is reused only from the first full diagnosis and only when the reuse policy
        // accepts it; otherwise an empty ObdVehicleInfo goes into the result.
        val vehicleInfo = DiagnosticSessionStore.firstFullDiagnosisResult?.vehicleInfo
            ?.takeIf { VehicleIdentificationReusePolicy.INSTANCE.hasReusableIdentity(it) }
            ?: ObdVehicleInfo()
        // With an active K-line profile, this method sends no OBD request, and the result has no
        // monitor status.
        if (KtmKeihinDiagnosticReader.isActiveKLineProfile()) {
            val kline = KtmKeihinDiagnosticReader.detectAndRead(raw, false)
                ?: return GenericObdDiagnosticResult(
                    success = false,
                    vehicleInfo = vehicleInfo,
                    ecuProfileMatch = match,
                    rawLog = raw.toList(),
                    errorMessage = text("The ECU did not answer", "Das Steuergerät antwortet nicht")
                )
            // The profile match comes from the K-line reader, while vehicleInfo stays the reused
            // one.
            return GenericObdDiagnosticResult(
                success = true,
                vehicleInfo = vehicleInfo,
                ecuProfileMatch = kline.profileMatch,
                ecuSpecialValues = kline.specialValues,
                storedDtcs = kline.storedDtcs,
                rawLog = raw.toList()
            )
        }
        // Success depends on dtcs.answered, so a fully silent ECU yields a failed result that
        // runTask does not store.
        val dtcs = readDtcs(session, raw, match)
        return GenericObdDiagnosticResult(
            success = dtcs.answered,
            vehicleInfo = vehicleInfo,
            monitorStatus = dtcs.monitorStatus,
            ecuProfileMatch = match,
            storedDtcs = dtcs.storedDtcs,
            pendingDtcs = dtcs.pendingDtcs,
            permanentDtcs = dtcs.permanentDtcs,
            moduleDtcResults = dtcs.moduleDtcResults,
            rawLog = raw.toList(),
            errorMessage = if (dtcs.answered) "" else text("The ECU did not answer", "Das Steuergerät antwortet nicht")
        )
    }

    /**
     * The four functional OBD requests go out before the UDS read, which switches the header to
     * 7E0 and restores 7DF afterwards.
     */
    private suspend fun readDtcs(session: Elm327Session?, raw: MutableList<String>, match: EcuProfileMatchResult): DtcReading {
        val monitorRaw = request(session, raw, "0101", "MIL and monitor status", 3_000L)
        val storedRaw = request(session, raw, "03", "Stored DTCs", 4_000L)
        val pendingRaw = request(session, raw, "07", "Pending DTCs", 4_000L)
        val permanentRaw = request(session, raw, "0A", "Permanent DTCs", 4_000L)
        val monitorStatus = parseMonitorStatus(monitorRaw)
        val modules = readUdsModuleDtcs(session, raw)
        // Each mode is judged by its positive reply byte (0x40 + mode). Example: a bare "43 00"
        // counts as answered even with no codes.
        val answered = monitorStatus.available ||
            compactLines(storedRaw).any { it.startsWith("43") } ||
            compactLines(pendingRaw).any { it.startsWith("47") } ||
            compactLines(permanentRaw).any { it.startsWith("4A") } ||
            modules.isNotEmpty()
        return DtcReading(
            answered = answered,
            monitorStatus = monitorStatus,
            storedDtcs = parseDtcs(match, storedRaw, DtcMode.STORED),
            pendingDtcs = parseDtcs(match, pendingRaw, DtcMode.PENDING),
            permanentDtcs = parseDtcs(match, permanentRaw, DtcMode.PERMANENT),
            moduleDtcResults = modules
        )
    }

    /**
     * The lambda wraps the plain DtcParser call and is passed to the enhancement along with the
     * match and the mode.
     */
    private fun parseDtcs(match: EcuProfileMatchResult, raw: String, mode: DtcMode): List<String> =
        UniversalObdEnhancement.parseDtcsIfGeneric(match, raw, mode) { DtcParser.INSTANCE.parse(raw, mode) }

    /**
     * The UDS module is only asked for its codes after it accepts the default session; the
     * functional OBD header is restored in every case.
     */
    private suspend fun readUdsModuleDtcs(session: Elm327Session?, raw: MutableList<String>): List<UdsModuleDtcResult> {
        // The transport path has no ELM327 session for the AT header commands, so the module read
        // returns empty there.
        if (session == null) return emptyList()
        request(session, raw, "ATSH7E0", "UDS physical request header 7E0", 2_000L)
        try {
            val defaultSession = request(session, raw, "1001", "UDS default session", 2_500L)
            // A positive 10 01 reply contains 50 01 (0x40 + 0x10). Anything else returns empty,
            // and the finally still restores 7DF.
            if (!compactResponse(defaultSession).contains("5001")) return emptyList()
            // 19 02 with mask FF asks for codes by status mask, with every status bit in the mask.
            val response = request(session, raw, "1902FF", "UDS DTC by status mask FF", 6_000L)
            // A reply that is not positive parses to null, leaving an empty list.
            return listOfNotNull(parseUdsModuleDtcs(response, 0x7E0, 0x7E8))
        } finally {
            request(session, raw, "ATSH7DF", "Restore functional OBD header 7DF", 2_000L)
        }
    }

    /**
     * PID values are read through GenericLiveDataManager rather than request, so their raw lines
     * are copied into raw here from the frame log.
     */
    private suspend fun readFreezeFrame(session: Elm327Session?, raw: MutableList<String>, supportedPids: Set<Int>): ObdFreezeFrameData {
        val frameRaw = request(session, raw, "0202", "Freeze frame DTC", 2_500L)
        val frameLog = mutableListOf("0202 RAW: ${sanitizeObdRawText(frameRaw)}")
        // Frame number, then the two DTC bytes; 00 00 means no frame is stored.
        val bytes = extractObdBytes(frameRaw, "4202")
        // Example: bytes 00 01 33 give frame 0 with DTC P0133. Bytes 00 00 00, or fewer than three
        // bytes, return a frame holding only the 0202 line.
        if (bytes.size < 3 || (bytes[1] == 0 && bytes[2] == 0)) return ObdFreezeFrameData(rawLog = frameLog)
        val frameDtc = dtcFromBytes(bytes[1], bytes[2])
        val liveData = GenericLiveDataManager()
        val values = mutableListOf<ObdFreezeFrameValue>()
        // Only supported PIDs from 03 to 1F are tried, in ascending order; 01 and 02 are excluded.
        for (pid in supportedPids.filter { it in 0x03..0x1F }.sorted()) {
            // Only a dropped ELM327 session stops the loop; on the transport path session is null,
            // and every PID is tried.
            if (session?.isConnected == false) break
            // A PID that yields no value is skipped and adds no raw line.
            val value = liveData.readFreezeFramePid("%02X".format(Locale.US, pid), true) ?: continue
            frameLog += "02${value.pid} RAW: ${sanitizeObdRawText(value.rawResponse)}"
            values += ObdFreezeFrameValue(value.pid, value.nameEn, value.nameDe, value.value, value.unit, value.rawResponse)
        }
        // drop(1) leaves out the 0202 line, which request already added to raw.
        raw += frameLog.drop(1)
        // available depends only on PID values, so a frame DTC with no readable PID is reported
        // with frameDtc set but available false.
        return ObdFreezeFrameData(available = values.isNotEmpty(), frameDtc = frameDtc, values = values, rawLog = frameLog)
    }

    /**
     * A family with its own reader reads through it; the others add their Mode 09 report values,
     * and the generic profile adds the active protocol.
     */
    private suspend fun readFamilyValues(
        match: EcuProfileMatchResult,
        vehicleInfo: ObdVehicleInfo,
        raw: MutableList<String>
    ): List<EcuSpecialValue> {
        // An unmatched result gets only the generic protocol metadata, whatever family it names.
        if (!match.matched) return UniversalObdEnhancement.readProtocolMetadataIfGeneric(match, raw)
        return when (match.familyId) {
            // These three families add their Mode 09 values plus a read that logs into raw; the
            // Mode 09-only families below receive just vehicleInfo.
            EcuFamilyId.CFMOTO_800NK_ME17_8_10 ->
                Cfmoto800NkDiagnosticReader.buildMode09ReportValues(vehicleInfo) + Cfmoto800NkDiagnosticReader.readSafeCfmoto800NkData(context, raw)
            EcuFamilyId.VOGE_DS900_MED17_8_10 ->
                VogeDs900DiagnosticReader.buildMode09ReportValues(vehicleInfo) + VogeDs900DiagnosticReader.readSafeVogeDs900Data(context, raw)
            EcuFamilyId.BOSCH_ME17_9_21_LC8C ->
                Me17Lc8cDiagnosticReader.buildMode09ReportValues(vehicleInfo) + Me17Lc8cDiagnosticReader.readSafeMe17Lc8cData(context, raw)
            EcuFamilyId.M4C -> M4cMode09Profile.INSTANCE.buildReportValues(vehicleInfo)
            EcuFamilyId.UAES_MSE6 -> Mse6Mode09Profile.buildReportValues(vehicleInfo)
            EcuFamilyId.UAES_MSE8 -> Mse8Mode09Profile.buildReportValues(vehicleInfo)
            EcuFamilyId.CFMOTO_1000_MSE9 -> Mse9Mode09Profile.INSTANCE.buildReportValues(vehicleInfo)
            EcuFamilyId.KEIHIN_690_701_EUR5 -> Keihin690701Mode09Profile.INSTANCE.buildReportValues(vehicleInfo)
            else -> UniversalObdEnhancement.readProtocolMetadataIfGeneric(match, raw)
        }
    }

    /**
     * Returns the raw reply text and appends one sanitized "<command> RAW:" line to raw.
     * Unreachable paths become an empty string rather than an error.
     */
    private suspend fun request(
        session: Elm327Session?,
        raw: MutableList<String>,
        command: String,
        description: String,
        timeoutMs: Long
    ): String {
        if (session == null) {
            // The transport path answers AT commands with an empty string and logs no line for
            // them.
            if (command.startsWith("AT")) return ""
            // A missing transport, a failed send and a null reply all become an empty string,
            // which callers treat as no answer.
            val response = ObdRuntimeSession.INSTANCE.diagnosticTransport?.send(DiagnosticRequest(command = command, timeoutMs = timeoutMs))?.getOrNull()?.rawText ?: ""
            raw += "$command RAW: ${sanitizeObdRawText(response)}"
            return response
        }
        // A disconnected session returns empty without a raw line, so later steps see silence
        // rather than an exception.
        if (!session.isConnected) return ""
        // retries = 0: each command is sent once, bounded by the caller's timeout.
        val result = session.send(Elm327Command(command = command, description = description, timeoutMs = timeoutMs, retries = 0))
        raw += "$command RAW: ${sanitizeObdRawText(result.rawResponse)}"
        return result.rawResponse
    }

    /**
     * The store's match for the active connection wins over the runtime's active match.
     */
    private fun currentMatch(): EcuProfileMatchResult =
        DiagnosticSessionStore.currentProfileMatchForActiveConnection() ?: EcuProfileRuntime.INSTANCE.activeMatch

    /**
     * One line for the FINISHED or FAILED event; UDS codes appear in display form, for example
     * P0123-45.
     */
    private fun summary(result: GenericObdDiagnosticResult): String =
        "success=${result.success};profile=${result.ecuProfileMatch.familyId.stableId};vin=${result.vehicleInfo.vin}" +
            ";stored=${result.storedDtcs.joinToString(",")};pending=${result.pendingDtcs.joinToString(",")}" +
            ";permanent=${result.permanentDtcs.joinToString(",")}" +
            ";uds=${result.moduleDtcResults.flatMap { it.dtcs }.joinToString(",") { it.displayCode }}" +
            ";error=${result.errorMessage}"

    /**
     * Any default language other than English gets the German text.
     */
    private fun text(english: String, german: String): String =
        if (Locale.getDefault().language == "en") english else german

    companion object {
        /**
         * Positive ReadDTCInformation reply: 59 02, the availability mask, then 4-byte records of
         * three DTC bytes and a status byte. "59 02 FF 01 23 45 08" gives P0123-45 with status 0x08
         * (confirmed). Null when the reply is not positive.
         */
        internal fun parseUdsModuleDtcs(raw: String, requestId: Int, responseId: Int): UdsModuleDtcResult? {
            val bytes = ObdRawBytesExtractor.INSTANCE.extractHexBytes(raw)
            // Takes the first 59 02 pair anywhere in the reply, skipping bytes before it. The mask
            // is at start + 2, and records begin at start + 3.
            val start = (0 until bytes.size - 2).firstOrNull { bytes[it] == 0x59 && bytes[it + 1] == 0x02 } ?: return null
            val dtcs = mutableListOf<UdsModuleDtc>()
            var index = start + 3
            // Only complete four-byte records are read; trailing bytes shorter than a record are
            // ignored.
            while (index + 3 < bytes.size) {
                val high = bytes[index]
                val mid = bytes[index + 1]
                val low = bytes[index + 2]
                val status = bytes[index + 3]
                index += 4
                // An all-zero code is skipped, but the scan continues with the next record.
                if (high == 0 && mid == 0 && low == 0) continue
                // ISO-TP padding ends the record list.
                if ((high == 0xAA && mid == 0xAA && low == 0xAA) || (high == 0xFF && mid == 0xFF && low == 0xFF && status == 0xFF)) break
                // Only the first two bytes form the SAE code; a nonzero third byte becomes the
                // suffix. Example: 01 23 00 gives P0123 with no suffix.
                val baseCode = dtcFromBytes(high, mid)
                dtcs += UdsModuleDtc(
                    rawCode = "%02X%02X%02X".format(Locale.US, high, mid, low),
                    baseCode = baseCode,
                    displayCode = if (low == 0) baseCode else "$baseCode-%02X".format(Locale.US, low),
                    statusByte = status,
                    testFailed = status and 0x01 != 0,
                    testFailedThisOperationCycle = status and 0x02 != 0,
                    pending = status and 0x04 != 0,
                    confirmed = status and 0x08 != 0,
                    testNotCompletedSinceLastClear = status and 0x10 != 0,
                    testFailedSinceLastClear = status and 0x20 != 0,
                    testNotCompletedThisOperationCycle = status and 0x40 != 0,
                    warningIndicatorRequested = status and 0x80 != 0
                )
            }
            // A positive reply with no records still returns a result with an empty list, which
            // readDtcs counts as answered.
            return UdsModuleDtcResult(
                requestId = requestId,
                responseId = responseId,
                dtcs = dtcs,
                statusAvailabilityMask = bytes.getOrElse(start + 2) { 0 },
                rawResponse = sanitizeObdRawText(raw)
            )
        }

        /**
         * Mode 01 PID 01: MIL and stored-code count in A, the continuous monitors in B, the
         * spark- or compression-ignition monitors in C (supported) and D (incomplete).
         */
        internal fun parseMonitorStatus(raw: String): ObdMonitorStatus {
            val bytes = extractObdBytes(raw, "4101", 4)
            // Fewer than four bytes gives a status that is not marked available and keeps only the
            // raw text.
            if (bytes.size < 4) return ObdMonitorStatus(rawResponse = sanitizeObdRawText(raw))
            val (a, b, c, d) = bytes
            // Bit 3 of B selects the compression-ignition names for C and D.
            val compression = b and 0x08 != 0
            val continuous = listOf("Misfire", "Fuel system", "Components")
            val nonContinuous = if (compression) {
                listOf("NMHC catalyst", "NOx/SCR monitor", "", "Boost pressure", "", "Exhaust gas sensor", "PM filter", "EGR/VVT system")
            } else {
                listOf("Catalyst", "Heated catalyst", "Evaporative system", "Secondary air system", "A/C refrigerant", "Oxygen sensor", "Oxygen sensor heater", "EGR system")
            }
            // B bits 0–2 mark support and bits 4–6 mark incomplete, so the third argument is true
            // when the incomplete bit is clear. Blank names skip C/D bits 2 and 4. Example: B =
            // 0x07 gives all three supported and complete.
            val monitors = continuous.mapIndexed { bit, name ->
                ObdMonitorItem(name, b and (1 shl bit) != 0, b and (0x10 shl bit) == 0)
            } + nonContinuous.mapIndexedNotNull { bit, name ->
                if (name.isBlank()) null else ObdMonitorItem(name, c and (1 shl bit) != 0, d and (1 shl bit) == 0)
            }
            // Example: A = 0x83 gives MIL on with 3 stored codes.
            return ObdMonitorStatus(
                available = true,
                milOn = a and 0x80 != 0,
                dtcCount = a and 0x7F,
                ignitionType = if (compression) "Compression" else "Spark",
                rawResponse = sanitizeObdRawText(raw),
                monitors = monitors
            )
        }

        /**
         * Two-byte SAE code: 0x01 0x33 gives P0133, 0xC1 0x00 gives U0100.
         */
        private fun dtcFromBytes(high: Int, low: Int): String =
            "PCBU"[(high and 0xC0) shr 6] + "%01X%01X%02X".format(Locale.US, (high and 0x30) shr 4, high and 0x0F, low and 0xFF)

        /**
         * Bit 7 of the first byte is ID base+1, bit 0 of the last byte is base+32.
         */
        private fun bitmapIds(bytes: List<Int>, base: Int): Set<Int> = buildSet {
            // Only the first four bytes count, so extra bytes from a longer reply are ignored.
            bytes.take(4).forEachIndexed { byteIndex, value ->
                for (bit in 0 until 8) {
                    // Example: base 0x20 with first byte 0x80 gives PID 0x21.
                    if (value and (0x80 shr bit) != 0) add(base + byteIndex * 8 + bit + 1)
                }
            }
        }

        /**
         * The response's data lines with spaces and frame indexes removed; byte-count and text
         * lines are left out.
         */
        private fun compactLines(raw: String): List<String> = sanitizeObdRawText(raw)
            .lines()
            .map { it.trim().uppercase(Locale.US).replace(Regex("^[0-9A-F]:"), "").replace(" ", "") }
            .filter { line -> line.isNotEmpty() && line.length % 2 == 0 && line.all { it in '0'..'9' || it in 'A'..'F' } }

        /**
         * Joins all data lines of a multi-line reply, so contains can find a header even when it
         * is split across two lines.
         */
        private fun compactResponse(raw: String): String = compactLines(raw).joinToString("")
    }
}
