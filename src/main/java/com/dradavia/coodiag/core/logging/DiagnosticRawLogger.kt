/*
 * Records OBD traffic, app events and ECU profile decisions as tab-separated rows in files under
 * the app cache directory, but only while an explicit task runs on the connection that started it.
 * Public methods check the enabled flag on the caller's thread and queue work on one background
 * thread, where each Sync method takes a shared lock, so rows appear in submission order. A task
 * start event or a confirmed service action opens a file, and a finish event closes it and queues
 * it as a completed log. captureCurrentLogSnapshot later hands out queued or live files, and app
 * events arriving before a task are buffered and written as prelude rows once recording begins.
 */
package com.dradavia.coodiag.core.logging

import android.content.Context
import android.os.Build
import android.util.Log
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId
import com.dradavia.coodiag.core.ecuprofile.EcuIdentificationData
import com.dradavia.coodiag.core.ecuprofile.EcuProfileMatchResult
import com.dradavia.coodiag.core.ecuprofile.EcuProfileRuntime
import com.dradavia.coodiag.core.ecuprofile.prediction.VehicleEcuPrediction
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Remote diagnostic logger.
 *
 * Logs are written as TSV files to the app private cache directory and are
 * recorded only while an explicit task is active on the current connection.
 */
object DiagnosticRawLogger {
    private const val TAG = "QDT_RAW_LOGGER"
    private const val MAX_BUFFERED_APP_EVENTS = 100
    /**
     * writeLineLocked flushes after this many rows, or once this many milliseconds have passed
     * since the last flush, whichever comes first. The time check runs only when a row is written,
     * so an idle file is not flushed by any timer.
     */
    private const val FLUSH_LINE_INTERVAL = 50
    private const val FLUSH_TIME_INTERVAL_MS = 2_000L

    /**
     * One worker thread runs every queued Sync call in submission order, so a start event queued
     * before a data row is always handled before it.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Guards all recording state below; every Sync method and resetRecordingState hold it while
     * reading or changing that state.
     */
    private val lock = Any()
    private val fileDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US)
    /**
     * Shared with callers' threads through now(), which synchronizes on this instance because
     * SimpleDateFormat keeps mutable state while formatting.
     */
    private val lineDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    /**
     * Read by the public methods on callers' threads, hence volatile; appContext stays null until
     * initialize, and without it ensureWriterLocked cannot open any file.
     */
    @Volatile private var appContext: Context? = null
    @Volatile private var enabled = false
    /**
     * Rows are written only while recordingActive is true and recordingConnectionSessionId equals
     * the runtime session's current connection id; Long.MIN_VALUE marks that no recording is bound
     * to a connection.
     */
    private var recordingActive = false
    private var recordingConnectionSessionId: Long = Long.MIN_VALUE
    /**
     * Writer of the live file, null whenever no file is open; the path, name, ids, start time and
     * flush counters that follow describe that same file and are reset together when it closes.
     */
    private var writer: OutputStreamWriter? = null
    private var currentFilePath: String = ""
    private var currentFileName: String = ""
    private var currentGroupSessionId: String = ""
    private var currentTaskSessionId: String = ""
    private var sessionStartedAt: Long = 0L
    private var linesSinceFlush = 0
    private var lastFlushAtMs = 0L
    /**
     * Finished task files waiting for captureCurrentLogSnapshot, oldest first; their files stay on
     * disk until taken or until disabling deletes them.
     */
    private val completedLogs = ArrayDeque<CompletedLog>()
    /**
     * Pre-task app events, oldest first, capped at MAX_BUFFERED_APP_EVENTS and drained into the
     * next file that opens.
     */
    private val bufferedAppEvents = ArrayDeque<BufferedAppEvent>()

    /**
     * Finalized task file plus the app version, transport and adapter type read at the moment the
     * task ended.
     */
    data class CompletedLog(
        val filePath: String,
        val fileName: String,
        val groupSessionId: String,
        val taskSessionId: String,
        val appVersion: String,
        val transport: String,
        val adapterType: String
    )

    /**
     * Handed to snapshot callers; filePath points either at a completed task file or at a copy of
     * the live file.
     */
    data class DiagnosticLogSnapshot(
        val fileName: String,
        val filePath: String,
        val groupSessionId: String,
        val taskSessionId: String,
        val appVersion: String,
        val transport: String,
        val adapterType: String
    )

    /**
     * App event already sanitized and timestamped on the caller's thread, so a buffered event
     * keeps its original time when written later as a prelude row.
     */
    data class BufferedAppEvent(
        val timestamp: String,
        val event: String,
        val message: String,
        val details: String
    )

    /**
     * Keeps the application context rather than the caller's, so the singleton holds no
     * shorter-lived context, then applies the initial enabled flag.
     */
    fun initialize(context: Context, developmentLoggingEnabled: Boolean) {
        appContext = context.applicationContext
        setEnabled(developmentLoggingEnabled)
    }

    fun isEnabled(): Boolean = enabled

    /**
     * Disabling queues a full reset that deletes the live file and every queued completed file and
     * drops buffered events; enabling only sets the flag, and nothing is recorded until a task
     * start arrives.
     */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        if (!enabled) {
            executor.execute { resetRecordingState() }
            Log.i(TAG, "Remote diagnostic logger disabled")
            return
        }
        Log.i(TAG, "Remote diagnostic logger enabled; waiting for an explicit task")
    }

    /**
     * Forces a fresh recording on the current connection; a recording already running there is
     * finalized and queued as superseded.
     */
    fun startNewSession(reason: String = "new diagnostic session") {
        if (!enabled) return
        executor.execute { startNewSessionSync(reason) }
    }

    /**
     * Task start and finish names passed here open and close recordings in recordEventSync; any
     * other event is written only while recording.
     */
    fun logEvent(event: String, details: String = "") {
        if (!enabled) return
        executor.execute { recordEventSync(event, details) }
    }

    /**
     * Unlike the other log methods, app events outside a task are not dropped but kept in the
     * bounded pre-task buffer.
     */
    fun logAppEvent(event: String, message: String = "", details: String = "") {
        if (!enabled) return
        val record = BufferedAppEvent(
            timestamp = now(),
            event = sanitize(event),
            message = sanitize(message),
            details = sanitize(details)
        )
        executor.execute { logAppEventSync(record) }
    }

    /**
     * Has no enabled check of its own; logAppEvent drops the event when disabled, but the stack
     * trace is still rendered first.
     */
    fun logException(event: String, throwable: Throwable, details: String = "") {
        val exceptionName = throwable.javaClass.name
        val message = throwable.message ?: throwable.javaClass.simpleName
        // Renders the full stack trace and keeps only its first 8,000 characters; its line breaks
        // are later escaped by sanitize inside logAppEvent.
        val stackTrace = StringWriter()
            .also { writer -> PrintWriter(writer).let { throwable.printStackTrace(it); it.flush() } }
            .toString()
            .take(8_000)
        // Example: details "read" with an IllegalStateException give
        // context=read;exception=java.lang.IllegalStateException;stack=...; blank details leave
        // out the context part.
        val composedDetails = buildString {
            if (details.isNotBlank()) append("context=").append(details).append(';')
            append("exception=").append(exceptionName)
            append(";stack=").append(stackTrace)
        }
        logAppEvent(event, message, composedDetails)
    }

    /**
     * When disabled the callback runs at once on the caller's thread with null; otherwise it runs
     * later on the worker thread.
     */
    fun captureCurrentLogSnapshot(callback: (DiagnosticLogSnapshot?) -> Unit) {
        if (!enabled) {
            callback(null)
            return
        }
        executor.execute { captureCurrentLogSnapshotSync(callback) }
    }

    /**
     * Writes only into a recording already running for this connection; it never starts one and
     * its rows are not buffered.
     */
    fun logProfileEvaluation(
        identificationData: EcuIdentificationData,
        effectiveMatch: EcuProfileMatchResult,
        allMatches: List<EcuProfileMatchResult>,
        vehiclePrediction: VehicleEcuPrediction = VehicleEcuPrediction.NONE
    ) {
        if (!enabled) return
        executor.execute { logProfileEvaluationSync(identificationData, effectiveMatch, vehiclePrediction, allMatches) }
    }

    /**
     * Phases CONFIRMED and STARTED start a recording if none runs on this connection, while
     * CANCELLED, FINISHED and BLOCKED end it.
     */
    fun logServiceAction(
        familyId: String,
        functionId: String,
        functionName: String,
        status: String,
        success: Boolean? = null,
        details: String = "",
        sessionId: String = ""
    ) {
        if (!enabled) return
        executor.execute {
            // Arguments are reordered: functionId becomes the Sync method's command column, status
            // its phase and details its message.
            logServiceActionSync(familyId, functionName, status, functionId, success, details, sessionId)
        }
    }

    /**
     * attempt reaches the log only through the default additionalDetails, e.g. attempt 2 gives
     * attempt=2; a caller passing its own additionalDetails must include it. A non-null
     * responseNotes replaces the computed status.
     */
    fun logElm327Result(
        request: String,
        rawResponse: String,
        cleanResponse: String,
        success: Boolean,
        error: String?,
        durationMs: Long,
        attempt: Int,
        responseNotes: String? = null,
        additionalDetails: String = "attempt=$attempt"
    ) {
        if (!enabled) return
        executor.execute {
            logElm327ResultSync(
                request,
                rawResponse,
                cleanResponse,
                success,
                error,
                durationMs,
                responseNotes,
                additionalDetails
            )
        }
    }

    /**
     * A non-blank operation fills the transport column in place of the active transport name.
     */
    fun logTransportResult(
        command: String,
        metadata: String,
        rawResponse: String,
        success: Boolean,
        message: String?,
        durationMs: Long,
        operation: String
    ) {
        if (!enabled) return
        executor.execute {
            logTransportResultSync(
                operation,
                command,
                rawResponse,
                success,
                message,
                durationMs,
                metadata
            )
        }
    }

    /**
     * Writes a FAILED transport row with empty response and NRC columns; the failure text becomes
     * the message.
     */
    fun logTransportFailure(
        command: String,
        metadata: String,
        failure: String?,
        durationMs: Long,
        operation: String
    ) {
        if (!enabled) return
        executor.execute {
            logTransportFailureSync(operation, command, failure, durationMs, metadata)
        }
    }

    /**
     * Both return empty strings while no file is open.
     */
    fun currentLogFilePath(): String = currentFilePath

    fun currentLogFileName(): String = currentFileName

    private fun startNewSessionSync(reason: String) {
        synchronized(lock) {
            beginRecordingLocked(reason, forceNew = true)
        }
    }

    /**
     * Runs when logging is disabled. Unlike finalizeRecordingLocked it writes no end row and
     * queues nothing: the live file and every queued completed file are deleted.
     */
    private fun resetRecordingState() {
        synchronized(lock) {
            recordingActive = false
            recordingConnectionSessionId = Long.MIN_VALUE
            clearCompletedSnapshotsLocked()
            closeCurrentFileLocked(deleteFile = true)
            bufferedAppEvents.clear()
        }
    }

    private fun recordEventSync(event: String, details: String) {
        synchronized(lock) {
            // A start event always forces a new recording, so a second start on the same
            // connection first finalizes the earlier file as superseded, and this row lands in the
            // new file.
            if (isExplicitTaskStartEvent(event)) {
                beginRecordingLocked(reason = "task:$event", forceNew = true)
            } else if (!isRecordingForCurrentConnectionLocked()) {
                // Events outside an explicit task are not recorded.
                return
            }
            // No-op when beginRecordingLocked already opened the writer; if file creation failed,
            // recording is off again and writeLineLocked writes nothing.
            ensureWriterLocked()
            val timestamp = now()
            // Milliseconds since the file was opened, floored at 0 in case the wall clock moved
            // backwards.
            val elapsed = (System.currentTimeMillis() - sessionStartedAt).coerceAtLeast(0L)
            writeLineLocked(
                listOf(
                    timestamp,
                    "EVENT",
                    activeProfile(),
                    activeTransport(),
                    event,
                    "",
                    eventStatus(event),
                    "",
                    sanitize(details),
                    elapsed.toString(),
                    "group_session_id=$currentGroupSessionId;task_session_id=$currentTaskSessionId"
                )
            )
            // The finish event is written into the file first, so the SESSION end row follows it
            // before the file is queued.
            if (isExplicitTaskFinishEvent(event)) {
                finalizeRecordingLocked(reason = "task:$event")
            }
        }
    }

    private fun logAppEventSync(event: BufferedAppEvent) {
        synchronized(lock) {
            // Outside a task the event is buffered; with 100 already held the oldest is dropped,
            // so the buffer keeps the latest 100.
            if (!isRecordingForCurrentConnectionLocked()) {
                // Keep only a small pre-task context.
                while (bufferedAppEvents.size >= MAX_BUFFERED_APP_EVENTS) bufferedAppEvents.removeFirst()
                bufferedAppEvents.addLast(event)
                return
            }
            ensureWriterLocked()
            writeAppEventLocked(event, status = "LIVE")
        }
    }

    private fun logProfileEvaluationSync(
        identificationData: EcuIdentificationData,
        effectiveMatch: EcuProfileMatchResult,
        vehiclePrediction: VehicleEcuPrediction,
        allMatches: List<EcuProfileMatchResult>
    ) {
        synchronized(lock) {
            if (!isRecordingForCurrentConnectionLocked()) return
            ensureWriterLocked()
            // Names joined with " | ", e.g. two names give "A | B"; blank when the list is empty.
            val rawEcuNames = identificationData.ecuNames.joinToString(" | ").trim()
            val hasRawM4CIdentity = isM4CRawEcuName(rawEcuNames)
            // Keep the raw Mode-09 ECU names as evidence, but a Vitesco/Continental
            // M4C name only counts as verified when the selected family is M4C.
            val rawEcuNameVerified = rawEcuNames.isNotBlank() && effectiveMatch.matched &&
                (!hasRawM4CIdentity || effectiveMatch.familyId == EcuFamilyId.M4C)
            val identityConflict = hasRawM4CIdentity && effectiveMatch.familyId != EcuFamilyId.M4C
            writeLineLocked(
                listOf(
                    now(),
                    "IDENTIFICATION_CONTEXT",
                    activeProfile(),
                    activeTransport(),
                    "ECU_IDENTIFICATION",
                    "",
                    "INFO",
                    "",
                    buildString {
                        // An invalid VIN is logged as empty with the raw text kept in
                        // vin_raw_invalid; a blank raw VIN adds nothing.
                        append("vin=").append(normalizeVin(identificationData.vin))
                        if (normalizeVin(identificationData.vin).isBlank() && identificationData.vin.isNotBlank()) {
                            append(";vin_raw_invalid=").append(identificationData.vin)
                        }
                        append(";selected_motorcycle=").append(identificationData.selectedMotorcycle)
                        append(";calibration_ids=").append(identificationData.calibrationIds.joinToString("|"))
                        append(";cvns=").append(identificationData.cvns.joinToString("|"))
                        append(";ecu_names=").append(if (rawEcuNameVerified) sanitize(rawEcuNames) else "")
                        append(";raw_mode09_ecu_names=").append(sanitize(rawEcuNames))
                        append(";raw_ecu_name_verified=").append(rawEcuNameVerified)
                        append(";identity_conflict=").append(identityConflict)
                        append(";verified_ecu_family=").append(effectiveMatch.familyId.stableId)
                        append(";verified_ecu_variant=").append(effectiveMatch.variantId.stableId)
                        append(";supported_info_types=").append(identificationData.supportedInfoTypes.joinToString("|"))
                        append(";adapter_name=").append(identificationData.adapterName)
                        append(";transport_name=").append(identificationData.transportName)
                        append(";raw_response_count=").append(identificationData.rawResponses.size)
                        append(";ecu_prediction_source=").append(vehiclePrediction.source.name)
                        append(";ecu_prediction_confidence=").append(vehiclePrediction.confidence)
                        append(";expected_ecu_types=").append(vehiclePrediction.expectedCatalogEcuTypes.joinToString("|"))
                        append(";expected_ecu_families=").append(vehiclePrediction.expectedFamilyIds.joinToString("|") { it.stableId })
                        append(";blocked_ecu_families=").append(vehiclePrediction.blockedFamilyIds.joinToString("|") { it.stableId })
                        append(";prediction_live_evidence=").append(vehiclePrediction.liveEvidence.joinToString("|"))
                        append(";active_confirmation_required=").append(vehiclePrediction.requiresActiveConfirmation)
                    },
                    "0",
                    "source=existing_diagnosis_data;group_session_id=$currentGroupSessionId;task_session_id=$currentTaskSessionId"
                )
            )
            // The prediction row is written only when the prediction reports itself available;
            // ENFORCED marks hard blocking applied, ADVISORY otherwise.
            if (vehiclePrediction.available) {
                writeLineLocked(
                    listOf(
                        now(),
                        "ECU_PROFILE_PREDICTION",
                        activeProfile(),
                        activeTransport(),
                        vehiclePrediction.source.name,
                        "",
                        if (vehiclePrediction.hardBlockingApplied) "ENFORCED" else "ADVISORY",
                        "",
                        vehiclePrediction.reasons.joinToString(" | "),
                        "0",
                        "vin=${vehiclePrediction.vin};vehicle_model=${sanitize(vehiclePrediction.vehicleModel)};model_year=${vehiclePrediction.modelYear ?: ""};confidence=${vehiclePrediction.confidence};supporting_records=${vehiclePrediction.supportingRecordCount};exact_vin_match=${vehiclePrediction.exactVinCatalogMatch};expected_ecu_types=${vehiclePrediction.expectedCatalogEcuTypes.joinToString("|")};expected_families=${vehiclePrediction.expectedFamilyIds.joinToString("|") { it.stableId }};blocked_families=${vehiclePrediction.blockedFamilyIds.joinToString("|") { it.stableId }};diagnostic_paths=${vehiclePrediction.diagnosticPaths.joinToString("|")};live_evidence=${vehiclePrediction.liveEvidence.joinToString("|")};requires_active_confirmation=${vehiclePrediction.requiresActiveConfirmation}"
                    )
                )
            }
            // One PROFILE_CANDIDATE row per match in list order with a 1-based rank, so the first
            // candidate gets rank=1; an empty list writes none.
            allMatches.forEachIndexed { index, match ->
                writeLineLocked(
                    listOf(
                        now(),
                        "PROFILE_CANDIDATE",
                        activeProfile(),
                        activeTransport(),
                        match.familyId.stableId,
                        "",
                        if (match.matched) "MATCHED" else "NOT_MATCHED",
                        "",
                        match.reasons.joinToString(" | "),
                        "0",
                        "rank=${index + 1};variant_id=${match.variantId.stableId};profile_name=${match.profileDisplayName};variant_name=${match.variantDisplayName};confidence=${match.confidence};manually_selected=${match.manuallySelected}"
                    )
                )
            }
            // Written only on an identity conflict, after the candidates and before the decision
            // row.
            if (identityConflict) {
                writeLineLocked(
                    listOf(
                        now(),
                        "IDENTITY_GUARD",
                        effectiveMatch.combinedDisplayName(),
                        activeTransport(),
                        "MODE09_ECU_NAME_UNVERIFIED",
                        rawEcuNames,
                        "BLOCKED",
                        "",
                        "Raw Mode-09 ECU name was retained as evidence but excluded from verified ECU-family selection",
                        "0",
                        "verified_family=${effectiveMatch.familyId.stableId};verified_variant=${effectiveMatch.variantId.stableId};profile_matched=${effectiveMatch.matched};profile_confidence=${effectiveMatch.confidence};raw_ecu_name=${sanitize(rawEcuNames)}"
                    )
                )
            }
            // SELECTED when the effective match matched, FALLBACK otherwise; candidate_count is
            // the size of allMatches.
            writeLineLocked(
                listOf(
                    now(),
                    "PROFILE_DECISION",
                    effectiveMatch.combinedDisplayName(),
                    activeTransport(),
                    effectiveMatch.familyId.stableId,
                    "",
                    if (effectiveMatch.matched) "SELECTED" else "FALLBACK",
                    "",
                    effectiveMatch.reasons.joinToString(" | "),
                    "0",
                    "family_id=${effectiveMatch.familyId.stableId};variant_id=${effectiveMatch.variantId.stableId};profile_name=${sanitize(effectiveMatch.profileDisplayName)};variant_name=${sanitize(effectiveMatch.variantDisplayName)};combined_name=${sanitize(effectiveMatch.combinedDisplayName())};confidence=${effectiveMatch.confidence};manual=${effectiveMatch.manuallySelected};candidate_count=${allMatches.size}"
                )
            )
            // Followed by eight METADATA rows describing the chosen profile, all tagged
            // source=profile_decision.
            writeProfileDecisionMetadataLocked(effectiveMatch)
        }
    }

    private fun logServiceActionSync(
        family: String,
        functionName: String,
        phase: String,
        command: String,
        success: Boolean?,
        message: String,
        sessionId: String
    ) {
        synchronized(lock) {
            // Trimmed and upper-cased, so " started " counts as STARTED for both the start check
            // and the phase column.
            val normalizedPhase = phase.trim().uppercase(Locale.US)
            if (normalizedPhase == "CONFIRMED" || normalizedPhase == "STARTED") {
                // Service actions are explicit task boundaries.
                beginRecordingLocked(reason = "service:$command", forceNew = false)
            } else if (!isRecordingForCurrentConnectionLocked()) {
                return
            }
            ensureWriterLocked()
            val timestamp = now()
            val elapsed = (System.currentTimeMillis() - sessionStartedAt).coerceAtLeast(0L)
            writeLineLocked(
                listOf(
                    timestamp,
                    "SERVICE_ACTION",
                    activeProfile(),
                    activeTransport(),
                    normalizeCommand(command),
                    "",
                    when (success) {
                        true -> "POSITIVE"
                        false -> "FAILED"
                        null -> normalizedPhase
                    },
                    "",
                    sanitize(message),
                    elapsed.toString(),
                    "family=${sanitize(family)};function_name=${sanitize(functionName)};phase=$normalizedPhase;session_id=${sanitize(sessionId)};group_session_id=$currentGroupSessionId;task_session_id=$currentTaskSessionId"
                )
            )
            // Other phases, including FAILED, leave the recording running. A reason such as
            // service:ID:BLOCKED makes the end row BLOCKED, while CANCELLED and FINISHED end with
            // END.
            if (normalizedPhase == "CANCELLED" || normalizedPhase == "FINISHED" || normalizedPhase == "BLOCKED") {
                finalizeRecordingLocked(reason = "service:$command:$normalizedPhase")
            }
        }
    }

    private fun logElm327ResultSync(
        command: String,
        rawResponse: String,
        cleanResponse: String,
        success: Boolean,
        failure: String?,
        durationMs: Long,
        status: String?,
        metadata: String
    ) {
        synchronized(lock) {
            // ELM327 results outside a task are dropped, not buffered.
            if (!isRecordingForCurrentConnectionLocked()) return
            ensureWriterLocked()
            writeLineLocked(
                listOf(
                    now(),
                    "ELM327",
                    activeProfile(),
                    activeTransport(),
                    normalizeCommand(command),
                    sanitize(rawResponse),
                    status ?: if (success) "POSITIVE" else "FAILED_OR_NEGATIVE",
                    extractNrc(rawResponse),
                    sanitize(cleanResponse.ifBlank { failure.orEmpty() }),
                    durationMs.toString(),
                    sanitize(metadata)
                )
            )
        }
    }

    private fun logTransportResultSync(
        operation: String,
        command: String,
        rawResponse: String,
        success: Boolean,
        message: String?,
        durationMs: Long,
        metadata: String
    ) {
        synchronized(lock) {
            if (!isRecordingForCurrentConnectionLocked()) return
            ensureWriterLocked()
            writeLineLocked(
                listOf(
                    now(),
                    "TRANSPORT",
                    activeProfile(),
                    if (operation.isBlank()) activeTransport() else operation,
                    normalizeCommand(command),
                    sanitize(rawResponse),
                    if (success) "POSITIVE" else "NEGATIVE_OR_FAILED",
                    extractNrc(rawResponse),
                    sanitize(message.orEmpty()),
                    durationMs.toString(),
                    metadata
                )
            )
        }
    }

    private fun logTransportFailureSync(
        operation: String,
        command: String,
        failure: String?,
        durationMs: Long,
        metadata: String
    ) {
        synchronized(lock) {
            if (!isRecordingForCurrentConnectionLocked()) return
            ensureWriterLocked()
            writeLineLocked(
                listOf(
                    now(),
                    "TRANSPORT",
                    activeProfile(),
                    if (operation.isBlank()) activeTransport() else operation,
                    normalizeCommand(command),
                    "",
                    "FAILED",
                    "",
                    sanitize(failure.orEmpty()),
                    durationMs.toString(),
                    metadata
                )
            )
        }
    }

    /**
     * Matches the five named starts, plus any other name ending in _STARTED that contains
     * DIAGNOSIS or one of the underscore-delimited USB or ECU read, write or restore infixes.
     * Example: BIKE_ECU_READ_STARTED matches, while ECU_READ_STARTED does not, because nothing
     * comes before the leading underscore of _ECU_READ_.
     */
    private fun isExplicitTaskStartEvent(value: String): Boolean {
        val event = value.trim().uppercase(Locale.US)
        return event == "QUICK_DIAGNOSIS_STARTED" ||
            event == "FULL_DIAGNOSIS_STARTED" ||
            event == "MANUFACTURER_LOOKUP_STARTED" ||
            event == "DTC_ONLY_DIAGNOSIS_STARTED" ||
            event == "DIAGNOSIS_STARTED" ||
            (event.endsWith("_STARTED") && (
                event.contains("DIAGNOSIS") ||
                    event.contains("_USB_READ_") ||
                    event.contains("_USB_WRITE_") ||
                    event.contains("_ECU_READ_") ||
                    event.contains("_ECU_WRITE_") ||
                    event.contains("_ECU_RESTORE_")
                ))
    }

    /**
     * Needs both an ending suffix and a task keyword: QUICK_DIAGNOSIS_FAILED and ECU_READ_FINISHED
     * end a task, CONNECTION_FAILED does not. No name can be both a start and a finish, because
     * their suffixes differ.
     */
    private fun isExplicitTaskFinishEvent(value: String): Boolean {
        val event = value.trim().uppercase(Locale.US)
        return (event.endsWith("_FINISHED") || event.endsWith("_FAILED") || event.endsWith("_BLOCKED")) &&
            (event.contains("DIAGNOSIS") ||
                event.contains("MANUFACTURER_LOOKUP") ||
                event.contains("_READ_") ||
                event.contains("_WRITE_") ||
                event.contains("RESTORE"))
    }

    /**
     * A recording from an earlier connection counts as inactive once the runtime session reports a
     * new connection id, so every write stops without any end row.
     */
    private fun isRecordingForCurrentConnectionLocked(): Boolean {
        return recordingActive && recordingConnectionSessionId == ObdRuntimeSession.INSTANCE.connectionSessionId
    }

    /**
     * Binds a new recording to the current connection, opens its file and writes the START row;
     * every field is set in an order that later steps depend on.
     */
    private fun beginRecordingLocked(reason: String, forceNew: Boolean = false) {
        val connectionSessionId = ObdRuntimeSession.INSTANCE.connectionSessionId
        val sameConnection = recordingActive && recordingConnectionSessionId == connectionSessionId
        // Same connection without forceNew keeps the running task, which is how service actions
        // join an existing file.
        if (sameConnection && !forceNew) return
        // A running task on this connection is finalized and queued; a recording from another
        // connection, or any half-open file, is closed and deleted instead.
        if (sameConnection) finalizeRecordingLocked(reason = "superseded:$reason")
        else closeCurrentFileLocked(deleteFile = true)
        recordingActive = true
        recordingConnectionSessionId = connectionSessionId
        val connectionLogSessionId = ObdRuntimeSession.INSTANCE.connectionLogSessionId
        // Uses the runtime session's log id, or when it is blank builds
        // connection-<millis>-<connection id>. Must be set after the close above, which clears it,
        // and before ensureWriterLocked, whose metadata rows include it.
        currentGroupSessionId = connectionLogSessionId.ifBlank {
            "connection-${System.currentTimeMillis()}-$connectionSessionId"
        }
        currentTaskSessionId = UUID.randomUUID().toString()
        ensureWriterLocked()
        // A missing writer means no context or failed file creation; recording is turned off so
        // later events are dropped rather than held.
        if (writer == null) {
            recordingActive = false
            recordingConnectionSessionId = Long.MIN_VALUE
            return
        }
        writeLineLocked(
            listOf(
                now(),
                "SESSION",
                activeProfile(),
                activeTransport(),
                reason,
                "",
                "START",
                "",
                reason,
                "0",
                "group_session_id=$currentGroupSessionId;task_session_id=$currentTaskSessionId;connection_session_id=$connectionSessionId;file=$currentFileName"
            )
        )
        // Buffered pre-task app events follow the START row, oldest first, marked PRELUDE.
        flushBufferedAppEventsLocked()
    }

    private fun finalizeRecordingLocked(reason: String) {
        // Does nothing for a stale connection or missing writer, so such a file is never queued;
        // beginRecordingLocked or a reset deletes it later.
        if (!isRecordingForCurrentConnectionLocked() || writer == null) return
        val timestamp = now()
        val elapsed = (System.currentTimeMillis() - sessionStartedAt).coerceAtLeast(0L)
        // Status comes from the reason text: task:DIAGNOSIS_FAILED gives FAILED,
        // service:ID:BLOCKED gives BLOCKED, and superseded or finished reasons give END.
        val status = when {
            reason.contains("FAILED", ignoreCase = true) -> "FAILED"
            reason.contains("BLOCKED", ignoreCase = true) -> "BLOCKED"
            else -> "END"
        }
        writeLineLocked(
            listOf(
                timestamp,
                "SESSION",
                activeProfile(),
                activeTransport(),
                reason,
                "",
                status,
                "",
                reason,
                elapsed.toString(),
                "group_session_id=$currentGroupSessionId;task_session_id=$currentTaskSessionId;connection_session_id=$recordingConnectionSessionId;file=$currentFileName"
            )
        )
        // Flush and close errors are ignored so the file is still queued and the state below is
        // always reset.
        try {
            writer?.flush()
        } catch (_: Exception) {
        }
        try {
            writer?.close()
        } catch (_: Exception) {
        }
        if (currentFilePath.isNotBlank() && currentFileName.isNotBlank()) {
            completedLogs.addLast(
                CompletedLog(
                    filePath = currentFilePath,
                    fileName = currentFileName,
                    groupSessionId = currentGroupSessionId,
                    taskSessionId = currentTaskSessionId,
                    appVersion = currentAppVersion(),
                    transport = activeTransport(),
                    adapterType = activeAdapterType()
                )
            )
        }
        // Same reset as closeCurrentFileLocked without deleting the file, plus turning recording
        // off.
        writer = null
        currentFilePath = ""
        currentFileName = ""
        currentGroupSessionId = ""
        currentTaskSessionId = ""
        sessionStartedAt = 0L
        linesSinceFlush = 0
        lastFlushAtMs = 0L
        recordingActive = false
        recordingConnectionSessionId = Long.MIN_VALUE
    }

    private fun flushBufferedAppEventsLocked() {
        while (bufferedAppEvents.isNotEmpty()) {
            val event = bufferedAppEvents.removeFirst()
            // Draining empties the buffer, so each event is written at most once, into the first
            // file that opens.
            writeAppEventLocked(event, status = "PRELUDE")
        }
    }

    private fun writeAppEventLocked(event: BufferedAppEvent, status: String) {
        writeLineLocked(
            listOf(
                event.timestamp,
                "APP_EVENT",
                activeProfile(),
                activeTransport(),
                event.event,
                "",
                status,
                "",
                event.message,
                "0",
                event.details
            )
        )
    }

    /**
     * Every field is sanitized here, so a tab or newline inside a value cannot split a row;
     * sanitize yields the same text when applied twice, so callers' earlier sanitize calls do not
     * change the output.
     */
    private fun writeLineLocked(values: List<String>) {
        val currentWriter = writer
        try {
            if (currentWriter != null) {
                currentWriter.write(values.joinToString("\t") { sanitize(it) })
                currentWriter.write("\n")
                linesSinceFlush++
                val currentTimeMs = System.currentTimeMillis()
                // Example: with the last flush at 10,000 ms, a row written at 12,100 ms flushes
                // even if only three rows came since.
                if (linesSinceFlush >= FLUSH_LINE_INTERVAL || currentTimeMs - lastFlushAtMs >= FLUSH_TIME_INTERVAL_MS) {
                    currentWriter.flush()
                    linesSinceFlush = 0
                    lastFlushAtMs = currentTimeMs
                }
            }
        } catch (exception: Exception) {
            Log.e(TAG, "Unable to write remote diagnostic log", exception)
        }
    }

    private fun captureCurrentLogSnapshotSync(callback: (DiagnosticLogSnapshot?) -> Unit) {
        val snapshot = synchronized(lock) {
            try {
                writer?.flush()
                // Completed logs are handed out oldest first and removed from the queue. If that
                // file no longer exists, the entry is still consumed and null is returned, even
                // while a live file exists.
                val completed = completedLogs.pollFirst()
                if (completed != null) {
                    File(completed.filePath).takeIf { it.isFile }?.let {
                        DiagnosticLogSnapshot(
                            completed.fileName,
                            it.absolutePath,
                            completed.groupSessionId,
                            completed.taskSessionId,
                            completed.appVersion,
                            completed.transport,
                            completed.adapterType
                        )
                    }
                } else if (isRecordingForCurrentConnectionLocked() && currentFilePath.isNotBlank()) {
                    // The live file is copied under a unique snapshot name beside it, so the
                    // writer keeps appending to the original while the caller reads the copy.
                    File(currentFilePath).takeIf { it.isFile }?.let { source ->
                        val snapshotFile = File(
                            source.parentFile,
                            "${source.nameWithoutExtension}.snapshot-${UUID.randomUUID()}.tsv"
                        )
                        source.copyTo(snapshotFile, overwrite = false)
                        DiagnosticLogSnapshot(
                            currentFileName.ifBlank { "QDT_REMOTE_${fileDateFormat.format(Date())}.tsv" },
                            snapshotFile.absolutePath,
                            currentGroupSessionId,
                            currentTaskSessionId,
                            currentAppVersion(),
                            activeTransport(),
                            activeAdapterType()
                        )
                    }
                } else null
            } catch (exception: Exception) {
                Log.e(TAG, "Unable to capture remote diagnostic log", exception)
                null
            }
        }
        // Runs outside the lock on the worker thread; queued logging waits until the callback
        // returns.
        callback(snapshot)
    }

    private fun ensureWriterLocked() {
        // Opens a file only for an active recording on this connection that has no writer yet.
        if (!isRecordingForCurrentConnectionLocked() || writer != null) return
        // Without initialize there is no context; this returns with writer null, and
        // beginRecordingLocked then turns recording off.
        val context = appContext ?: return
        val fileName = "QDT_REMOTE_${fileDateFormat.format(Date())}.tsv"
        // Set before the try so every later elapsed column counts from file creation.
        sessionStartedAt = System.currentTimeMillis()
        try {
            val dir = File(context.cacheDir, "diagnostic_remote_logs")
            // If mkdirs fails and the directory still does not exist, the catch below aborts the
            // recording.
            if (!dir.exists() && !dir.mkdirs()) {
                throw IllegalStateException("Unable to create private remote log directory")
            }
            val file = File(dir, fileName)
            currentFilePath = file.absolutePath
            currentFileName = fileName
            writer = OutputStreamWriter(FileOutputStream(file), Charsets.UTF_8)
            linesSinceFlush = 0
            lastFlushAtMs = System.currentTimeMillis()
            // Header row naming the eleven columns; every row written elsewhere follows the same
            // order.
            writeLineLocked(
                listOf(
                    "timestamp",
                    "type",
                    "profile",
                    "transport",
                    "request",
                    "response_raw",
                    "status",
                    "nrc",
                    "decoded_or_message",
                    "duration_ms",
                    "extra"
                )
            )
            writeLineLocked(
                listOf(
                    now(),
                    "FILE",
                    activeProfile(),
                    activeTransport(),
                    "",
                    "",
                    "CREATED",
                    "",
                    "Private remote development log created",
                    "0",
                    "storage=private_cache;local_download=false"
                )
            )
            // Relies on the group, task and connection ids that beginRecordingLocked set before
            // calling this.
            writeRuntimeMetadataLocked()
        } catch (exception: Exception) {
            Log.e(TAG, "Unable to create private remote diagnostic log", exception)
            // Any failure turns recording off and deletes the partly created file, so later events
            // are dropped.
            recordingActive = false
            recordingConnectionSessionId = Long.MIN_VALUE
            closeCurrentFileLocked(deleteFile = true)
        }
    }

    /**
     * Leaves recordingActive untouched; callers decide whether recording stops.
     */
    private fun closeCurrentFileLocked(deleteFile: Boolean) {
        try { writer?.flush() } catch (_: Exception) {}
        try { writer?.close() } catch (_: Exception) {}
        if (deleteFile && currentFilePath.isNotBlank()) {
            try { File(currentFilePath).delete() } catch (_: Throwable) {}
        }
        writer = null
        currentFilePath = ""
        currentFileName = ""
        currentGroupSessionId = ""
        currentTaskSessionId = ""
        sessionStartedAt = 0L
        linesSinceFlush = 0
        lastFlushAtMs = 0L
    }

    private fun clearCompletedSnapshotsLocked() {
        while (completedLogs.isNotEmpty()) {
            val completed = completedLogs.removeFirst()
            try { File(completed.filePath).delete() } catch (_: Throwable) {}
        }
    }

    /**
     * Writes one METADATA row per key in insertion order, since mapOf keeps it; values come from
     * the build, locale and runtime session at file creation.
     */
    private fun writeRuntimeMetadataLocked() {
        val context = appContext
        val packageName = context?.packageName.orEmpty()
        val values = mapOf(
            "log_schema" to "3",
            "logging_mode" to "REMOTE_ONLY",
            "app_package" to packageName,
            "app_version" to currentAppVersion(),
            "android_sdk" to Build.VERSION.SDK_INT.toString(),
            "android_release" to (Build.VERSION.RELEASE ?: ""),
            "device_manufacturer" to (Build.MANUFACTURER ?: ""),
            "device_model" to (Build.MODEL ?: ""),
            "locale" to Locale.getDefault().toLanguageTag(),
            "vehicle_profile_mode" to "AUTO",
            "group_session_id" to currentGroupSessionId,
            "task_session_id" to currentTaskSessionId,
            "connection_session_id" to recordingConnectionSessionId.toString(),
            "transport_key" to ObdRuntimeSession.INSTANCE.currentTransportKey(),
            "adapter_name" to ObdRuntimeSession.INSTANCE.adapterName,
            "adapter_address" to ObdRuntimeSession.INSTANCE.adapterAddress,
            "usb_device_name" to ObdRuntimeSession.INSTANCE.usbDeviceName,
            "usb_vendor_id" to (ObdRuntimeSession.INSTANCE.usbVendorId?.toString() ?: ""),
            "usb_product_id" to (ObdRuntimeSession.INSTANCE.usbProductId?.toString() ?: ""),
            "usb_internal_profile" to ObdRuntimeSession.INSTANCE.usbInternalProfile
        )
        for ((key, value) in values) {
            writeLineLocked(
                listOf(
                    now(), "METADATA", activeProfile(), activeTransport(), key, "", "INFO", "",
                    value, "0", "group_session_id=$currentGroupSessionId;task_session_id=$currentTaskSessionId"
                )
            )
        }
    }

    private fun writeProfileDecisionMetadataLocked(match: EcuProfileMatchResult) {
        val values = mapOf(
            "ecu_family" to match.profileDisplayName,
            "ecu_variant" to match.variantDisplayName,
            "ecu_profile" to match.combinedDisplayName(),
            "ecu_family_id" to match.familyId.stableId,
            "ecu_variant_id" to match.variantId.stableId,
            "profile_match" to match.confidence.toString(),
            "profile_matched" to match.matched.toString(),
            "profile_manually_selected" to match.manuallySelected.toString()
        )
        for ((key, value) in values) {
            writeLineLocked(
                listOf(
                    now(), "METADATA", match.combinedDisplayName(), activeTransport(), key, "",
                    "INFO", "", sanitize(value), "0",
                    "source=profile_decision;group_session_id=$currentGroupSessionId;task_session_id=$currentTaskSessionId"
                )
            )
        }
    }

    /**
     * Collects two-digit hex pairs left to right and returns the byte two places after the first
     * 7F found. Examples: "7F 22 31" or "7F2231" give 31, "62 F1 90" gives empty, and "7F 22"
     * gives empty because the loop needs index + 2 in range.
     */
    private fun extractNrc(response: String): String {
        val bytes = Regex("(?i)[0-9A-F]{2}").findAll(response)
            .map { it.value.uppercase(Locale.US) }
            .toList()
        var index = 0
        // A negative response reads 7F <service> <nrc>.
        while (index < bytes.size - 2) {
            if (bytes[index] == "7F") return bytes.getOrNull(index + 2).orEmpty()
            index++
        }
        return ""
    }

    /**
     * Maps the event suffix to a status, e.g. QUICK_DIAGNOSIS_FINISHED gives POSITIVE and any name
     * without a known suffix gives INFO.
     */
    private fun eventStatus(value: String): String {
        val event = value.trim().uppercase(Locale.US)
        return when {
            event.endsWith("_FINISHED") -> "POSITIVE"
            event.endsWith("_FAILED") -> "FAILED"
            event.endsWith("_BLOCKED") -> "BLOCKED"
            event.endsWith("_STARTED") -> "STARTED"
            else -> "INFO"
        }
    }

    /**
     * Accepts exactly 17 letters and digits, excluding I, O and Q, after trimming and
     * upper-casing; anything else returns empty.
     */
    private fun normalizeVin(value: String): String {
        val vin = value.trim().uppercase(Locale.US)
        return if (vin.matches(Regex("^[A-HJ-NPR-Z0-9]{17}$"))) vin else ""
    }

    /**
     * True only when the text names M4C together with one of the two vendor words, ignoring case.
     */
    private fun isM4CRawEcuName(rawEcuNames: String): Boolean {
        val normalized = rawEcuNames.uppercase(Locale.US)
        return normalized.contains("M4C") &&
            (normalized.contains("VITESCO") || normalized.contains("CONTINENTAL"))
    }

    /**
     * Removes spaces and line breaks and upper-cases, e.g. "22 f1 90\r" becomes 22F190; tabs are
     * left for sanitize.
     */
    private fun normalizeCommand(command: String): String {
        return command.replace(" ", "").replace("\n", "").replace("\r", "").uppercase(Locale.US)
    }

    /**
     * Tabs become spaces, and CR and LF become literal \r and \n, so each value stays inside one
     * TSV cell; the result is trimmed.
     */
    private fun sanitize(value: String): String {
        return value.replace("\t", " ").replace("\r", "\\r").replace("\n", "\\n").trim()
    }

    private fun now(): String = synchronized(lineDateFormat) { lineDateFormat.format(Date()) }

    /**
     * Falls back to unknown both when the display name is blank and when the lookup throws.
     */
    private fun activeProfile(): String = runCatching {
        EcuProfileRuntime.INSTANCE.getActiveMatch().combinedDisplayName().ifBlank { "unknown" }
    }.getOrDefault("unknown")

    private fun activeTransport(): String {
        val session = ObdRuntimeSession.INSTANCE
        return when {
            // USB wins over any adapter name; with a blank internal profile the trim leaves just
            // QDT USB.
            session.usbConnected -> "QDT USB ${session.usbInternalProfile}".trim()
            session.adapterName.isNotBlank() -> session.adapterName
            else -> "unknown"
        }
    }

    /**
     * Formats versionName and version code, e.g. 1.4 (140); a missing context or any lookup
     * failure gives an empty string.
     */
    private fun currentAppVersion(): String {
        val context = appContext ?: return ""
        return runCatching {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            val code = info.longVersionCode
            "${info.versionName.orEmpty()} ($code)"
        }.getOrDefault("")
    }

    /**
     * Checked in order USB, BLE, then classic Bluetooth; with none connected, the adapter name is
     * used as it stands, possibly empty.
     */
    private fun activeAdapterType(): String = when {
        ObdRuntimeSession.INSTANCE.usbConnected -> "QDT_USB"
        ObdRuntimeSession.INSTANCE.bleConnector != null -> "QDT_BLE"
        ObdRuntimeSession.INSTANCE.bluetoothConnector != null -> "QDT_BT"
        else -> ObdRuntimeSession.INSTANCE.adapterName
    }
}
