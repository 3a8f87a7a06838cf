/*
 * Renders the service menu for the active ECU profile match and takes each service function from
 * selection through confirmation to execution. ServiceScreen reads the profile match and transport
 * state on every recomposition and filters the family profile's functions through
 * isServiceFunctionAllowedForMatch. It keeps its UI state in remembered variables: the definition
 * waiting for confirmation, the running function id, and the last result message. Tapping a card
 * opens the confirm dialog, and confirming launches runServiceFunction; back navigation stays
 * blocked until that call returns. One M4C outcome is followed by a model picker and a two-step
 * throttle adjustment guide, and every user step is logged under one session id per screen
 * instance.
 */
package com.dradavia.coodiag.ui.screens.service

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dradavia.coodiag.R
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId
import com.dradavia.coodiag.core.ecuprofile.EcuProfileMatchResult
import com.dradavia.coodiag.core.ecuprofile.EcuProfileRegistry
import com.dradavia.coodiag.core.ecuprofile.EcuVariantId
import com.dradavia.coodiag.core.ecuprofile.model.EcuServiceFunctionDefinition
import com.dradavia.coodiag.core.ecuprofile.profiles.m4c.M4cDefinitions
import com.dradavia.coodiag.core.ecuprofile.profiles.m4c.M4cDiagnosticReader
import com.dradavia.coodiag.core.ecuprofile.profiles.m4c.M4cOemServiceWorkflows
import com.dradavia.coodiag.core.ecuprofile.profiles.m4c.M4cThrottlePositionMeasurement
import com.dradavia.coodiag.core.logging.DiagnosticRawLogger
import com.dradavia.coodiag.core.manufacturer.ManufacturerLookupStatus
import com.dradavia.coodiag.core.manufacturer.ManufacturerVehicleData
import com.dradavia.coodiag.core.session.DiagnosticSessionStore
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.UUID
import kotlin.math.round

/**
 * Palette used by every composable here. Status text switches between ConnectedGreen and QdtRed to
 * mark a good state against a missing or failed one.
 */
private val QdtRed = Color(0xFFC90012)
private val TextBlack = Color(0xFF050505)
private val TextGrey = Color(0xFF6F6F6F)
private val LineGrey = Color(0xFFD8D8D8)
private val CardGrey = Color(0xFFF3F3F3)
private val LockedGrey = Color(0xFFE8E8E8)
private val ConnectedGreen = Color(0xFF188A2E)
/**
 * Internal rather than private, so other files in the module can use the same family. The value is
 * simply the platform default font family.
 */
@JvmField internal val AppFont = FontFamily.Default

@Composable
fun ServiceScreen(onBack: () -> Unit) {

    // Used for the locale check and passed to runServiceFunction, which receives the Android
    // context.
    val context = LocalContext.current

    // Only the first configured locale is checked. Any English variant selects English text; every
    // other language gets the German strings used throughout this file.
    val isEnglish = context.resources.configuration.locales[0].language == "en"

    // Read again on every recomposition, not remembered. Everything derived below (profile,
    // function list, names) follows whatever the store returns at that moment.
    val profileMatch = DiagnosticSessionStore.currentProfileMatchForActiveConnection()

    // Service needs both the BLE link and the ELM327 session connected. A null connector or
    // session counts as disconnected, because `== true` rejects null.
    val serviceTransportActive =
        ObdRuntimeSession.INSTANCE.bleConnector?.isConnected == true &&
                ObdRuntimeSession.INSTANCE.elm327Session?.isConnected == true

    // A profile is looked up only for a matched M3C or M4C result. An unmatched result or any
    // other family leaves this null, and the screen then shows the waiting-for-profile card.
    val familyProfile = profileMatch
        ?.takeIf { it.matched && it.familyId in listOf(EcuFamilyId.M3C, EcuFamilyId.M4C) }
        ?.let { EcuProfileRegistry.INSTANCE.findProfile(it.familyId) }

    // True only for the M4C SX 2T TBI variant, which is restricted to its own list of function
    // ids.
    val m4cSx2tMatch = profileMatch?.familyId == EcuFamilyId.M4C &&
            profileMatch?.variantId == EcuVariantId.M4C_KTM_SX_2T_TBI

    // Filtering happens in two passes: first the variant subset, then the enabled,
    // not-USB-preferred and allowed-for-match checks. A null profile becomes an empty list through
    // orEmpty, so both filters still run safely.
    val serviceFunctions = familyProfile
        ?.serviceFunctions
        .orEmpty()
        .let { definitions ->

            if (!m4cSx2tMatch) {

                definitions

            } else {

                // The SX 2T TBI variant only offers its own subset of service functions.
                definitions.filter { definition ->

                    definition.id in M4cDefinitions.sx2tTbiServiceFunctionIds
                }
            }
        }
        .filter { definition ->

            definition.enabled &&
                    !definition.usbPreferred &&
                    isServiceFunctionAllowedForMatch(
                        definition = definition,
                        match = profileMatch
                    )
        }

    // Only says that a family profile was found, not that any function survived filtering. The
    // empty-list case gets its own card below.
    val profileReady = familyProfile != null

    // The scope is tied to this composition, so Compose cancels its coroutines when the screen
    // leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // Remembered, so the id stays the same for the life of this screen instance. It links all log
    // events of one visit and also keys the menu-opened effect.
    val serviceUploadSessionId = remember { UUID.randomUUID().toString() }

    // A missing match or a blank stable id is logged as "unknown".
    val serviceFamily = profileMatch?.familyId?.stableId.orEmpty().ifBlank { "unknown" }

    // The display name is shown on the status card and logged. A blank result becomes "unknown",
    // but the status card shows it only when profileReady is true.
    val serviceProfileName = serviceProfileDisplayName(
        match = profileMatch,
        manufacturerLookup = DiagnosticSessionStore.manufacturerLookupResult
    ).ifBlank { "unknown" }

    // Non-null while the confirm dialog is open for this definition. Both dismissing and
    // confirming reset it to null.
    var selectedDefinition by remember { mutableStateOf<EcuServiceFunctionDefinition?>(null) }

    // Non-null from confirmation until runServiceFunction returns. While set, it disables every
    // card and the back area and enables the BackHandler that swallows system back.
    var runningFunctionId by remember { mutableStateOf<String?>(null) }

    // Shown in ServiceResultCard; lastActionFailed picks error or success styling for it.
    var lastActionMessage by remember { mutableStateOf<String?>(null) }

    var lastActionFailed by remember { mutableStateOf(false) }

    // True after a successful outcome that asks for model selection. It is cleared by selecting a
    // model or by dismissing the picker.
    var showM4cTpsModelSelection by remember { mutableStateOf(false) }

    // Non-null while the adjustment guide dialog is open; setting it to null closes the guide.
    var tpsGuideModel by remember { mutableStateOf<M4cOemServiceWorkflows.TpsBasicSettingModel?>(null) }

    var tpsGuideStep by remember { mutableStateOf(M4cTpsGuideStep.IDLE) }

    // Latest throttle-position reading for the guide. It is cleared whenever the model or step
    // changes, so a stale reading cannot enable Continue.
    var m4cTpsMeasurement by remember { mutableStateOf<M4cThrottlePositionMeasurement?>(null) }

    var m4cTpsMeasurementLoading by remember { mutableStateOf(false) }

    // Starts one asynchronous reading. The result replaces m4cTpsMeasurement when it arrives, and
    // the loading flag disables the guide's Continue, Cancel and Refresh buttons in the meantime.
    fun refreshM4cTpsMeasurement() {
        // A refresh is ignored while the previous reading is still running.
        if (m4cTpsMeasurementLoading) return
        // Set before launching, so a second call before the coroutine runs sees the flag and
        // returns early.
        m4cTpsMeasurementLoading = true
        coroutineScope.launch {
            // Runs in the screen scope, so leaving the screen cancels a reading that is still in
            // progress.
            m4cTpsMeasurement = M4cDiagnosticReader.readM4cThrottlePositionForAdjustment(isEnglish)
            m4cTpsMeasurementLoading = false
        }
    }

    // While a function runs, the system back press is consumed and only logged. When idle, the
    // handler is disabled and back falls through to the default handling.
    BackHandler(enabled = runningFunctionId != null) {
        DiagnosticRawLogger.logEvent(
            "SERVICE_BACK_BLOCKED",
            "session_id=$serviceUploadSessionId;function=${runningFunctionId ?: ""}"
        )
    }

    // The key never changes within one screen instance, so the opened event is logged once, with
    // the values seen at first composition.
    LaunchedEffect(serviceUploadSessionId) {
        DiagnosticRawLogger.logEvent(
            "SERVICE_MENU_OPENED",
            "session_id=$serviceUploadSessionId;family=$serviceFamily;profile=$serviceProfileName" +
                    ";transport_active=$serviceTransportActive;profile_ready=$profileReady"
        )
    }

    // Dismissing the picker counts as a failed action. The ECU-side adaptation already succeeded,
    // but the mechanical adjustment was never done. Picking a model starts the guide at the idle
    // step with a cleared reading and a fresh measurement.
    if (showM4cTpsModelSelection) {
        M4cTpsModelSelectionDialog(
            isEnglish = isEnglish,
            onDismiss = {
                showM4cTpsModelSelection = false
                lastActionFailed = true
                lastActionMessage =
                    if (isEnglish) "TPS ECU adaptation finished, but the model-specific mechanical idle/cold-start adjustment was cancelled before completion."
                    else "TPS-ECU-Adaption abgeschlossen, aber die modellspezifische mechanische Leerlauf-/Kaltstart-Einstellung wurde vor Abschluss abgebrochen."
            },
            onModelSelected = { model ->
                showM4cTpsModelSelection = false
                tpsGuideModel = model
                tpsGuideStep = M4cTpsGuideStep.IDLE
                m4cTpsMeasurement = null
                refreshM4cTpsMeasurement()
            }
        )
    }

    // The guide is shown while a model is chosen. Cancel closes it and records a failure message;
    // Continue either moves from idle to cold start or, on the cold-start step, finishes with a
    // success summary.
    tpsGuideModel?.let { model ->
        M4cTpsAdjustmentGuideDialog(
            model = model,
            step = tpsGuideStep,
            measurement = m4cTpsMeasurement,
            measurementLoading = m4cTpsMeasurementLoading,
            isEnglish = isEnglish,
            onRefresh = { refreshM4cTpsMeasurement() },
            onCancel = {
                tpsGuideModel = null
                m4cTpsMeasurement = null
                lastActionFailed = true
                lastActionMessage =
                    if (isEnglish) "TPS ECU adaptation finished, but the mechanical throttle-body adjustment was cancelled before completion."
                    else "TPS-ECU-Adaption abgeschlossen, aber die mechanische Drosselklappeneinstellung wurde vor Abschluss abgebrochen."
            },
            onContinue = {
                if (tpsGuideStep == M4cTpsGuideStep.IDLE) {
                    // Moving to cold start clears the idle reading. Otherwise a value that was in
                    // range for idle could enable Continue against the cold-start range.
                    tpsGuideStep = M4cTpsGuideStep.COLD_START
                    m4cTpsMeasurement = null
                    refreshM4cTpsMeasurement()
                } else {
                    // Captured before the measurement is cleared on the next lines, so the summary
                    // can still quote the last reading.
                    val lastDegrees = m4cTpsMeasurement?.degrees
                    tpsGuideModel = null
                    m4cTpsMeasurement = null
                    lastActionFailed = false
                    lastActionMessage = if (isEnglish) {
                        buildString {
                            append("Basic adjustment throttle body completed for ${model.oemName}. ")
                            // The ranges go through formatM4cDegrees. For example, idle bounds 1.5
                            // and 2.0 are printed as "1.50-2.0°", since only whole numbers get a
                            // single decimal.
                            append("OEM idle target ${formatM4cDegrees(model.idleMinDegrees)}-${formatM4cDegrees(model.idleMaxDegrees)}°, ")
                            append("cold-start target ${formatM4cDegrees(model.coldStartMinDegrees)}-${formatM4cDegrees(model.coldStartMaxDegrees)}°")
                            if (lastDegrees != null) {
                                // Added only when a reading exists; a failed last reading has no
                                // degrees and is left out of the summary.
                                append(", last DID 010A ${formatM4cDegrees(lastDegrees)}°")
                            }
                            append('.')
                        }
                    } else {
                        buildString {
                            append("Drosselklappen-Grundeinstellung für ${model.oemName} abgeschlossen. ")
                            append("OEM-Leerlaufziel ${formatM4cDegrees(model.idleMinDegrees)}-${formatM4cDegrees(model.idleMaxDegrees)}°, ")
                            append("Kaltstartziel ${formatM4cDegrees(model.coldStartMinDegrees)}-${formatM4cDegrees(model.coldStartMaxDegrees)}°")
                            if (lastDegrees != null) {
                                append(", letzter DID-010A-Wert ${formatM4cDegrees(lastDegrees)}°")
                            }
                            append('.')
                        }
                    }
                }
            }
        )
    }

    // The confirm dialog appears for the selected definition. Both paths log the user's choice
    // before clearing the selection, and confirming also starts the function.
    selectedDefinition?.let { definition ->
        M3cServiceConfirmDialog(
            definition = definition,
            isEnglish = isEnglish,
            onDismiss = {
                DiagnosticRawLogger.logServiceAction(
                    serviceFamily,
                    definition.id,
                    localizedName(definition, isEnglish),
                    "CANCELLED",
                    details = "Service confirmation dismissed",
                    sessionId = serviceUploadSessionId
                )
                selectedDefinition = null
            },
            onConfirm = {
                DiagnosticRawLogger.logServiceAction(
                    serviceFamily,
                    definition.id,
                    localizedName(definition, isEnglish),
                    "CONFIRMED",
                    details = "Service function confirmed by user",
                    sessionId = serviceUploadSessionId
                )
                selectedDefinition = null
                runningFunctionId = definition.id
                lastActionFailed = false
                lastActionMessage =
                    if (isEnglish) "${localizedName(definition, isEnglish)} running..."
                    else "${localizedName(definition, isEnglish)} läuft..."
                coroutineScope.launch {
                    // Suspends until the function finishes. The outcome supplies success, the
                    // message to show, and whether the M4C model picker must follow.
                    val outcome = runServiceFunction(
                        profileMatch,
                        definition,
                        isEnglish,
                        serviceUploadSessionId,
                        context,
                        serviceFamily
                    )
                    // The result is stored before runningFunctionId is cleared. The cards unlock
                    // only after the message is in place.
                    lastActionFailed = !outcome.success
                    lastActionMessage = outcome.message
                    // The picker opens only after a successful outcome that requests it. A failed
                    // run never enters the mechanical adjustment flow.
                    if (outcome.success && outcome.requiresM4cTpsModelSelection) {
                        showM4cTpsModelSelection = true
                    }
                    // Cleared last. This re-enables the cards and the back area and disables the
                    // back-press blocker.
                    runningFunctionId = null
                }
            }
        )
    }

    // Two fixed 48dp bars frame the screen, the scrolling column fills the middle, and the back
    // area is drawn last so it sits on top of the column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .height(48.dp)
                .background(QdtRed)
        )
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(48.dp)
                .background(QdtRed)
        )

        // The 128dp bottom padding keeps scrolled content clear of the 48dp bottom bar plus the
        // back area above it, which is a 64dp button between two 1dp dividers.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp)
                .padding(bottom = 128.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Leaves room below the 48dp top bar, which overlaps the column.
            Spacer(modifier = Modifier.height(72.dp))
            Text(
                text = stringResource(R.string.service_title),
                color = TextBlack,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = AppFont,
                letterSpacing = 0.8.sp,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(20.dp))
            // Both transport flags get the same value, so the transport line is green exactly when
            // its text says active.
            ServiceStatusCard(
                transportReady = serviceTransportActive,
                transportActive = serviceTransportActive,
                profileReady = profileReady,
                profileName = serviceProfileName
            )
            Spacer(modifier = Modifier.height(18.dp))

            // The checks run in priority order: missing transport, then missing profile, then an
            // empty function list. Only when all pass are the intro, the result and the function
            // cards shown.
            if (!serviceTransportActive) {
                ServiceInfoCard(
                    title = stringResource(R.string.service_locked_title),
                    text = stringResource(R.string.service_locked_bt_ble_required)
                )
            } else if (!profileReady) {
                ServiceInfoCard(
                    title = stringResource(R.string.service_waiting_profile_title),
                    text = stringResource(R.string.service_waiting_profile_text)
                )
            } else if (serviceFunctions.isEmpty()) {
                ServiceInfoCard(
                    title = stringResource(R.string.service_no_functions_title),
                    text = stringResource(R.string.service_no_functions_text)
                )
            } else {
                ServiceInfoCard(
                    title = stringResource(R.string.service_available_functions),
                    text = serviceIntroText(profileMatch?.familyId, isEnglish)
                )
                // The result card lives only in the function-list branch. If the transport drops,
                // the last message is hidden but kept in state.
                lastActionMessage?.let { message ->
                    Spacer(modifier = Modifier.height(12.dp))
                    ServiceResultCard(message = message, isError = lastActionFailed)
                }
                Spacer(modifier = Modifier.height(12.dp))
                // One card per filtered definition. While anything runs, no card is selectable,
                // and only the running card shows its running label.
                serviceFunctions.forEach { definition ->
                    ServiceFunctionCard(
                        definition = definition,
                        isEnglish = isEnglish,
                        isRunning = runningFunctionId == definition.id,
                        selectable = runningFunctionId == null,
                        onClick = {
                            if (definition.enabled && runningFunctionId == null) {
                                // The click handler repeats the enabled and not-running checks
                                // that the card's clickable modifier already applies before
                                // logging and opening the dialog.
                                DiagnosticRawLogger.logServiceAction(
                                    serviceFamily,
                                    definition.id,
                                    localizedName(definition, isEnglish),
                                    "SELECTED",
                                    details = "Service function selected",
                                    sessionId = serviceUploadSessionId
                                )
                                selectedDefinition = definition
                            }
                        }
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                }
            }
            Spacer(modifier = Modifier.height(72.dp))
        }

        // Disabled while a function runs, matching the BackHandler. When enabled, it logs the menu
        // close before calling onBack.
        ServiceFixedBackArea(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(bottom = 48.dp),
            enabled = runningFunctionId == null,
            onBack = {
                DiagnosticRawLogger.logEvent(
                    "SERVICE_MENU_CLOSED",
                    "session_id=$serviceUploadSessionId;family=$serviceFamily;profile=$serviceProfileName"
                )
                onBack()
            }
        )
    }
}

/**
 * Confirm dialog used for every service function the screen offers. It shows the localized name,
 * the description or a default warning, and the start and stop commands. A tap outside counts as
 * dismissal, so it logs a cancellation just like the cancel button.
 */
@Composable
private fun M3cServiceConfirmDialog(
    definition: EcuServiceFunctionDefinition,
    isEnglish: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    val name = localizedName(definition, isEnglish)
    val description = localizedDescription(definition, isEnglish)
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(stringResource(R.string.service_confirm_start))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.service_cancel))
            }
        },
        title = {
            Text(
                text = stringResource(R.string.service_confirm_title),
                fontWeight = FontWeight.Bold,
                fontFamily = AppFont
            )
        },
        text = {
            Column {
                Text(
                    text = name,
                    fontWeight = FontWeight.Bold,
                    fontFamily = AppFont
                )
                Spacer(modifier = Modifier.height(8.dp))
                // A definition without a description in either language shows the generic warning
                // string instead.
                Text(
                    text = if (description.isBlank()) stringResource(R.string.service_confirm_default_warning) else description,
                    fontFamily = AppFont,
                    lineHeight = 18.sp
                )
                Spacer(modifier = Modifier.height(8.dp))
                // A blank stop command is shown as "-", so the format string always gets two
                // arguments.
                Text(
                    text = stringResource(
                        R.string.service_confirm_commands,
                        definition.startCommand,
                        if (definition.stopCommand.isBlank()) "-" else definition.stopCommand
                    ),
                    color = TextGrey,
                    fontSize = 12.sp,
                    fontFamily = AppFont
                )
            }
        }
    )
}

/**
 * Model picker with no confirm button: choosing happens by tapping a model row. Both the cancel
 * button and a tap outside call onDismiss, which ServiceScreen records as a cancelled adjustment.
 */
@Composable
private fun M4cTpsModelSelectionDialog(
    isEnglish: Boolean,
    onDismiss: () -> Unit,
    onModelSelected: (M4cOemServiceWorkflows.TpsBasicSettingModel) -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.service_cancel))
            }
        },
        title = {
            Text(
                text = if (isEnglish) "Select vehicle model" else "Fahrzeugmodell auswählen",
                fontWeight = FontWeight.Bold,
                fontFamily = AppFont
            )
        },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                Text(
                    text = if (isEnglish) "The OEM ECU adaptation is complete. Select the exact OEM model entry for the mechanical idle and cold-start throttle-position targets."
                    else "Die OEM-ECU-Adaption ist abgeschlossen. Für die mechanischen Leerlauf- und Kaltstart-Sollwerte den exakten OEM-Modelleintrag auswählen.",
                    fontFamily = AppFont,
                    lineHeight = 18.sp
                )
                Spacer(modifier = Modifier.height(8.dp))
                // One full-width row per model, in the order of tpsBasicSettingModels.
                for (model in M4cOemServiceWorkflows.tpsBasicSettingModels) {
                    TextButton(
                        onClick = { onModelSelected(model) },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(
                            text = model.oemName,
                            modifier = Modifier.fillMaxWidth(),
                            fontFamily = AppFont,
                            textAlign = TextAlign.Start
                        )
                    }
                }
            }
        }
    )
}

/**
 * Guide dialog for one adjustment step. It compares the latest reading against the step's
 * inclusive target range and allows Continue only for a successful in-range reading. A tap outside
 * calls the same onCancel as the cancel button.
 */
@Composable
private fun M4cTpsAdjustmentGuideDialog(
    model: M4cOemServiceWorkflows.TpsBasicSettingModel,
    step: M4cTpsGuideStep,
    measurement: M4cThrottlePositionMeasurement?,
    measurementLoading: Boolean,
    isEnglish: Boolean,
    onRefresh: () -> Unit,
    onCancel: () -> Unit,
    onContinue: () -> Unit
) {
    val isIdleStep = step == M4cTpsGuideStep.IDLE
    // The idle step uses the model's idle range; every other step uses the cold-start range.
    val targetMin = if (isIdleStep) model.idleMinDegrees else model.coldStartMinDegrees
    val targetMax = if (isIdleStep) model.idleMaxDegrees else model.coldStartMaxDegrees
    val degrees = measurement?.degrees
    // Null when there is no reading. The bounds are inclusive, so with a 1.5 to 2.0 range a
    // reading of 2.0 is in target and 2.01 is outside.
    val inTarget = degrees?.let { targetMin <= it && it <= targetMax }
    // All four checks are needed: a reading exists, it succeeded, it has degrees, and those
    // degrees are in range.
    val canContinue = measurement != null && measurement.success && degrees != null && inTarget == true

    AlertDialog(
        onDismissRequest = onCancel,
        confirmButton = {
            TextButton(
                onClick = onContinue,
                enabled = !measurementLoading && canContinue
            ) {
                Text(
                    if (isIdleStep) {
                        if (isEnglish) "Continue to cold start" else "Weiter zu Kaltstart"
                    } else {
                        if (isEnglish) "Complete" else "Abschließen"
                    }
                )
            }
        },
        dismissButton = {
            TextButton(
                onClick = onCancel,
                enabled = !measurementLoading
            ) {
                Text(stringResource(R.string.service_cancel))
            }
        },
        title = {
            Text(
                text = if (isEnglish) "Basic adjustment throttle body" else "Drosselklappe Grundeinstellung",
                fontWeight = FontWeight.Bold,
                fontFamily = AppFont
            )
        },
        text = {
            Column {
                Text(
                    text = model.oemName,
                    fontWeight = FontWeight.Bold,
                    fontFamily = AppFont
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = if (isIdleStep) {
                        if (isEnglish) "Idle adjustment: adjust the throttle stop/idle screw while monitoring DID 010A. OEM target: ${formatM4cDegrees(targetMin)}-${formatM4cDegrees(targetMax)}°."
                        else "Leerlaufeinstellung: Drosselanschlag-/Leerlaufschraube einstellen und DID 010A beobachten. OEM-Soll: ${formatM4cDegrees(targetMin)}-${formatM4cDegrees(targetMax)}°."
                    } else {
                        if (isEnglish) "Cold-start adjustment: put the cold-start mechanism in its adjustment position and adjust while monitoring DID 010A. OEM target: ${formatM4cDegrees(targetMin)}-${formatM4cDegrees(targetMax)}°."
                        else "Kaltstarteinstellung: Kaltstartmechanismus in Einstellstellung bringen und mit DID 010A einstellen. OEM-Soll: ${formatM4cDegrees(targetMin)}-${formatM4cDegrees(targetMax)}°."
                    },
                    fontFamily = AppFont,
                    lineHeight = 18.sp
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Priority of the status text: loading first, then a successful reading with its
                // target label, then a failure message or the no-reading placeholder.
                val statusText = if (measurementLoading) {
                    if (isEnglish) "Reading DID 010A..." else "DID 010A wird gelesen..."
                } else if (measurement != null && measurement.success && degrees != null) {
                    // In this branch degrees is non-null, so inTarget is never null here; the null
                    // case only completes the when.
                    val targetLabel = when (inTarget) {
                        true -> if (isEnglish) "IN TARGET" else "IM SOLLBEREICH"
                        false -> if (isEnglish) "OUTSIDE TARGET" else "AUSSERHALB SOLLBEREICH"
                        null -> ""
                    }
                    "DID 010A: ${formatM4cDegrees(degrees)}°  $targetLabel"
                } else {
                    // A failed reading shows its own message. Only when there is no measurement at
                    // all is the placeholder shown.
                    measurement?.message ?: if (isEnglish) "No measurement yet." else "Noch keine Messung."
                }
                // A failed measurement is always red. Otherwise the colour follows inTarget: green
                // in range, red outside, grey with no reading.
                val statusColor = if (measurement != null && !measurement.success) QdtRed else when (inTarget) {
                    true -> ConnectedGreen
                    false -> QdtRed
                    null -> TextGrey
                }
                Text(
                    text = statusText,
                    color = statusColor,
                    fontWeight = FontWeight.Bold,
                    fontFamily = AppFont
                )
                Spacer(modifier = Modifier.height(6.dp))
                // Disabled during loading; refreshM4cTpsMeasurement also ignores calls while a
                // reading is running.
                TextButton(
                    onClick = onRefresh,
                    enabled = !measurementLoading
                ) {
                    Text(if (isEnglish) "Refresh DID 010A" else "DID 010A aktualisieren")
                }
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = if (canContinue) {
                        if (isEnglish) "DID 010A is inside the OEM target range. You can continue."
                        else "DID 010A liegt im OEM-Sollbereich. Du kannst fortfahren."
                    } else {
                        if (isEnglish) "Continue is enabled only after a successful DID 010A measurement is inside the OEM target range."
                        else "Weiter ist erst möglich, wenn eine erfolgreiche DID-010A-Messung im OEM-Sollbereich liegt."
                    },
                    color = TextGrey,
                    fontSize = 12.sp,
                    fontFamily = AppFont,
                    lineHeight = 16.sp
                )
            }
        }
    )
}

/**
 * Two-line status card. Each line is green when its condition holds and red otherwise.
 */
@Composable
private fun ServiceStatusCard(
    transportReady: Boolean,
    transportActive: Boolean,
    profileReady: Boolean,
    profileName: String
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(CardGrey, RoundedCornerShape(6.dp))
            .padding(18.dp)
    ) {
        // The value text follows transportActive, while the colour follows transportReady.
        StatusLine(
            label = stringResource(R.string.service_transport_status),
            value = if (transportActive) stringResource(R.string.service_transport_bt_ble_active)
            else stringResource(R.string.service_transport_missing),
            ok = transportReady
        )
        Spacer(modifier = Modifier.height(10.dp))
        // The profile name appears only when a profile is ready; otherwise the missing-profile
        // string is shown.
        StatusLine(
            label = stringResource(R.string.service_profile_status),
            value = if (profileReady) profileName else stringResource(R.string.service_profile_missing),
            ok = profileReady
        )
    }
}

/**
 * Label on the left, value on the right, with a 12dp gap; the value colour is the only thing ok
 * changes.
 */
@Composable
private fun StatusLine(label: String, value: String, ok: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            color = TextGrey,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = AppFont
        )
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            text = value,
            color = if (ok) ConnectedGreen else QdtRed,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = AppFont,
            textAlign = TextAlign.End
        )
    }
}

/**
 * Plain titled text card used for the locked, waiting, empty and intro messages.
 */
@Composable
private fun ServiceInfoCard(title: String, text: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(CardGrey, RoundedCornerShape(6.dp))
            .padding(18.dp)
    ) {
        Text(
            text = title,
            color = TextBlack,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = AppFont
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = text,
            color = TextGrey,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = AppFont,
            lineHeight = 19.sp
        )
    }
}

/**
 * The background tint and heading string change with isError; the message itself is always grey.
 */
@Composable
private fun ServiceResultCard(message: String, isError: Boolean) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(if (isError) 0xFFFFE9E9 else 0xFFEAF7EE), RoundedCornerShape(6.dp))
            .padding(16.dp)
    ) {
        Text(
            text = stringResource(if (isError) R.string.service_result_error else R.string.service_result_ok),
            color = if (isError) QdtRed else ConnectedGreen,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = AppFont
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = message,
            color = TextGrey,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = AppFont,
            lineHeight = 17.sp
        )
    }
}

/**
 * Service function card. It is clickable only when the definition is enabled, no function is
 * running and this card is not the running one. ServiceScreen passes only enabled definitions, so
 * the locked styling and the prepared label are not reached from there.
 */
@Composable
private fun ServiceFunctionCard(
    definition: EcuServiceFunctionDefinition,
    isEnglish: Boolean,
    isRunning: Boolean,
    selectable: Boolean,
    onClick: () -> Unit
) {
    val name = localizedName(definition, isEnglish)
    val description = localizedDescription(definition, isEnglish)
    val enabled = definition.enabled
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (enabled) CardGrey else LockedGrey, RoundedCornerShape(6.dp))
            .clickable(enabled = enabled && selectable && !isRunning) { onClick() }
            .padding(16.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = name,
                modifier = Modifier.weight(1f),
                color = if (enabled) TextBlack else TextGrey,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = AppFont
            )
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = if (isRunning) {
                    stringResource(R.string.service_function_running)
                } else if (enabled) {
                    stringResource(R.string.service_function_active)
                } else {
                    stringResource(R.string.service_function_prepared)
                },
                color = if (enabled) ConnectedGreen else TextGrey,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = AppFont,
                textAlign = TextAlign.End
            )
        }
        // The description line, and its spacer, appear only for a non-blank description.
        if (!description.isBlank()) {
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = description,
                color = TextGrey,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = AppFont,
                lineHeight = 18.sp
            )
        }
        // The command line appears only when there is a start command. The STOP part is added only
        // when a stop command is set.
        if (!definition.startCommand.isBlank()) {
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "START: " + definition.startCommand +
                        if (!definition.stopCommand.isBlank()) "  STOP: " + definition.stopCommand else "",
                color = TextGrey,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = AppFont
            )
        }
    }
}

/**
 * The white background hides column content that scrolls underneath; the button is framed by two
 * dividers.
 */
@Composable
private fun ServiceFixedBackArea(
    modifier: Modifier = Modifier,
    enabled: Boolean,
    onBack: () -> Unit
) {
    Column(modifier = modifier.background(Color.White)) {
        DividerLine()
        TextActionButton(
            text = stringResource(R.string.back),
            color = if (enabled) TextBlack else TextGrey,
            enabled = enabled,
            onClick = onBack
        )
        DividerLine()
    }
}

/**
 * The whole 64dp row is the tap target because clickable comes before wrapContentHeight, which
 * then centres the text vertically inside it.
 */
@Composable
private fun TextActionButton(
    text: String,
    color: Color,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .clickable(enabled = enabled) { onClick() }
            .wrapContentHeight(),
        color = color,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFont,
        textAlign = TextAlign.Center
    )
}

@Composable
private fun DividerLine() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(LineGrey)
    )
}

/**
 * Rounds to hundredths, then prints whole numbers with one decimal and everything else with two.
 * For example, 2.0 gives "2.0", 1.5 gives "1.50" and 1.234 gives "1.23". Locale.US keeps a dot as
 * the decimal separator even for German text.
 */
private fun formatM4cDegrees(value: Double): String {
    val rounded = round(value * 100.0) / 100.0
    if (rounded % 1.0 == 0.0) {
        return String.format(Locale.US, "%.1f", rounded)
    }
    return String.format(Locale.US, "%.2f", rounded)
}

/**
 * The rules are checked in order, and the first that rejects the function wins. A missing or
 * unmatched result is rejected, as is any family other than M3C or M4C. For M4C, the fast-wakeup
 * K-line variant is rejected, and so is any function the workflows table does not support for the
 * variant. The SX 2T TBI variant is limited to its id list, and every M3C function passes.
 */
internal fun isServiceFunctionAllowedForMatch(
    definition: EcuServiceFunctionDefinition,
    match: EcuProfileMatchResult?
): Boolean {
    if (match == null || !match.matched) return false
    if (match.familyId !in listOf(EcuFamilyId.M3C, EcuFamilyId.M4C)) return false
    // This variant gets no service functions at all, whatever the definition.
    if (match.familyId == EcuFamilyId.M4C && match.variantId == EcuVariantId.M4C_VITESCO_FASTWAKEUP_KLINE) {
        return false
    }
    if (match.familyId == EcuFamilyId.M4C &&
        !M4cOemServiceWorkflows.isServiceSupported(definition.id, match.variantId)
    ) {
        return false
    }
    // Same restriction that ServiceScreen applies while building the list, so callers of this
    // check alone get the same answer.
    if (match.familyId == EcuFamilyId.M4C && match.variantId == EcuVariantId.M4C_KTM_SX_2T_TBI) {
        return definition.id in M4cDefinitions.sx2tTbiServiceFunctionIds
    }
    return true
}

/**
 * Uses the chosen language and falls back to the other one when it is blank. The result can still
 * be blank, which callers check.
 */
private fun localizedDescription(definition: EcuServiceFunctionDefinition, isEnglish: Boolean): String {
    if (isEnglish) {
        val descriptionEn = definition.descriptionEn
        return if (descriptionEn.isBlank()) definition.descriptionDe else descriptionEn
    }
    val descriptionDe = definition.descriptionDe
    return if (descriptionDe.isBlank()) definition.descriptionEn else descriptionDe
}

/**
 * Falls back from the chosen language to the other one, then to the definition id, so the name is
 * empty only if the id is.
 */
internal fun localizedName(definition: EcuServiceFunctionDefinition, isEnglish: Boolean): String {
    val name = if (isEnglish) {
        definition.nameEn.ifBlank { definition.nameDe }
    } else {
        definition.nameDe.ifBlank { definition.nameEn }
    }
    return name.ifBlank { definition.id }
}

/**
 * Intro text per family. ServiceScreen calls this only when a profile is ready, which requires M3C
 * or M4C, so the else branch is not reached from there.
 */
private fun serviceIntroText(familyId: EcuFamilyId?, isEnglish: Boolean): String =
    when (familyId) {
        EcuFamilyId.M3C ->
            if (isEnglish) "M3C SERVICE is available through QDT BLE after profile recognition. Opening the menu itself sends no ECU commands."
            else "M3C SERVICE ist nach der Profilerkennung über QDT BLE verfügbar. Das Öffnen des Menüs sendet keine ECU-Kommandos."

        EcuFamilyId.M4C ->
            if (isEnglish) "M4C service is active through QDT BLE. The app selects physical CAN 0x7E0/0x7E8, opens Vitesco UDS session/security, and sends 14/2F/31 functions only after confirmation with guarded STOP/result handling."
            else "M4C SERVICE ist über QDT BLE aktiv. Die App wählt physisches CAN 0x7E0/0x7E8, öffnet Vitesco UDS Session/Security und sendet 14/2F/31-Funktionen erst nach Bestätigung mit geschütztem STOP/Result Handling."

        else ->
            if (isEnglish) "SERVICE is available only for the retained TPI/TBI ECU profiles."
            else "SERVICE ist ausschließlich für die beibehaltenen TPI/TBI-ECU-Profile verfügbar."
    }

/**
 * By default, returns the variant name, falling back to the profile name. Two families build their
 * own label instead. The status card shows this only for M3C or M4C, so those two labels reach
 * only the log events.
 */
private fun serviceProfileDisplayName(
    match: EcuProfileMatchResult?,
    manufacturerLookup: ManufacturerVehicleData?
): String {
    val variantName = match?.variantDisplayName.orEmpty()
        .ifBlank { match?.profileDisplayName.orEmpty() }

    if (match != null && match.familyId == EcuFamilyId.KEIHIN_690_701_EUR5) {
        // Joins the distinct non-blank names. For example, profile "A" with variant "B" gives "A /
        // B", while two equal names give just "A".
        val combined = listOfNotNull(match.profileDisplayName, match.variantDisplayName)
            .map { it.trim() }
            .filter { !it.isBlank() }
            .distinct()
            .joinToString(" / ")
        if (!combined.isBlank()) {
            return combined
        }
    } else if (match?.familyId == EcuFamilyId.BOSCH_ME17_9_21_LC8C) {
        // Only a successful manufacturer lookup contributes provider and model name.
        val lookup = manufacturerLookup?.takeIf { it.status == ManufacturerLookupStatus.SUCCESS }
        // Without a successful lookup, both provider and model are empty and the fixed fallback
        // label is returned.
        val provider = lookup?.provider.orEmpty().trim()
        val modelName = lookup?.modelName.orEmpty().trimIndent().trim()
        // The provider is not repeated when the model already starts with it. For example,
        // provider "Foo" with model "Foo Bar" gives "Foo Bar", and with model "Bar" it gives "Foo
        // Bar" too.
        val vehicleName = when {
            modelName.isBlank() -> ""
            provider.isBlank() || modelName.startsWith(provider, ignoreCase = true) -> modelName
            else -> "$provider $modelName"
        }
        if (!vehicleName.isBlank()) {
            return "$vehicleName / Bosch ME17.9.21"
        }
        return "LC8c / Bosch ME17.9.21"
    }
    // May be blank, for example with a null match. ServiceScreen then substitutes "unknown".
    return variantName
}
