/*
 * Runs one ECU service function for the diagnosed profile and turns the outcome into a result for
 * the screen. The function first checks that the live BLE and ELM327 connection still carries the
 * same family and variant as the caller's match, and that the profile lists this function as
 * enabled. If either check fails, it builds a blocked result and sends nothing. An allowed call is
 * logged as started and handed to the M4C or M3C reader by family. Every outcome is then logged,
 * and the current log is uploaded under the same session id before the result is returned.
 */
package com.dradavia.coodiag.ui.screens.service

import android.content.Context
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId
import com.dradavia.coodiag.core.ecuprofile.EcuProfileMatchResult
import com.dradavia.coodiag.core.ecuprofile.EcuProfileRegistry
import com.dradavia.coodiag.core.ecuprofile.model.EcuServiceFunctionDefinition
import com.dradavia.coodiag.core.ecuprofile.profiles.m3c.M3cDiagnosticReader
import com.dradavia.coodiag.core.ecuprofile.profiles.m4c.M4cDiagnosticReader
import com.dradavia.coodiag.core.logging.DiagnosticRawLogger
import com.dradavia.coodiag.core.session.DiagnosticSessionStore
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import com.dradavia.coodiag.core.upload.QdtDiagnosticLogUploader

/**
 * Carries a service outcome between the executors, the logger and the caller. startRaw and stopRaw
 * default to blank and are then left out of the log details and the message.
 * requiresM4cTpsModelSelection is only set in the final copy.
 */
internal data class EcuServiceResult(
    val success: Boolean,
    val title: String,
    val message: String,
    val startRaw: String = "",
    val stopRaw: String = "",
    val requiresM4cTpsModelSelection: Boolean = false
)

/**
 * match is the caller's earlier diagnosis and is compared with the active connection's match.
 * serviceFamily is only used as the logged family id when the active match gives none.
 */
internal suspend fun runServiceFunction(
    match: EcuProfileMatchResult?,
    function: EcuServiceFunctionDefinition,
    isEnglish: Boolean,
    serviceUploadSessionId: String,
    context: Context,
    serviceFamily: String
): EcuServiceResult {
    val activeMatch = DiagnosticSessionStore.currentProfileMatchForActiveConnection()
    val activeProfile = activeMatch?.let { EcuProfileRegistry.INSTANCE.findProfile(it.familyId) }
    /**
     * A connector that is null counts as disconnected, because only an explicit true passes the ==
     * true check.
     */
    val activeConnected =
        ObdRuntimeSession.INSTANCE.bleConnector?.isConnected == true &&
            ObdRuntimeSession.INSTANCE.elm327Session?.isConnected == true
    // The service may only run when the active connection still matches the diagnosed ECU
    // and the profile offers this function as an enabled, non-USB function.
    val serviceAllowed = activeConnected &&
        activeMatch != null &&
        activeMatch.familyId == match?.familyId &&
        activeMatch.variantId == match?.variantId &&
        activeProfile != null &&
        activeProfile.serviceFunctions
            ?.any { profileFunction ->
                profileFunction.id == function.id && profileFunction.enabled && !profileFunction.usbPreferred
            } == true &&
        isServiceFunctionAllowedForMatch(function, activeMatch)

    /**
     * The blocked path writes no STARTED entry and sends no command, so the log shows only a
     * BLOCKED entry for it.
     */
    val result = if (!serviceAllowed) {
        EcuServiceResult(
            success = false,
            title = if (isEnglish) "Service blocked" else "Service blockiert",
            message = if (isEnglish) {
                "The ECU profile is missing, stale or changed. Run a new diagnosis in the current connection before using service functions."
            } else {
                "Das ECU-Profil fehlt, ist veraltet oder hat sich geändert. Vor Servicefunktionen muss in der aktuellen Verbindung eine neue Diagnose durchgeführt werden."
            }
        )
    } else {
        // A missing or blank stableId falls back to serviceFamily, so the entry always carries
        // some family id.
        DiagnosticRawLogger.logServiceAction(
            familyId = (activeMatch?.familyId?.stableId ?: "").ifBlank { serviceFamily },
            functionId = function.id,
            functionName = localizedName(function, isEnglish),
            status = "STARTED",
            details = "Service executor started",
            sessionId = serviceUploadSessionId
        )

        // Only M4C and M3C have executors. Any other family gets a failure result without touching
        // the ECU. The reader results are copied field by field, leaving
        // requiresM4cTpsModelSelection false.
        when (activeMatch?.familyId) {
            EcuFamilyId.M4C -> M4cDiagnosticReader.executeM4cServiceFunction(function, isEnglish).let {
                EcuServiceResult(it.success, it.title, it.message, it.startRaw, it.stopRaw)
            }
            EcuFamilyId.M3C -> M3cDiagnosticReader.executeServiceFunction(function, isEnglish).let {
                EcuServiceResult(it.success, it.title, it.message, it.startRaw, it.stopRaw)
            }
            else -> EcuServiceResult(
                success = false,
                title = if (isEnglish) "Service not supported" else "Service nicht unterstützt",
                message = if (isEnglish) {
                    "No explicit service executor exists for the recognized ECU family. No command was sent."
                } else {
                    "Für die erkannte ECU-Familie existiert kein ausdrücklich freigegebener Service-Executor. Es wurde kein Befehl gesendet."
                }
            )
        }
    }

    /**
     * This entry is written on both paths. The status only tells allowed from blocked, so a
     * FINISHED entry can still carry success = false.
     */
    DiagnosticRawLogger.logServiceAction(
        familyId = activeMatch?.familyId?.stableId?.ifBlank { serviceFamily } ?: serviceFamily,
        functionId = function.id,
        functionName = localizedName(function, isEnglish),
        status = if (serviceAllowed) "FINISHED" else "BLOCKED",
        success = result.success,
        details = buildString {
            append(result.title)
            append(": ")
            append(result.message)
            // With title "Done", message "OK" and startRaw "50 03", the details read "Done: OK;
            // start_raw=50 03".
            if (result.startRaw.isNotBlank()) append("; start_raw=${result.startRaw}")
            if (result.stopRaw.isNotBlank()) append("; stop_raw=${result.stopRaw}")
        },
        sessionId = serviceUploadSessionId
    )
    /**
     * The upload runs after every call, blocked ones included, so the caller only gets its result
     * once this returns.
     */
    QdtDiagnosticLogUploader.uploadCurrentLog(context = context, reason = "SERVICE_ACTION", sessionId = serviceUploadSessionId)

    /**
     * Returned only after the result has been logged and uploaded, so the caller clears its
     * running marker after that. The message carries the title and any raw start/stop replies.
     * The TPS model selection is asked for only after a successful m4c_tps_basic_setting.
     */
    return result.copy(
        requiresM4cTpsModelSelection = result.success && function.id == "m4c_tps_basic_setting",
        message = buildString {
        append(result.title)
        append('\n')
        append(result.message)
        // The same example becomes "Done\nOK\nSTART RAW: 50 03", one part per line for display.
        if (result.startRaw.isNotBlank()) append("\nSTART RAW: ${result.startRaw}")
        if (result.stopRaw.isNotBlank()) append("\nSTOP RAW: ${result.stopRaw}")
    })
}
