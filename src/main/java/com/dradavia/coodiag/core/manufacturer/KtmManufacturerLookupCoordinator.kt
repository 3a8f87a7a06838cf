/*
 * Runs an optional supplementary manufacturer lookup for VINs starting with VBK, keeps one
 * RequestState for the current connection session and VIN, and writes debug log records about the
 * outcome. requestIfEligible starts the lookup, or only merges identification data into a lookup
 * already in progress, or re-runs the ECU prediction on a finished one. Network calls, predictions
 * and debug logging all run on one background thread, while DiagnosticSessionStore updates are
 * posted to the main thread. The debug record is written only after onDiagnosisTaskCompleted
 * supplies an upload session id, and only while no diagnosis task for the same connection session
 * is marked active.
 */
package com.dradavia.coodiag.core.manufacturer

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId
import com.dradavia.coodiag.core.ecuprofile.EcuIdentificationData
import com.dradavia.coodiag.core.ecuprofile.prediction.VehicleEcuPrediction
import com.dradavia.coodiag.core.ecuprofile.prediction.VehicleEcuPredictionEngine
import com.dradavia.coodiag.core.logging.DiagnosticRawLogger
import com.dradavia.coodiag.core.session.DiagnosticSessionStore
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import com.dradavia.coodiag.core.upload.QdtDiagnosticLogUploader
import java.util.Locale
import java.util.concurrent.Executors

object KtmManufacturerLookupCoordinator {
    /**
     * Accepts exactly 17 uppercase letters or digits, excluding I, O and Q as in the standard VIN
     * alphabet.
     */
    private val vinPattern = Regex("^[A-HJ-NPR-Z0-9]{17}$")
    /**
     * A single thread runs the queued tasks one at a time in submission order, so a debug-log task
     * queued from inside the lookup task runs only after that task ends.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val lock = Any()

    /**
     * Holds at most one lookup, and the lock guards it; a request for another session or VIN
     * replaces it, and older tasks then discard their results.
     */
    private var requestState: RequestState? = null
    // Durante il task diagnostico allarghiamo solo il timing del log debug; il risultato
    // verso UI/logica ECU rimane uguale.
    private var activeDiagnosisConnectionSessionId: Long = Long.MIN_VALUE

    fun requestIfEligible(context: Context, vin: String, identification: EcuIdentificationData) {
        val normalizedVin = vin.trim().uppercase(Locale.US)
        // Trimming and uppercasing happen before matching, so " vbk…" in lowercase still
        // qualifies.
        if (!vinPattern.matches(normalizedVin)) return
        if (!normalizedVin.startsWith("VBK")) return

        val connectionSessionId = ObdRuntimeSession.INSTANCE.connectionSessionId
        // Non-positive connection session ids are rejected, so no state or log is created for
        // them.
        if (connectionSessionId <= 0L) return

        // A lookup still in progress for the same session and VIN only merges the identification.
        val existingResult = synchronized(lock) {
            val state = requestState
            if (state?.connectionSessionId == connectionSessionId && state.vin == normalizedVin) {
                state.identification = mergeIdentification(state.identification, identification)
                // synchronized is inline, so this return leaves requestIfEligible: a lookup with
                // no result yet only keeps the merged identification and queues nothing.
                state.result ?: return
            } else {
                // A new session or VIN replaces the previous state, which also resets the result,
                // the upload session id and the scheduled flag.
                RequestState(connectionSessionId, normalizedVin, identification).also { requestState = it }
                null
            }
        }

        val appContext = context.applicationContext
        if (existingResult != null) {
            // The lookup already finished: only refresh the ECU prediction with the merged identification.
            executor.execute {
                val currentIdentification = synchronized(lock) {
                    val state = requestState
                    // The state may have been replaced while this task waited in the queue; in
                    // that case nothing is predicted or saved.
                    if (state?.connectionSessionId != connectionSessionId || state.vin != normalizedVin) return@execute
                    state.identification
                }
                val prediction = VehicleEcuPredictionEngine.predict(appContext, currentIdentification, existingResult)
                synchronized(lock) {
                    val state = requestState
                    if (state?.connectionSessionId == connectionSessionId && state.vin == normalizedVin) {
                        state.prediction = prediction
                    }
                }
                mainHandler.post {
                    DiagnosticSessionStore.saveManufacturerLookupResult(existingResult, connectionSessionId, prediction)
                }
            }
            return
        }

        // Posted to the main thread before the lookup is queued, so the started mark reaches the
        // main looper ahead of the result the executor posts later.
        mainHandler.post {
            DiagnosticSessionStore.markManufacturerLookupStarted(normalizedVin, connectionSessionId)
        }
        DiagnosticRawLogger.logAppEvent(
            "AUX_KTM_LOOKUP_QUEUED",
            "Supplementary KTM vehicle lookup queued",
            "provider=KTM;vin=$normalizedVin;connection_session_id=$connectionSessionId"
        )
        executor.execute {
            // Blocking call on the executor thread; the identification is read only afterwards, so
            // data merged while the call runs is still used for the prediction.
            val result = KtmManufacturerLookupClient().lookup(normalizedVin)
            val currentIdentification = synchronized(lock) {
                val state = requestState
                if (state?.connectionSessionId != connectionSessionId || state.vin != normalizedVin) return@execute
                state.identification
            }
            val prediction = VehicleEcuPredictionEngine.predict(appContext, currentIdentification, result)
            synchronized(lock) {
                val state = requestState
                // Checked a second time because the state can be replaced while the prediction
                // runs; a stale result is then neither stored nor saved.
                if (state?.connectionSessionId != connectionSessionId || state.vin != normalizedVin) return@execute
                state.result = result
                state.prediction = prediction
            }
            mainHandler.post {
                DiagnosticSessionStore.saveManufacturerLookupResult(result, connectionSessionId, prediction)
            }
            // Called from the executor thread, so a debug-log task it queues runs after this task.
            scheduleDebugLogIfReady(appContext)
        }
    }

    /**
     * Marks the current connection session as busy, which makes scheduleDebugLogIfReady hold back
     * the debug record for it.
     */
    fun onDiagnosisTaskStarted() {
        synchronized(lock) {
            activeDiagnosisConnectionSessionId = ObdRuntimeSession.INSTANCE.connectionSessionId
        }
    }

    /**
     * The active marker is cleared only if it still names the current connection session, and the
     * upload id is stored only on state of that session.
     */
    fun onDiagnosisTaskCompleted(context: Context, diagnosisUploadSessionId: String) {
        val connectionSessionId = ObdRuntimeSession.INSTANCE.connectionSessionId
        synchronized(lock) {
            if (activeDiagnosisConnectionSessionId == connectionSessionId) {
                activeDiagnosisConnectionSessionId = Long.MIN_VALUE
            }
            requestState?.let { state ->
                if (state.connectionSessionId == connectionSessionId) {
                    state.diagnosisUploadSessionId = diagnosisUploadSessionId
                }
            }
        }
        val appContext = context.applicationContext
        scheduleDebugLogIfReady(appContext)
    }

    private fun scheduleDebugLogIfReady(context: Context) {
        val state = synchronized(lock) {
            val current = requestState ?: return
            if (activeDiagnosisConnectionSessionId == current.connectionSessionId) return
            // Needs a stored result, a non-blank upload session id and no earlier scheduling; the
            // flag is set under the lock so concurrent callers queue at most one task.
            if (current.result == null || current.diagnosisUploadSessionId.isBlank() || current.debugLogScheduled) return
            current.debugLogScheduled = true
            // A data-class copy, so the executor task reads these field values without holding the
            // lock.
            current.copy()
        }
        executor.execute {
            val activeDiagnosis = synchronized(lock) {
                activeDiagnosisConnectionSessionId == state.connectionSessionId
            }
            // A diagnosis started after scheduling: the flag is cleared, but only on the same
            // session and VIN, so the next onDiagnosisTaskCompleted can schedule again.
            if (activeDiagnosis) {
                synchronized(lock) {
                    requestState
                        ?.takeIf { it.connectionSessionId == state.connectionSessionId && it.vin == state.vin }
                        ?.debugLogScheduled = false
                }
                return@execute
            }
            val runtime = ObdRuntimeSession.INSTANCE
            // If the connection session has changed, nothing is logged and debugLogScheduled stays
            // set.
            if (runtime.connectionSessionId == state.connectionSessionId) {
                val result = state.result ?: return@execute
                val success = result.status == ManufacturerLookupStatus.SUCCESS
                // While live data runs, only the result event is logged, tagged with the
                // log_attachment marker, and no upload follows.
                if (runtime.liveDataRunning) {
                    DiagnosticRawLogger.logAppEvent(
                        "MANUFACTURER_LOOKUP_RESULT",
                        result.status.name,
                        buildDebugDetails(result, state.connectionSessionId, state.prediction) +
                            ";log_attachment=ACTIVE_LIVEDATA_TASK"
                    )
                    return@execute
                }
                DiagnosticRawLogger.logEvent(
                    "MANUFACTURER_LOOKUP_STARTED",
                    "KTM manufacturer lookup debug record started"
                )
                DiagnosticRawLogger.logAppEvent(
                    "MANUFACTURER_LOOKUP_RESULT",
                    result.status.name,
                    buildDebugDetails(result, state.connectionSessionId, state.prediction)
                )
                DiagnosticRawLogger.logEvent(
                    "MANUFACTURER_LOOKUP_FINISHED",
                    if (success) {
                        "KTM manufacturer lookup completed: ${result.modelName} MY${result.modelYear ?: "-"}"
                    } else {
                        "KTM manufacturer lookup unavailable/non-success: ${result.status.name} ${result.errorMessage}"
                    }
                )
                // The upload name extends the diagnosis upload id, e.g. "abc123" becomes
                // "abc123-manufacturer".
                QdtDiagnosticLogUploader.uploadCurrentLog(
                    context,
                    "MANUFACTURER_LOOKUP",
                    "${state.diagnosisUploadSessionId}-manufacturer"
                )
            }
        }
    }

    /**
     * Builds a semicolon-separated key=value string; null fields become empty, e.g. a missing
     * model year gives "model_year=".
     */
    private fun buildDebugDetails(
        result: ManufacturerVehicleData,
        connectionSessionId: Long,
        prediction: VehicleEcuPrediction?
    ): String {
        return buildString {
            append("provider=").append(result.provider)
            append(";vin=").append(result.vin)
            append(";status=").append(result.status.name)
            append(";connection_session_id=").append(connectionSessionId)
            append(";http_status=").append(result.httpStatus ?: "")
            append(";duration_ms=").append(result.durationMs)
            append(";attempts=").append(result.attempts)
            append(";retry_reason=").append(result.retryReason)
            append(";endpoint_id=KTM_AEM_SERVICELOOKUP_DE_AT")
            append(";model_name=").append(result.modelName)
            append(";model_year=").append(result.modelYear ?: "")
            append(";recall_active=").append(result.recallActive ?: "")
            append(";service_count=").append(result.services.size)
            append(";messages=").append(result.messages.joinToString(" | "))
            // Service entries are separated by " || " and fields inside one entry by " | ", so the
            // two levels stay distinguishable.
            append(";services=").append(result.services.joinToString(" || ") { entry -> describeServiceEntry(entry) })
            // Prediction keys are present only when a prediction exists, so records from the same
            // call can differ in key set.
            if (prediction != null) {
                append(";ecu_prediction_source=").append(prediction.source.name)
                append(";ecu_prediction_confidence=").append(prediction.confidence)
                append(";expected_ecu_types=").append(prediction.expectedCatalogEcuTypes.joinToString("|"))
                append(";expected_ecu_families=").append(prediction.expectedFamilyIds.joinToString("|") { expectedFamilyLabel(it) })
                append(";blocked_ecu_families=").append(prediction.blockedFamilyIds.joinToString("|") { blockedFamilyLabel(it) })
            }
            append(";lookup_optional=true;diagnostic_impact=none")
            append(";error_type=").append(result.errorType)
            append(";error=").append(result.errorMessage)
        }
    }

    /**
     * Blank fields are dropped, e.g. date "2020-01-01", blank action, mileage "5000" gives
     * "2020-01-01 | 5000".
     */
    private fun describeServiceEntry(entry: ManufacturerServiceEntry): CharSequence {
        return listOf(entry.date, entry.action, entry.mileage, entry.dealer)
            .filter { it.isNotBlank() }
            .joinToString(" | ")
    }

    private fun expectedFamilyLabel(value: EcuFamilyId): CharSequence = value.stableId
    private fun blockedFamilyLabel(value: EcuFamilyId): CharSequence = value.stableId

    /**
     * For VIN and selected motorcycle the current value wins unless blank; for adapter and
     * transport names the incoming value wins unless blank.
     */
    private fun mergeIdentification(
        current: EcuIdentificationData,
        incoming: EcuIdentificationData
    ): EcuIdentificationData {
        return current.copy(
            vin = current.vin.ifBlank { incoming.vin },
            selectedMotorcycle = current.selectedMotorcycle.ifBlank { incoming.selectedMotorcycle },
            calibrationIds = mergeIdentificationLists(current.calibrationIds, incoming.calibrationIds),
            cvns = mergeIdentificationLists(current.cvns, incoming.cvns),
            softwareIds = mergeIdentificationLists(current.softwareIds, incoming.softwareIds),
            ecuNames = mergeIdentificationLists(current.ecuNames, incoming.ecuNames),
            supportedInfoTypes = mergeIdentificationLists(current.supportedInfoTypes, incoming.supportedInfoTypes),
            supportedPids = current.supportedPids + incoming.supportedPids,
            rawResponses = mergeIdentificationLists(current.rawResponses, incoming.rawResponses),
            adapterName = incoming.adapterName.ifBlank { current.adapterName },
            transportName = incoming.transportName.ifBlank { current.transportName }
        )
    }

    /**
     * Trims, drops blanks and removes duplicates while keeping first-seen order, e.g. ["A ", "B"]
     * and ["A", ""] give ["A", "B"].
     */
    private fun mergeIdentificationLists(current: List<String>, incoming: List<String>): List<String> {
        return (current + incoming)
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .toSet()
            .toList()
    }

    /**
     * Only the lock should read or change the mutable fields, since both the caller thread and the
     * executor thread use them.
     */
    data class RequestState(
        val connectionSessionId: Long,
        val vin: String,
        var identification: EcuIdentificationData,
        var result: ManufacturerVehicleData? = null,
        var prediction: VehicleEcuPrediction? = null,
        var diagnosisUploadSessionId: String = "",
        var debugLogScheduled: Boolean = false
    )
}
