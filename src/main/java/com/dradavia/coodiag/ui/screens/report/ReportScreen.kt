/*
 * Builds the report screen for a finished diagnosis. ReportScreen reads the current results from
 * DiagnosticSessionStore, builds a ReportScreenPresentation on Dispatchers.Default, and shows it
 * in a LazyColumn between fixed top and bottom stripes, with Share/Save and Back buttons below.
 * buildReportScreenPresentation and its helpers turn raw results into display data: DTC rows in a
 * fixed order, grouped special values, summary values and identity texts. One
 * MutableState<String?> message links the export actions to the screen. While it holds text,
 * export is disabled and a blocking overlay covers the content. Many composables here take an
 * explicit composer and changed bitmask, so their groups and nodes must be opened and closed in
 * matching order on every path.
 */
package com.dradavia.coodiag.ui.screens.report

import android.content.Context
import com.dradavia.coodiag.R
import com.dradavia.coodiag.core.ecuprofile.prediction.VehicleEcuPrediction
import com.dradavia.coodiag.core.logging.DiagnosticRawLogger
import com.dradavia.coodiag.core.report.ReportValueFormatter
import com.dradavia.coodiag.core.session.DiagnosticSessionStore
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import com.dradavia.coodiag.core.settings.SettingsData
import com.dradavia.coodiag.core.settings.SettingsStore
import com.dradavia.coodiag.core.vehicle.VehicleIdentityGuard
import unnamed.ReportExportAction
import unnamed.ReportListContent
import androidx.compose.ui.Alignment
import unnamed.Shapes
import unnamed.Updater
import unnamed.Composer
import unnamed.SavedStateInitLambda
import unnamed.AndroidLocals
import unnamed.CallbackLambda
import androidx.compose.foundation.lazy.LazyListScope
import unnamed.ArgumentRestartLambda
import androidx.compose.ui.text.font.FontFamily
import kotlinx.coroutines.Dispatchers
import androidx.compose.runtime.MutableState
import unnamed.ComposerImpl
import unnamed.LayoutHelpers
import unnamed.LayoutWeight
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import unnamed.LayoutModifiers
import kotlinx.coroutines.withContext
import unnamed.Spacer
import unnamed.Colors
import unnamed.ColorConversionKt
import unnamed.Box
import unnamed.Sizes
import unnamed.ComposeHelpers
import unnamed.ModifierMaterializer
import unnamed.TextUnits
import unnamed.NodeOps
import kotlinx.coroutines.CoroutineScope
import unnamed.Columns
import unnamed.ComposerCompanion
import unnamed.TextKt
import com.dradavia.coodiag.core.dtc.DtcResolver
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId
import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue
import com.dradavia.coodiag.core.ecuprofile.profiles.m3c.M3cReportMapper
import unnamed.RecomposeFlags
import androidx.compose.ui.text.style.TextAlign
import unnamed.RoundedShapes
import unnamed.Rows
import unnamed.StringContainsUtils
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dradavia.coodiag.core.manufacturer.ManufacturerVehicleData
import com.dradavia.coodiag.core.obd.ObdMonitorStatus
import com.dradavia.coodiag.core.vehicle.VehicleDisplayNameResolver
import java.util.Locale
import unnamed.RowScopeWeight
import com.dradavia.coodiag.core.diagnosis.GenericObdDiagnosticResult
import com.dradavia.coodiag.core.obd.ObdFreezeFrameData
import com.dradavia.coodiag.core.obd.ObdVehicleInfo
import com.dradavia.coodiag.core.vehicle.DecodedVinInfo
import com.dradavia.coodiag.core.vehicle.VehicleIdentityAssessment
import com.dradavia.coodiag.core.vehicle.VehicleIdentityStatus
import unnamed.CollectionUtils
import unnamed.DataSectionContent
import unnamed.FillModifier
import unnamed.IndexedLambda
import androidx.compose.foundation.lazy.LazyItemScope
import unnamed.ColumnMeasurePolicy
import unnamed.ListScope
import unnamed.LocalValueMap
import unnamed.NodeFactory
import androidx.compose.runtime.State
import unnamed.ProgressContent
import unnamed.ResultContent
import unnamed.SectionContent
import unnamed.TaskLauncher
import unnamed.TextOps
import unnamed.TrackedLambda
import unnamed.VehicleInfoContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.RectangleShape
import kotlinx.coroutines.launch
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.ProduceStateScopeImpl
import androidx.compose.runtime.createCompositionCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import kotlin.coroutines.EmptyCoroutineContext
import unnamed.ProduceStateLaunch
import com.dradavia.coodiag.core.report.ProfileDtcSummaryExtractor
import com.dradavia.coodiag.core.vehicle.VinDecoder
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Accent red for both screen stripes, DTC codes, special-value group titles, the Save label, the
 * progress indicator and the MIL-on or not-ready monitor values.
 */
private val QdtRed = Color(0xFFC90012)
/**
 * Main text color for the screen title, section titles, values, DTC descriptions, the enabled
 * Share label and the Back button.
 */
private val TextBlack = Color(0xFF050505)
/**
 * Secondary color for row labels, log lines and both export labels while they are disabled; it is
 * internal, so code outside this file can use it too.
 */
internal val TextGrey = Color(0xFF6F6F6F)
/**
 * Color of every 1-unit DividerLine and of the vertical separator between Share and Save.
 */
private val LineGrey = Color(0xFFD8D8D8)
/**
 * Value color for MIL off and for completed readiness monitors in MonitorStatusSection.
 */
private val ConnectedGreen = Color(4279798318L)
/**
 * Every text call in this file passes AppFont, so changing this one value changes the font of the
 * whole report screen.
 */
internal val AppFont: FontFamily = FontFamily.Default

/**
 * Root of the report screen; reportScreenArg is the callback behind the Back button. The composer
 * and the changed bitmask are passed explicitly; bits 1 to 3 of changed describe reportScreenArg.
 * The block stored in the restart scope at the end calls this function again with the same
 * argument and changed value.
 */
fun ReportScreen(reportScreenArg: () -> Unit, composer: Composer, changed: Int) {
    val composer = composer as ComposerImpl
    // This restart group stays open until endRestartGroup near the end of the function, on both
    // the executing and the skipping branch.
    composer.startRestartGroup(-830460236)
    var dirty = changed
    if ((changed and 6) == 0) {
        // When bits 1 and 2 of changed are both clear, the argument's bits are decided here: 4 if
        // composer.changedInstance(reportScreenArg) is true, else 2.
        dirty = if (composer.changedInstance(reportScreenArg)) 4 else 2
    }
    // The caller's own bits are merged back in, so argument bits the caller already supplied are
    // kept as they were.
    dirty = dirty or changed
    // The body runs when bit 0 of dirty is set or the argument bits are not 2, meaning
    // reportScreenArg changed or is uncertain. For example, changed = 2 with an unchanged argument
    // gives dirty 2, so the else branch calls skipToGroupEnd.
    if (composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
        // The Android Context is read from the composition locals; it is a key for the settings
        // load, the presentation producer and both export actions.
        val context = composer.consume(AndroidLocals.CONTEXT) as Context
        val empty = ComposerCompanion.EMPTY
        // The coroutine scope is stored on the first composition only and reused afterwards, so
        // export jobs launched from it are not bound to any one recomposition.
        var scopeSlot = composer.rememberedValue()
        if (scopeSlot == empty) {
            scopeSlot = createCompositionCoroutineScope(EmptyCoroutineContext, composer)
            composer.updateRememberedValue(scopeSlot)
        }
        val coroutineScope = scopeSlot as CoroutineScope
        val contextChanged = composer.changed(context)
        var settingsSlot = composer.rememberedValue()
        // Settings are loaded from SettingsStore on the first pass and again only when the Context
        // instance changes, not on every recomposition.
        if (contextChanged || settingsSlot == empty) {
            settingsSlot = SettingsStore.INSTANCE.load(context)
            composer.updateRememberedValue(settingsSlot)
        }
        val settings = settingsSlot as SettingsData
        var blockingSlot = composer.rememberedValue()
        if (blockingSlot == empty) {
            // Shared blocking message: null means idle. A non-null text disables export (see
            // exportEnabled) and shows BlockingWorkOverlay with that text.
            blockingSlot = mutableStateOf(null)
            composer.updateRememberedValue(blockingSlot)
        }
        val blockingWorkMessageState = blockingSlot as MutableState<String?>
        // Only the first configured locale is checked. A language of "en" (for example en-GB)
        // selects English texts; any other language, such as "de", gives false and the German
        // wording.
        val isEnglish = context.resources.configuration.locales.get(0).language == "en"

        // These session values are read directly on each composition; the comparisons below decide
        // which cached objects must be rebuilt from them.
        val firstResult = DiagnosticSessionStore.firstDiagnosisResult
        val firstFullResult = DiagnosticSessionStore.firstFullDiagnosisResult
        val latestDtcResult = DiagnosticSessionStore.latestDtcDiagnosisResult
        val manufacturerLookupResult = DiagnosticSessionStore.manufacturerLookupResult
        val manufacturerLookupInProgress = DiagnosticSessionStore.manufacturerLookupInProgress
        val ecuProfilePrediction = DiagnosticSessionStore.ecuProfilePrediction
        // The checks are combined with non-short-circuit or, so every composer.changed call runs
        // and records its value on each pass; short-circuiting would skip later calls and put the
        // remembered comparisons out of step.
        val sessionChanged = composer.changed(firstResult) or composer.changed(firstFullResult) or composer.changed(latestDtcResult) or
            composer.changed(manufacturerLookupResult) or composer.changed(ecuProfilePrediction)
        var eventLogSlot = composer.rememberedValue()
        // The event log is copied from the store only when one of the five session results changes
        // or on the first pass. A change to the log alone does not refresh it here.
        if (sessionChanged || eventLogSlot == empty) {
            eventLogSlot = DiagnosticSessionStore.eventLog
            composer.updateRememberedValue(eventLogSlot)
        }
        val eventLog = eventLogSlot as List<String>
        // Keys for the presentation effect: when any of these seven values differs from the
        // previous composition, the effect restarts and the presentation is built again.
        val presentationKeys = arrayOf<Any?>(
            firstResult,
            firstFullResult,
            latestDtcResult,
            manufacturerLookupResult,
            ecuProfilePrediction,
            eventLog,
            isEnglish,
        )
        // The producer lambda captures all its inputs, so it is rebuilt whenever any captured
        // instance changes; otherwise the stored lambda is reused.
        val producerChanged = composer.changedInstance(context) or composer.changedInstance(firstResult) or composer.changedInstance(firstFullResult) or
            composer.changedInstance(latestDtcResult) or composer.changedInstance(manufacturerLookupResult) or composer.changedInstance(ecuProfilePrediction) or
            composer.changedInstance(eventLog) or composer.changedBoolean(isEnglish)
        var producerSlot = composer.rememberedValue()
        if (producerChanged || producerSlot == empty) {
            // Builds the presentation model on a background dispatcher and publishes it to the produced state.
            val producePresentation: suspend ProduceStateScope.() -> Unit = {
                (this as ProduceStateScopeImpl).setValue(
                    withContext(
                        Dispatchers.Default,
                        { ReportPresentationBuilder().run(
                            context,
                            firstResult,
                            firstFullResult,
                            latestDtcResult,
                            manufacturerLookupResult,
                            ecuProfilePrediction,
                            eventLog,
                            isEnglish,
                        ) },
                    ),
                )
            }
            // The producer is stored as a two-argument function so it can be handed to
            // ProduceStateLaunch.
            producerSlot = producePresentation as Function2<*, *, *>
            composer.updateRememberedValue(producerSlot)
        }
        val presentationProducer = producerSlot as Function2<*, *, *>
        var presentationSlot = composer.rememberedValue()
        if (presentationSlot == empty) {
            presentationSlot = mutableStateOf(null)
            composer.updateRememberedValue(presentationSlot)
        }
        // The presentation state is remembered once and has no keys. While a rebuild runs, the
        // previous presentation stays visible; on the very first pass it is null and every field
        // below uses its fallback.
        val presentationState = presentationSlot as MutableState<ReportScreenPresentation?>
        val producerInstanceChanged = composer.changedInstance(presentationProducer)
        var launchSlot = composer.rememberedValue()
        // The launch block pairs the producer with presentationState and is rebuilt only when the
        // producer instance changes.
        if (producerInstanceChanged || launchSlot == empty) {
            launchSlot = ProduceStateLaunch(presentationProducer, presentationState, null, 10)
            composer.updateRememberedValue(launchSlot)
        }
        // The keys are spread into a copy, so later writes to presentationKeys do not reach this
        // call.
        LaunchedEffect(*presentationKeys, block = launchSlot as suspend CoroutineScope.() -> Unit)

        // Each readPresentation call reads State.value during composition, so this function
        // recomposes when the producer publishes a new model. Until then the fields fall back to
        // empty lists, an empty map, VehicleEcuPrediction.NONE, blank strings and an assessment
        // made from three nulls.
        val diagnosis = readPresentation(presentationState)?.diagnosis
        val effectiveEvents = readPresentation(presentationState)?.events ?: emptyList()
        val decodedVin = readPresentation(presentationState)?.decodedVin
        val manufacturerData = readPresentation(presentationState)?.manufacturerVehicleData
        val effectiveEcuPrediction = readPresentation(presentationState)?.ecuProfilePrediction
            ?: VehicleEcuPrediction.NONE
        val effectiveIdentityAssessment = readPresentation(presentationState)?.identityAssessment
            ?: VehicleIdentityGuard.INSTANCE.assess(null, null, null)
        val profileDtcSummaries = readPresentation(presentationState)?.profileDtcSummaries ?: emptyList()
        val dtcRows = readPresentation(presentationState)?.dtcRows ?: emptyList()
        val initialDtcRows = readPresentation(presentationState)?.initialDtcRows ?: emptyList()
        val dtcClearEvents = readPresentation(presentationState)?.dtcClearEvents ?: emptyList()
        val specialGroups = readPresentation(presentationState)?.specialGroups ?: emptyList()
        val summaryValues = readPresentation(presentationState)?.summaryValues ?: emptyMap()
        readPresentation(presentationState)?.displayedMotorcycle
        val displayedEcuName = readPresentation(presentationState)?.displayedEcuName ?: ""
        val identityNote = readPresentation(presentationState)?.identityNote ?: ""
        // DTC lists, freeze frame and special values come from the prepared diagnosis, not from
        // the session store, so they are empty until a presentation exists.
        val vehicleInfo = diagnosis?.vehicleInfo
        val vin = vehicleInfo?.vin ?: ""
        val storedDtcs = diagnosis?.storedDtcs ?: emptyList()
        val pendingDtcs = diagnosis?.pendingDtcs ?: emptyList()
        val permanentDtcs = diagnosis?.permanentDtcs ?: emptyList()
        val freezeFrame = diagnosis?.freezeFrame
        val ecuSpecialValues = diagnosis?.ecuSpecialValues ?: emptyList()
        // The operating-hour buckets are recomputed on every composition from the prepared special
        // values, in the current language.
        val operatingHourBuckets = ReportValueFormatter.summaryKeihinOperatingHourBuckets(ecuSpecialValues, isEnglish)

        var detailsInitSlot = composer.rememberedValue()
        if (detailsInitSlot == empty) {
            detailsInitSlot = SavedStateInitLambda(24)
            composer.updateRememberedValue(detailsInitSlot)
        }
        // Because rememberSaveable is keyed by the VIN, a different VIN starts a new state from
        // the init block, while the same VIN keeps the saved flag across recreation.
        val detailsSavedState = rememberSaveable(vin, init = detailsInitSlot as () -> MutableState<Boolean>)
        var eventsInitSlot = composer.rememberedValue()
        if (eventsInitSlot == empty) {
            eventsInitSlot = SavedStateInitLambda(25)
            composer.updateRememberedValue(eventsInitSlot)
        }
        // Second saved flag, also reset per VIN, created by its own remembered init block.
        val eventsSavedState = rememberSaveable(vin, init = eventsInitSlot as () -> MutableState<Boolean>)

        val currentPresentation = readPresentation(presentationState)
        val presentationStateChanged = composer.changed(presentationState)
        var readyLogSlot = composer.rememberedValue()
        // The logging block is rebuilt only when the presentationState object itself changes,
        // which after the first pass does not happen because that state is remembered once.
        if (presentationStateChanged || readyLogSlot == empty) {
            // Records a summary of the prepared presentation in the raw diagnostic log.
            val logPresentationReady: suspend CoroutineScope.() -> Unit = logReady@{
                // Nothing is logged before the first presentation is published.
                val readyPresentation = readPresentation(presentationState) ?: return@logReady
                val readyDiagnosis = readyPresentation.diagnosis
                // Presentations without a diagnosis produce no log entry.
                if (readyDiagnosis != null) {
                    DiagnosticRawLogger.logAppEvent(
                        "REPORT_PRESENTATION_READY",
                        "Report presentation model prepared off the main thread",
                        buildString {
                            append("vin=").append(readyDiagnosis.vehicleInfo.vin)
                            append(";profile_family=")
                            append(readyDiagnosis.ecuProfileMatch.familyId.stableId)
                            append(";profile_matched=").append(readyDiagnosis.ecuProfileMatch.matched)
                            append(";raw_log_lines=").append(readyDiagnosis.rawLog.size)
                            append(";special_value_count=").append(readyDiagnosis.ecuSpecialValues.size)
                            append(";session_log_lines=").append(readyPresentation.events.size)
                            append(";manufacturer_data=")
                            append(readyPresentation.manufacturerVehicleData != null)
                            append(";ecu_prediction_available=")
                            append(readyPresentation.ecuProfilePrediction.available)
                            append(";ecu_prediction_source=")
                            append(readyPresentation.ecuProfilePrediction.source.name)
                            // The fixed tail records the list container and the 40-line preview
                            // limit used in TechnicalLogPreview.
                            append(";ui_container=LazyColumn;ui_raw_log_preview_limit=40")
                        },
                    )
                }
            }
            readyLogSlot = logPresentationReady as Function2<*, *, *>
            composer.updateRememberedValue(readyLogSlot)
        }
        // Keyed on the current presentation object, so one REPORT_PRESENTATION_READY line is
        // written for each newly published presentation.
        LaunchedEffect(currentPresentation, block = readyLogSlot as suspend CoroutineScope.() -> Unit)

        val fillMaxSize = Sizes.FILL_MAX_SIZE
        val backgroundColor = Colors.BACKGROUND
        val rectangleShape = Shapes.RECTANGLE
        // The outer Box fills the screen with the background color; the stripes, the content
        // column and the overlay are its children.
        val screenModifier = ColorConversionKt.background(fillMaxSize, backgroundColor, rectangleShape)
        val boxMeasurePolicy = Box.measurePolicy(Alignment.TopStart, false)
        val boxKeyHash = composer.compoundKeyHash.hashCode()
        val boxLocalMap = composer.currentCompositionLocalMap()
        val boxModifier = ModifierMaterializer.materialize(composer, screenModifier)
        val nodeConstructor = NodeOps.CONSTRUCTOR
        // Node emission steps: start a reusable node, create it on insert or reuse it otherwise,
        // then set measure policy, locals, key hash and modifier. This outer node is closed by the
        // final composer.end(true) of the body.
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(nodeConstructor)
        } else {
            composer.useNode()
        }
        val setMeasurePolicy = NodeOps.SET_MEASURE_POLICY
        Updater.set(composer, setMeasurePolicy, boxMeasurePolicy)
        val setLocalMap = NodeOps.SET_LOCALS
        Updater.set(composer, setLocalMap, boxLocalMap)
        val setKeyHash = NodeOps.SET_KEY_HASH
        Updater.setCompositeKeyHash(composer, boxKeyHash, setKeyHash)
        val setCompositeKey = NodeOps.APPLY_MODIFIER
        Updater.applyModifier(composer, setCompositeKey)
        val setModifier = NodeOps.SET_MODIFIER
        Updater.set(composer, setModifier, boxModifier)

        val topStripeAlignment = LayoutModifiers.align(Alignment.TopCenter)
        val fillMaxWidth = Sizes.FILL_MAX_WIDTH
        // Top stripe: 48 high, full width, aligned to the top centre of the Box.
        val topStripe = Sizes.height(topStripeAlignment.then(fillMaxWidth), 48.0f)
        val accentColor = QdtRed.argb
        Box.emit(ColorConversionKt.background(topStripe, accentColor, rectangleShape), composer, 0)
        // Bottom stripe with the same size and color, aligned to the bottom centre.
        Box.emit(ColorConversionKt.background(Sizes.height(LayoutModifiers.align(Alignment.BottomCenter).then(fillMaxWidth), 48.0f), accentColor, rectangleShape), composer, 0)

        // The content column fills the Box with 24 units of padding and stacks the title, list and
        // buttons from the top.
        val columnPadding = LayoutModifiers.padding(fillMaxSize, 24.0f, 0.0f, 2)
        val columnMeasurePolicy = Columns.measurePolicy(LayoutHelpers.TOP, Alignment.Start, composer, 0)
        val columnKeyHash = composer.compoundKeyHash.hashCode()
        val columnLocalMap = composer.currentCompositionLocalMap()
        val columnModifier = ModifierMaterializer.materialize(composer, columnPadding)
        // The column node opened here is closed by composer.end(true) right after the bottom
        // spacer.
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(nodeConstructor)
        } else {
            composer.useNode()
        }
        Updater.set(composer, setMeasurePolicy, columnMeasurePolicy)
        Updater.set(composer, setLocalMap, columnLocalMap)
        ComposeHelpers.applyKeyHash(columnKeyHash, composer, setKeyHash, composer, setCompositeKey)
        Updater.set(composer, setModifier, columnModifier)

        val baseModifier = Modifier
        // The 78-unit spacer is taller than the 48-unit top stripe, so the title starts below the
        // stripe.
        Spacer.emit(composer, Sizes.height(baseModifier, 78.0f))
        val title = Updater.stringResource(R.string.report_title, composer)
        val textColor = TextBlack
        val titleSize = TextUnits.sp(22)
        // Screen title at 22 sp bold in TextBlack.
        TextKt.text(title, null, textColor.argb, titleSize, FontWeight.Bold, AppFont, 0L, null, 0L, 0, false, 0, 0, null, composer, 14180736, 0, 261930)
        Spacer.emit(composer, Sizes.height(baseModifier, 28.0f))
        // Weight 1 with fill makes the LazyColumn take all height the fixed parts leave, so the
        // dividers and buttons stay at the bottom of the column.
        val listWeight = LayoutWeight(1.0f, true)
        val listPadding = LayoutModifiers.paddingValues(24.0f)
        // The list content lambda captures all these values; it is rebuilt only when one of them
        // changes, and LazyColumn then gets a new content block.
        val contentChanged = composer.changed(presentationState) or composer.changedInstance(firstResult) or composer.changedInstance(firstFullResult) or
            composer.changedInstance(diagnosis) or composer.changed(vin) or composer.changedInstance(operatingHourBuckets) or composer.changedBoolean(isEnglish) or
            composer.changedInstance(summaryValues) or composer.changed(decodedVin) or composer.changedInstance(effectiveEcuPrediction) or
            composer.changed(displayedEcuName) or composer.changed(effectiveIdentityAssessment) or composer.changed(identityNote) or
            composer.changedInstance(vehicleInfo) or composer.changedBoolean(manufacturerLookupInProgress) or composer.changedInstance(manufacturerData) or
            composer.changedInstance(storedDtcs) or composer.changedInstance(pendingDtcs) or composer.changedInstance(permanentDtcs) or
            composer.changedInstance(profileDtcSummaries) or composer.changedInstance(dtcRows) or composer.changedInstance(initialDtcRows) or
            composer.changedInstance(dtcClearEvents) or composer.changedInstance(ecuSpecialValues) or composer.changedInstance(specialGroups) or
            composer.changedInstance(freezeFrame) or composer.changed(settings) or composer.changed(detailsSavedState) or
            composer.changedInstance(effectiveEvents) or composer.changed(eventsSavedState)
        var contentSlot = composer.rememberedValue()
        if (contentChanged || contentSlot == empty) {
            // ReportListContent receives the prepared values, the saved expansion flags and the
            // presentation state for the list items.
            contentSlot = ReportListContent(
                firstResult, firstFullResult, diagnosis, manufacturerLookupInProgress,
                manufacturerData, initialDtcRows, dtcClearEvents, ecuSpecialValues, settings, presentationState, vin,
                operatingHourBuckets, isEnglish, summaryValues, decodedVin, effectiveEcuPrediction, displayedEcuName,
                effectiveIdentityAssessment, identityNote, vehicleInfo, storedDtcs, pendingDtcs, permanentDtcs,
                profileDtcSummaries, dtcRows, specialGroups, freezeFrame, detailsSavedState, effectiveEvents,
                eventsSavedState,
            )
            composer.updateRememberedValue(contentSlot)
        }
        LazyColumn(modifier = listWeight, contentPadding = listPadding, reverseLayout = false, content = contentSlot as LazyListScope.() -> Unit)
        DividerLine(composer, 0)

        // Export is enabled only with a prepared diagnosis, no diagnosis running, no manufacturer
        // lookup running and no blocking message. For example, while a save sets the message, both
        // buttons turn grey and ignore taps.
        val exportEnabled = diagnosis != null && !ObdRuntimeSession.INSTANCE.diagnosisRunning &&
            !manufacturerLookupInProgress && readPrepareMessage(blockingWorkMessageState) == null
        // blockingWorkMessageState is not compared here because it is remembered once and so never
        // changes identity.
        val shareChanged = composer.changedInstance(diagnosis) or composer.changedBoolean(manufacturerLookupInProgress) or
            composer.changedInstance(context) or composer.changedInstance(coroutineScope)
        var shareSlot = composer.rememberedValue()
        if (shareChanged || shareSlot == empty) {
            // Action for the Share button; its last argument is 0.
            shareSlot = ReportExportAction(diagnosis, manufacturerLookupInProgress, context, coroutineScope, blockingWorkMessageState, 0)
            composer.updateRememberedValue(shareSlot)
        }
        val onShare = shareSlot as () -> Unit
        val saveChanged = composer.changedInstance(diagnosis) or composer.changedBoolean(manufacturerLookupInProgress) or
            composer.changedInstance(context) or composer.changedInstance(coroutineScope)
        var saveSlot = composer.rememberedValue()
        if (saveChanged || saveSlot == empty) {
            // Action for the Save button: it is built from the same inputs and the same message
            // state, with last argument 1.
            saveSlot = ReportExportAction(diagnosis, manufacturerLookupInProgress, context, coroutineScope, blockingWorkMessageState, 1)
            composer.updateRememberedValue(saveSlot)
        }
        // Both buttons share one enabled flag.
        ShareSaveRow(exportEnabled, onShare, saveSlot as () -> Unit)
        DividerLine(composer, 0)

        val backLabel = Updater.stringResource(R.string.back, composer)
        // True only when the argument bits of dirty equal 4, the value set above when
        // composer.changedInstance(reportScreenArg) returned true. So the back action is rebuilt only for that
        // case or when nothing is stored yet.
        val backChanged = (dirty and 0xe) == 4
        var backSlot = composer.rememberedValue()
        if (backChanged || backSlot == empty) {
            backSlot = CallbackLambda(reportScreenArg, 12)
            composer.updateRememberedValue(backSlot)
        }
        // The Back button uses the title text color; its click runs the remembered CallbackLambda
        // wrapping reportScreenArg.
        TextActionButton(backLabel, textColor, backSlot as () -> Unit)
        DividerLine(composer, 0)
        // The 72-unit bottom spacer is taller than the 48-unit bottom stripe, so the Back button
        // stays above it.
        Spacer.emit(composer, Sizes.height(baseModifier, 72.0f))
        // Closes the content column.
        composer.end(true)

        // The overlay is emitted inside the outer Box after the column, so it is drawn above the
        // whole content. The two replace-group keys keep the shown and hidden cases apart.
        val blockingWorkMessage = readPrepareMessage(blockingWorkMessageState)
        if (blockingWorkMessage == null) {
            composer.startReplaceGroup(-2107575942)
        } else {
            composer.startReplaceGroup(-2107575941)
            BlockingWorkOverlay(blockingWorkMessage, composer, 0)
        }
        composer.end(false)
        // Closes the outer Box node opened before the stripes.
        composer.end(true)
    } else {
        composer.skipToGroupEnd()
    }
    val restartScope = composer.endRestartGroup()
    if (restartScope != null) {
        // The restart block calls ReportScreen again with the same callback and changed value.
        restartScope.block = ArgumentRestartLambda(reportScreenArg, changed, 2)
    }
}

private const val ReportLogPreviewLineCount = 40

// Full-screen dimmed overlay with a progress indicator and a message; swallows clicks underneath.
private fun BlockingWorkOverlay(
    message: String,
    composer: Composer,
    changed: Int,
) {
    val composerImpl = composer as ComposerImpl
    // Own restart group, closed by endRestartGroup after both branches.
    composerImpl.startRestartGroup(-991733355)
    // Only message is tracked: 4 when composerImpl.changed(message) is true, 2 when it is not,
    // unless the caller already set bits 1 and 2.
    val dirty = if ((changed and 6) == 0) changed or (if (composerImpl.changed(message)) 4 else 2) else changed
    if (composerImpl.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
        // A full-size background with a fixed ARGB color from ColorConversionKt.color covers the
        // screen.
        val overlayModifier = ColorConversionKt.background(Sizes.FILL_MAX_SIZE, ColorConversionKt.color(1711276032), Shapes.RECTANGLE)
        // The no-op click handler is built only when the slot read returns ComposerCompanion.EMPTY and is then passed
        // to LayoutHelpers.clickable, so later passes reuse the same instance.
        var onClick = composerImpl.rememberedValue()
        if (onClick === ComposerCompanion.EMPTY) {
            onClick = { Unit }
            composerImpl.updateRememberedValue(onClick)
        }
        // The no-op click handler is always enabled, so taps land on the overlay and not on the
        // buttons under it.
        val clickableModifier = LayoutHelpers.clickable(overlayModifier, true, onClick as () -> Unit, 14)
        // Box policy centres the card inside the overlay.
        val boxPolicy = Box.measurePolicy(Alignment.Center, false)
        val hash = composerImpl.compoundKeyHash.hashCode()
        val locals = composerImpl.currentCompositionLocalMap()
        val materialized = ModifierMaterializer.materialize(composerImpl, clickableModifier)
        val factory = NodeOps.CONSTRUCTOR
        composerImpl.startReusableNode()
        if (composerImpl.inserting) {
            composerImpl.createNode(factory)
        } else {
            composerImpl.useNode()
        }
        val setPolicy = NodeOps.SET_MEASURE_POLICY
        Updater.set(composerImpl, setPolicy, boxPolicy)
        val setLocals = NodeOps.SET_LOCALS
        Updater.set(composerImpl, setLocals, locals)
        val setHash = NodeOps.SET_KEY_HASH
        Updater.setCompositeKeyHash(composerImpl, hash, setHash)
        val applyHash = NodeOps.APPLY_MODIFIER
        Updater.applyModifier(composerImpl, applyHash)
        val setModifier = NodeOps.SET_MODIFIER
        Updater.set(composerImpl, setModifier, materialized)
        // Card: partial width, background color, 14-unit rounded corners and 24 by 22 units of
        // padding.
        val cardModifier = LayoutModifiers.padding(ColorConversionKt.background(Sizes.fillMaxWidthFraction(), Colors.BACKGROUND, RoundedShapes.rounded(14.0f)), 24.0f, 22.0f)
        val alignment = Alignment.CenterHorizontally
        // The card column centres its children horizontally.
        val columnPolicy = Columns.measurePolicy(LayoutHelpers.TOP, alignment, composerImpl, 48)
        val cardHash = composerImpl.compoundKeyHash.hashCode()
        val cardLocals = composerImpl.currentCompositionLocalMap()
        val cardMaterialized = ModifierMaterializer.materialize(composerImpl, cardModifier)
        composerImpl.startReusableNode()
        if (composerImpl.inserting) {
            composerImpl.createNode(factory)
        } else {
            composerImpl.useNode()
        }
        Updater.set(composerImpl, setPolicy, columnPolicy)
        Updater.set(composerImpl, setLocals, cardLocals)
        ComposeHelpers.applyKeyHash(cardHash, composerImpl, setHash, composerImpl, applyHash)
        Updater.set(composerImpl, setModifier, cardMaterialized)
        // Red indicator with a 3 dp stroke, 16 units above the message.
        CircularProgressIndicator(color = QdtRed, strokeWidth = 3.dp)
        Spacer.emit(composerImpl, Sizes.height(Modifier, 16.0f))
        // Message at 15 sp bold; dirty and 0xe passes on whether message changed as the text's
        // first-argument bits.
        TextKt.text(
            message, null, TextBlack.argb, TextUnits.sp(15), FontWeight.Bold, AppFont, 0L, TextAlign(3), 0L, 0, false, 0, 0, null,
            composerImpl, (dirty and 0xe) or 0xd86180, 0, 260906,
        )
        // The first end closes the card column and the second closes the overlay Box, in reverse
        // order of opening.
        composerImpl.end(true)
        composerImpl.end(true)
    } else {
        composerImpl.skipToGroupEnd()
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        // The restart block passes changed with bit 0 set to rebuild the overlay with the same
        // message.
        scope.block = { nested, _ ->
            BlockingWorkOverlay(message, nested as Composer, RecomposeFlags.updateChangedFlags(changed or 1))
            Unit
        }
    }
}

/**
 * Renders M3C-style special values as titled groups. The change bits are 0x6 for values, 0x30 for
 * englishMode, 0x180 for advancedMode, 0xc00 for routeId and 0x6000 for responseKey.
 */
private fun M3cSpecialValuesSection(
    values: List<EcuSpecialValue>,
    englishMode: Boolean,
    advancedMode: Boolean,
    routeId: EcuFamilyId?,
    responseKey: String,
    composer: Composer,
    changed: Int,
) {
    var dirty = changed
    val composerImpl = composer as ComposerImpl
    composerImpl.startRestartGroup(2029671268)
    if ((changed and 6) == 0) {
        dirty = (if (composerImpl.changedInstance(values)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composerImpl.changedBoolean(englishMode)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.changedBoolean(advancedMode)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        // routeId is compared by its ordinal, with null mapped to -1, so a null route and a real
        // family never compare equal.
        dirty = dirty or (if (composerImpl.changed(routeId?.ordinal ?: -1)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composerImpl.changed(responseKey)) 16384 else 8192)
    }
    // 0x2493 keeps bit 0 and the low bit of each two-bit pair. 9362 is 2+16+128+1024+8192, the
    // value when all five arguments report unchanged; only then, and with bit 0 clear, is the body
    // skipped.
    if (composerImpl.shouldExecute(dirty and 1, (dirty and 0x2493) != 9362)) {
        SectionTitle(ecuSpecialReportTitle(routeId, responseKey, englishMode))
        // Grouping is cached and recomputed only when the values or the advanced flag change.
        val invalid = composerImpl.changed(values) or ((dirty and 0x380) == 256)
        var groups = composerImpl.rememberedValue()
        if (invalid || groups === ComposerCompanion.EMPTY) {
            // Only values marked for the report are kept.
            val reportValues = values.filter { it.report }
            // Advanced mode keeps every reported value; otherwise values whose group
            // M3cReportMapper calls a technical definition group are dropped.
            val safeValues = if (advancedMode) {
                reportValues
            } else {
                reportValues.filterNot { M3cReportMapper.INSTANCE.isTechnicalDefinitionGroup(it.group) }
            }
            // Blank group names are gathered under "M3C". Groups are sorted by specialGroupOrder;
            // sortedBy is stable, so groups with equal order keep their first-appearance order.
            groups = safeValues
                .groupBy { value -> value.group.ifBlank { "M3C" } }
                .toList()
                .sortedBy { (group, _) -> specialGroupOrder(group) }
            composerImpl.updateRememberedValue(groups)
        }
        @Suppress("UNCHECKED_CAST")
        val groupList = groups as List<Pair<String, List<EcuSpecialValue>>>
        groupList.forEach { (group, groupValues) ->
            val title = ReportValueFormatter.cleanLabel(displaySpecialGroupName(group)).uppercase()
            TextKt.text(
                title, LayoutModifiers.verticalPadding(Modifier, 12.0f, 4.0f, 5), QdtRed.argb, TextUnits.sp(13), FontWeight.Bold, AppFont, 0L, null, 0L, 0, false, 0, 0,
                null, composerImpl, 14180784, 0, 261928,
            )
            // Replace group around the rows of one group, closed by end(false) after the loop.
            composerImpl.startReplaceGroup(598971368)
            groupValues.forEach { value ->
                val label = if (englishMode) value.nameEn.ifBlank { value.nameDe.ifBlank { value.key } } else value.nameDe.ifBlank { value.nameEn.ifBlank { value.key } }
                val valueText = ReportValueFormatter.specialValueDetail(value, englishMode)
                // changed 0 passes no change bits, so DetailReportRow compares label and value
                // itself.
                DetailReportRow(label, valueText, composerImpl, 0)
            }
            composerImpl.end(false)
        }
    } else {
        composerImpl.skipToGroupEnd()
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        scope.block = { nested, _ ->
            M3cSpecialValuesSection(values, englishMode, advancedMode, routeId, responseKey, nested as Composer, RecomposeFlags.updateChangedFlags(changed or 1))
            Unit
        }
    }
}

/**
 * Resolves each raw DTC code and draws it as a DtcReportRow with responseKey as its left label.
 */
private fun DtcReportRows(
    responseKey: String,
    codes: List<String>,
    dtcCodesEnabled: Boolean,
    composer: Composer,
    changed: Int,
) {
    val composerImpl = composer as ComposerImpl
    composerImpl.startRestartGroup(-127278573)
    var dirty = if ((changed and 6) == 0) (if (composerImpl.changed(responseKey)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composerImpl.changedInstance(codes)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.changedBoolean(dtcCodesEnabled)) 256 else 128)
    }
    // 0x93 covers bit 0 and the low bits of the three pairs; 146 is 2+16+128, all three unchanged.
    if (composerImpl.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
        val context = composerImpl.consume(AndroidLocals.CONTEXT) as Context
        codes.forEach { rawCode ->
            val definition = DtcResolver.INSTANCE.resolve(context, rawCode)
            // When dtcCodesEnabled is true the English name is preferred with German as fallback;
            // otherwise German first, then English.
            val description = if (dtcCodesEnabled) definition.nameEn.ifBlank { definition.nameDe } else definition.nameDe.ifBlank { definition.nameEn }
            // responseKey is passed to DtcReportRow in the same first position, so its change bits
            // (dirty and 0xe) can be forwarded unchanged.
            DtcReportRow(responseKey, definition.code, description, composerImpl, dirty and 0xe)
        }
    } else {
        composerImpl.skipToGroupEnd()
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        scope.block = { nested, _ ->
            DtcReportRows(responseKey, codes, dtcCodesEnabled, nested as Composer, RecomposeFlags.updateChangedFlags(changed or 1))
            Unit
        }
    }
}

/**
 * One DTC line: a 120-unit column with the response key over the code, then the description
 * filling the rest, then a divider.
 */
private fun DtcReportRow(
    responseKey: String,
    code: String,
    description: String,
    composer: Composer,
    changed: Int,
) {
    val composerImpl = composer as ComposerImpl
    composerImpl.startRestartGroup(-769420806)
    var dirty = if ((changed and 6) == 0) (if (composerImpl.changed(responseKey)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composerImpl.changed(code)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.changed(description)) 256 else 128)
    }
    if (composerImpl.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
        // The row is at least 74 high with 8 units of vertical padding, so short descriptions keep
        // a uniform height.
        val rowModifier = LayoutModifiers.padding(Sizes.heightIn(Sizes.FILL_MAX_WIDTH, 74.0f), 0.0f, 8.0f, 1)
        val verticalAlignment = Alignment.CenterVertically
        val rowPolicy = Rows.measurePolicy(LayoutHelpers.START, verticalAlignment, composerImpl, 48)
        val hash = composerImpl.compoundKeyHash.hashCode()
        val locals = composerImpl.currentCompositionLocalMap()
        val materialized = ModifierMaterializer.materialize(composerImpl, rowModifier)
        val factory = NodeOps.CONSTRUCTOR
        composerImpl.startReusableNode()
        if (composerImpl.inserting) {
            composerImpl.createNode(factory)
        } else {
            composerImpl.useNode()
        }
        val setPolicy = NodeOps.SET_MEASURE_POLICY
        Updater.set(composerImpl, setPolicy, rowPolicy)
        val setLocals = NodeOps.SET_LOCALS
        Updater.set(composerImpl, setLocals, locals)
        val setHash = NodeOps.SET_KEY_HASH
        Updater.setCompositeKeyHash(composerImpl, hash, setHash)
        val applyHash = NodeOps.APPLY_MODIFIER
        Updater.applyModifier(composerImpl, applyHash)
        val setModifier = NodeOps.SET_MODIFIER
        Updater.set(composerImpl, setModifier, materialized)
        val base = Modifier
        // Fixed 120-unit width for the key and code column, so descriptions line up across rows.
        val labelColumnModifier = Sizes.width(base, 120.0f)
        val columnPolicy = Columns.measurePolicy(LayoutHelpers.TOP, Alignment.Start, composerImpl, 0)
        val columnHash = composerImpl.compoundKeyHash.hashCode()
        val columnLocals = composerImpl.currentCompositionLocalMap()
        val columnMaterialized = ModifierMaterializer.materialize(composerImpl, labelColumnModifier)
        composerImpl.startReusableNode()
        if (composerImpl.inserting) {
            composerImpl.createNode(factory)
        } else {
            composerImpl.useNode()
        }
        Updater.set(composerImpl, setPolicy, columnPolicy)
        Updater.set(composerImpl, setLocals, columnLocals)
        ComposeHelpers.applyKeyHash(columnHash, composerImpl, setHash, composerImpl, applyHash)
        Updater.set(composerImpl, setModifier, columnMaterialized)
        // Key text at 11 sp grey; dirty and 0xe forwards responseKey's change bits.
        TextKt.text(
            responseKey, null, TextGrey.argb, TextUnits.sp(11), null, AppFont, 0L, null, 0L, 0, false, 0, 0, null,
            composerImpl, (dirty and 0xe) or 0xc06180, 0, 261994,
        )
        Spacer.emit(composerImpl, Sizes.height(base, 3.0f))
        // The code is at 20 sp in red. Shifting dirty right by 3 moves code's bits from 0x30 to
        // 0x6, so a changed code (32) arrives as 4.
        TextKt.text(
            code, null, QdtRed.argb, TextUnits.sp(20), FontWeight.Black, AppFont, 0L, null, 0L, 0, false, 0, 0, null,
            composerImpl, ((dirty shr 3) and 0xe) or 0xd86180, 0, 261930,
        )
        // Closes the key and code column before the description is added to the row.
        composerImpl.end(true)
        // The description takes the remaining width. Shifting right by 6 moves description's bits
        // from 0x180 to 0x6; for example, 256 becomes 4.
        TextKt.text(
            description, LayoutWeight(1.0f, true), TextBlack.argb, TextUnits.sp(13), null, AppFont, 0L, TextAlign(6), 0L, 0, false, 0, 0, null,
            composerImpl, ((dirty shr 6) and 0xe) or 0xc06180, 0, 260968,
        )
        // Closes the row; the divider follows outside it.
        composerImpl.end(true)
        DividerLine(composerImpl, 0)
    } else {
        composerImpl.skipToGroupEnd()
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        scope.block = { nested, _ ->
            DtcReportRow(responseKey, code, description, nested as Composer, RecomposeFlags.updateChangedFlags(changed or 1))
            Unit
        }
    }
}

/**
 * Label over value in a column, both cleaned through ReportValueFormatter, followed by a divider.
 */
private fun DetailReportRow(
    label: String,
    value: String,
    composer: Composer,
    changed: Int,
) {
    val composerImpl = composer as ComposerImpl
    composerImpl.startRestartGroup(-506607193)
    var dirty = if ((changed and 6) == 0) (if (composerImpl.changed(label)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composerImpl.changed(value)) 32 else 16)
    }
    // 0x13 covers bit 0 and the low bits of both pairs; 18 is 2+16, both arguments unchanged.
    if (composerImpl.shouldExecute(dirty and 1, (dirty and 0x13) != 18)) {
        // Nothing is shown when both label and value are blank.
        if (StringContainsUtils.isBlank(label) && StringContainsUtils.isBlank(value)) {
            // The restart group opened above must still be ended and its restart block installed
            // before the early return; otherwise the group would stay open.
            val scope = composerImpl.endRestartGroup()
            if (scope != null) {
                scope.block = { nested, _ ->
                    DetailReportRow(label, value, nested as Composer, RecomposeFlags.updateChangedFlags(changed or 1))
                    Unit
                }
            }
            return
        }
        // Full-width column with 8 units of vertical padding.
        val rowModifier = LayoutModifiers.padding(Sizes.FILL_MAX_WIDTH, 0.0f, 8.0f, 1)
        val columnPolicy = Columns.measurePolicy(LayoutHelpers.TOP, Alignment.Start, composerImpl, 0)
        val hash = composerImpl.compoundKeyHash.hashCode()
        val locals = composerImpl.currentCompositionLocalMap()
        val materialized = ModifierMaterializer.materialize(composerImpl, rowModifier)
        val factory = NodeOps.CONSTRUCTOR
        composerImpl.startReusableNode()
        if (composerImpl.inserting) {
            composerImpl.createNode(factory)
        } else {
            composerImpl.useNode()
        }
        Updater.set(composerImpl, NodeOps.SET_MEASURE_POLICY, columnPolicy)
        Updater.set(composerImpl, NodeOps.SET_LOCALS, locals)
        Updater.setCompositeKeyHash(composerImpl, hash, NodeOps.SET_KEY_HASH)
        Updater.applyModifier(composerImpl, NodeOps.APPLY_MODIFIER)
        Updater.set(composerImpl, NodeOps.SET_MODIFIER, materialized)
        val formatter = ReportValueFormatter
        // Label at 11 sp bold grey after cleanLabel.
        TextKt.text(
            formatter.cleanLabel(label), null, TextGrey.argb, TextUnits.sp(11), FontWeight.Bold, AppFont, 0L, null, 0L, 0, false, 0, 0, null,
            composerImpl, 14180736, 0, 261930,
        )
        Spacer.emit(composerImpl, Sizes.height(Modifier, 4.0f))
        // Value at 12 sp in TextBlack after cleanDisplayText, 4 units below the label.
        TextKt.text(
            formatter.cleanDisplayText(value), null, TextBlack.argb, TextUnits.sp(12), null, AppFont, 0L, null, 0L, 0, false, 0, 0,
            null, composerImpl, 12607872, 0, 261994,
        )
        // Closes the column; the divider follows below it.
        composerImpl.end(true)
        DividerLine(composerImpl, 0)
    } else {
        composerImpl.skipToGroupEnd()
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        scope.block = { nested, _ ->
            DetailReportRow(label, value, nested as Composer, RecomposeFlags.updateChangedFlags(changed or 1))
            Unit
        }
    }
}

/**
 * Full-width 1-unit LineGrey line used as a row separator throughout the report.
 */
private fun DividerLine(composer: Composer, changed: Int) {
    val composerImpl = composer as ComposerImpl
    composerImpl.startRestartGroup(237750537)
    // With no parameters, the body runs whenever changed is not 0; a call with changed 0 may skip.
    if (composerImpl.shouldExecute(changed and 1, changed != 0)) {
        Box.emit(ColorConversionKt.background(Sizes.height(Sizes.FILL_MAX_WIDTH, 1.0f), LineGrey.argb, Shapes.RECTANGLE), composerImpl, 6)
    } else {
        composerImpl.skipToGroupEnd()
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        scope.block = { nested, _ ->
            DividerLine(nested as Composer, RecomposeFlags.updateChangedFlags(changed or 1))
            Unit
        }
    }
}

/**
 * One technical log line at 10 sp grey, cleaned, with 5 units of space below it.
 */
private fun LogLine(
    text: String,
    composer: Composer,
    changed: Int,
) {
    val composerImpl = composer as ComposerImpl
    composerImpl.startRestartGroup(690890723)
    val dirty = if ((changed and 6) == 0) (if (composerImpl.changed(text)) 4 else 2) or changed else changed
    if (composerImpl.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
        TextKt.text(
            ReportValueFormatter.cleanDisplayText(text), null, TextGrey.argb, TextUnits.sp(10), null, AppFont, 0L, null,
            0L, 0, false, 0, 0, null, composerImpl, 12607872, 0, 261994,
        )
        Spacer.emit(composerImpl, Sizes.height(Modifier, 5.0f))
    } else {
        composerImpl.skipToGroupEnd()
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        scope.block = { nested, _ ->
            LogLine(text, nested as Composer, RecomposeFlags.updateChangedFlags(changed or 1))
            Unit
        }
    }
}


/**
 * Shows manufacturer lookup data. Every value goes through ReportRow, which hides blank values, so
 * missing fields simply do not appear.
 */
@Composable
private fun ManufacturerVehicleSection(data: ManufacturerVehicleData,
                               isEnglish: Boolean) {
    // The provider is trimmed and upper-cased with Locale.US; a blank provider becomes "OEM",
    // giving "OEM VIN LOOKUP / MANUFACTURER DATA" in English.
    val provider = data.provider.trim().uppercase(Locale.US)
    val title = (if (provider.isBlank()) "OEM" else provider) +
        (if (isEnglish) " VIN LOOKUP / MANUFACTURER DATA" else " VIN-ABFRAGE / HERSTELLERDATEN")

    SectionTitle(title)
    ReportRow(if (isEnglish) "SOURCE" else "QUELLE", data.provider)
    // The status enum's name is shown as it is.
    ReportRow(if (isEnglish) "LOOKUP STATUS" else "ABFRAGESTATUS", data.status.name)
    ReportRow("VIN", data.vin)
    ReportRow(if (isEnglish) "VEHICLE" else "FAHRZEUG", VehicleDisplayNameResolver.INSTANCE.manufacturerVehicleName(data))
    // A null model year becomes an empty string, so the row is hidden.
    ReportRow(if (isEnglish) "MODEL YEAR" else "MODELLJAHR", data.modelYear?.toString().orEmpty())
    ReportRow(
        label = if (isEnglish) "OPEN RECALL / SAFETY WARNING" else "OFFENER RÜCKRUF / SICHERHEITSWARNUNG",
        value = when (data.recallActive) {
            true -> if (isEnglish) "YES" else "JA"
            false -> if (isEnglish) "NO" else "NEIN"
            null -> if (isEnglish) "NOT PROVIDED" else "NICHT GELIEFERT"
        }
    )
    // Manufacturer messages are joined by line breaks; more than one message makes the value
    // multi-line, so ReportRow stacks it under the label.
    ReportRow(if (isEnglish) "MANUFACTURER MESSAGE" else "HERSTELLERMELDUNG", data.messages.joinToString("\n"))
    // A completion time of 0 or less formats to an empty string and hides this row.
    ReportRow(if (isEnglish) "LOOKUP TIME" else "ABFRAGEZEIT", formatManufacturerLookupTime(data.completedAtEpochMs))
    ReportRow(if (isEnglish) "LOOKUP ATTEMPTS" else "ABFRAGEVERSUCHE", data.attempts.toString())
    // The HTTP row is added only when a status code exists.
    val httpStatus = data.httpStatus
    if (httpStatus != null) {
        ReportRow("HTTP", httpStatus.toString())
    }
    ReportRow(if (isEnglish) "LOOKUP ERROR" else "ABFRAGEFEHLER", data.errorMessage)

    // The service history block is added only when at least one service is listed.
    if (data.services.isNotEmpty()) {
        Spacer(Modifier.height(14.dp))
        Text(
            text = if (isEnglish) "SERVICE HISTORY" else "SERVICEHISTORIE",
            color = TextGrey,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = AppFont
        )
        // Services are numbered from 1 in list order; each one adds four rows for date, action,
        // meter and dealer.
        data.services.forEachIndexed { index, service ->
            val number = index + 1
            ReportRow(
                "SERVICE $number ${if (isEnglish) "– DATE" else "– DATUM"}",
                service.date
            )
            ReportRow(
                "SERVICE $number ${if (isEnglish) "– ACTION" else "– ART"}",
                service.action
            )

            // The mileage is formatted by ReportValueFormatter for the chosen language before it
            // is shown.
            val displayMileage = ReportValueFormatter.manufacturerServiceMeter(
                service.mileage,
                isEnglish
            )
            ReportRow(
                label = "SERVICE $number ${if (isEnglish) "– METER (H/KM)" else "– STAND (STD./KM)"}",
                value = displayMileage
            )
            ReportRow(
                "SERVICE $number ${if (isEnglish) "– DEALER / WORKSHOP" else "– HÄNDLER / WERKSTATT"}",
                service.dealer
            )
        }
    }
}

@Composable
private fun Mode09RawResponsesSection(
    messages: List<String>
) {
    // Lists raw Mode 09 responses, numbered from 1.
    SectionTitle("RAW DATA (M-09)")
    if (messages.isEmpty()) {
        // With no stored responses, a single status row is shown and the function returns.
        ReportRow("STATUS", "No raw Mode 09 responses stored")
        return
    }
    messages.forEachIndexed { index, message ->
        DetailReportRow("M-09 raw ${index + 1}", message, ComposerImpl.requireCurrent(), 0)
    }
}

@Composable
private fun MonitorStatusSection(
    status: ObdMonitorStatus
) {
    // Monitor status; values get their own colors through StatusReportRow.
    SectionTitle(stringResource(R.string.obd_status))
    // When status is not available, only the not-available row is shown.
    if (!status.available) {
        ReportRow(stringResource(R.string.obd_monitor_status), stringResource(R.string.not_available))
        return
    }
    val milLabel = stringResource(R.string.obd_mil_status)
    // MIL on is shown in red, off in ConnectedGreen.
    val mil = if (status.milOn) stringResource(R.string.obd_mil_on) else stringResource(R.string.obd_mil_off)
    StatusReportRow(
        milLabel,
        mil,
        if (status.milOn) QdtRed else ConnectedGreen
    )
    StatusReportRow(
        stringResource(R.string.obd_stored_dtc_count),
        status.dtcCount.toString(),
        TextBlack
    )
    // Unsupported monitors are left out; supported ones show ready in green or not ready in red,
    // with upper-case names.
    status.monitors.filter { it.supported }.forEach { monitor ->
        val readiness = if (monitor.complete) stringResource(R.string.obd_ready) else stringResource(R.string.obd_not_ready)
        StatusReportRow(
            monitor.name.uppercase(),
            readiness,
            if (monitor.complete) ConnectedGreen else QdtRed
        )
    }
}

@Composable
private fun PreparedSpecialValuesSection(
    groups: List<ReportSpecialGroupPresentation>,
    isEnglish: Boolean,
    profileId: EcuFamilyId?,
    familyName: String
) {
    // Titles the prepared groups with the family and name rule of ecuSpecialReportTitle.
    SectionTitle(ecuSpecialReportTitle(profileId, familyName, isEnglish))
    // Each prepared group already has its cleaned upper-case title from
    // buildReportScreenPresentation, so it is used as it is.
    groups.forEach { group ->
        Text(
            text = group.title,
            color = QdtRed,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = AppFont,
            modifier = LayoutModifiers.verticalPadding(Modifier, 12.0f, 4.0f, 5)
        )
        // Values are already resolved to display strings; DetailReportRow cleans and shows them.
        group.values.forEach { value ->
            DetailReportRow(value.title, value.value, ComposerImpl.requireCurrent(), 0)
        }
    }
}

/**
 * Standard label/value row; both parts are cleaned through ReportValueFormatter, and a divider
 * follows in both layouts.
 */
@Composable
private fun ReportRow(label: String,
                                   value: String
) {
    // Rows without a value are not shown.
    if (value.isBlank()) return

    val cleanLabel = ReportValueFormatter.cleanLabel(label)
    val cleanDisplayValue = ReportValueFormatter.cleanDisplayText(value)

    // Short single-line pairs share one line; longer ones put the value below the label.
    val compactRow = !cleanDisplayValue.contains("\n") && cleanDisplayValue.length <= 28 && cleanLabel.length <= 24

    // For example, label "VIN" with a 17-character VIN is compact, while a 29-character value or
    // any value with a line break takes the stacked layout.
    if (compactRow) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Compact layout: the label takes 44 % of the width and the end-aligned value 56 %.
            Text(
                text = cleanLabel,
                color = TextGrey,
                fontSize = 11.sp,
                fontFamily = AppFont,
                modifier = LayoutModifiers.verticalPadding(RowScopeWeight.weight(0.44f), 0.0f, 0.0f, 11)
            )

            Text(
                text = cleanDisplayValue,
                color = TextBlack,
                fontSize = 13.sp,
                fontFamily = AppFont,
                textAlign = TextAlign.End,
                modifier = RowScopeWeight.weight(0.56f)
            )
        }
    } else {
        // Stacked layout: bold label, a 4-unit gap, then the value across the full width.
        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp)
        ) {
            Text(
                text = cleanLabel,
                color = TextGrey,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = AppFont
            )

            Spacer(Modifier.height(4.dp))

            Text(
                text = cleanDisplayValue,
                color = TextBlack,
                fontSize = 13.sp,
                fontFamily = AppFont,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }

    // The divider is drawn after either layout, but not for hidden blank rows.
    DividerLine(ComposerImpl.requireCurrent(), 0)
}

/**
 * Starts saving the PDF report. The guard returns early in several cases: no result, a diagnosis
 * running, or a message already set. The last case stops a second tap from starting a second save.
 */
internal fun reportSaveAction(
    latestDiagnosticResult: GenericObdDiagnosticResult?,
    isGerman: Boolean,
    context: Context,
    scope: CoroutineScope,
    reportSavedResult: MutableState<String?>
): Unit {
    if (
        latestDiagnosticResult == null ||
        ObdRuntimeSession.INSTANCE.diagnosisRunning ||
        isGerman ||
        readPrepareMessage(reportSavedResult) != null
    ) {
        return Unit
    }
    // The running message is written before the job starts, so the screen shows the overlay and
    // disables export right away.
    writePrepareMessage(reportSavedResult, context.getString(R.string.report_save_running))
    // ReportPdfSaveAction runs in the given scope and receives the same message state.
    TaskLauncher.launch(scope, null, { ReportPdfSaveAction().run(context, reportSavedResult) }, 3)
    return Unit
}

internal fun runAction(action: () -> Unit): Unit {
    // Invokes the action once and returns Unit.
    action.invoke()
    return Unit
}

/**
 * Fills the report list. It chooses one of three branches: a preparing placeholder, the full set
 * of sections, or an empty placeholder. Each item gets a fixed string key, and the key tells the
 * lazy list which item is which across updates.
 */
internal fun buildReportContent(
    savedReport: GenericObdDiagnosticResult?,
    diagnosticResult: GenericObdDiagnosticResult?,
    latestDiagnosticResult: GenericObdDiagnosticResult?,
    isLoadingLatestDiagnosticResult: Boolean,
    manufacturerData: ManufacturerVehicleData?,
    dtcHistoryItems: List<*>,
    dtcHistoryFacts: List<*>,
    dtcHistoryErrors: List<*>,
    settings: SettingsData,
    preparedState: State<ReportScreenPresentation?>,
    savedReportText: String,
    manualCodes: List<*>,
    isGerman: Boolean,
    identityFacts: Map<String, String>,
    decodedVinInfo: DecodedVinInfo?,
    expectedEcuPrediction: VehicleEcuPrediction,
    liveIdentityError: String,
    liveIdentityAssessment: VehicleIdentityAssessment,
    configuredVinForReport: String,
    configuredDashboardMetrics: ObdVehicleInfo?,
    configuredDashboardVisibleMetrics: List<*>,
    configuredDashboardSavedUnits: List<*>,
    expertDashboardVisibleMetrics: List<*>,
    expertDashboardSavedUnits: List<*>,
    expertDashboardExpertImportedLabeledValues: List<*>,
    expertDashboardExpertImportedMissingRequiredDids: List<*>,
    expertDashboardExpertOverlaySummary: ObdFreezeFrameData?,
    expertDashboardExpertButtonsVisibleFields: MutableState<Boolean>,
    expertDashboardExpertButtons: List<*>,
    cachedExpertButtonsDrafts: MutableState<Boolean>,
    expertDashboardSavedExpertSnapshots: LazyListScope,
): Unit {
    // The placeholder is shown while no presentation is published yet but one of the first two
    // results exists.
    if (readPresentation(preparedState) == null && (savedReport != null || diagnosticResult != null)) {
        ListScope.addItem(expertDashboardSavedExpertSnapshots, "report-preparing", `ComposableSingletons$ReportScreenKt`.INSTANCE.`getLambda$1187782112$app`(), 2)
    } else if (latestDiagnosticResult != null && !ObdRuntimeSession.INSTANCE.diagnosisRunning) {
        // The vehicle identity item passes the captured values in order to vehicleEcuSection with
        // the item scope, composer and changed bits.
        val vehicleIdentity = { itemScope: Any?, itemComposer: Any?, itemChanged: Any? ->
            vehicleEcuSection(savedReportText, manualCodes, isGerman, identityFacts, decodedVinInfo, latestDiagnosticResult, expectedEcuPrediction, liveIdentityError, liveIdentityAssessment, configuredVinForReport, itemScope as LazyItemScope, itemComposer as Composer, itemChanged as Int)
        }
        ListScope.addItem(expertDashboardSavedExpertSnapshots, "vehicle-identity", TrackedLambda(2029496809, vehicleIdentity, true), 2)
        // The ECU software summary is built from configuredDashboardMetrics, isGerman and
        // identityFacts.
        val softwareSummary = SectionContent(configuredDashboardMetrics, isGerman, identityFacts)
        ListScope.addItem(expertDashboardSavedExpertSnapshots, "ecu-software-summary", TrackedLambda(2067886944, softwareSummary, true), 2)
        val identificationCapabilities = VehicleInfoContent(configuredDashboardMetrics, 0)
        ListScope.addItem(expertDashboardSavedExpertSnapshots, "obd-identification-capabilities", TrackedLambda(1002919713, identificationCapabilities, true), 2)
        // The manufacturer progress item appears only while loading and before any manufacturer
        // data exists; once data arrives, the manufacturer-vehicle item replaces it.
        if (isLoadingLatestDiagnosticResult && manufacturerData == null) {
            val manufacturerProgress = ProgressContent(0, isGerman)
            ListScope.addItem(expertDashboardSavedExpertSnapshots, "manufacturer-vehicle-progress", TrackedLambda(1517036676, manufacturerProgress, true), 2)
        }
        if (manufacturerData != null) {
            val manufacturerVehicle = DataSectionContent(1, manufacturerData, isGerman)
            ListScope.addItem(expertDashboardSavedExpertSnapshots, "manufacturer-vehicle", TrackedLambda(625992425, manufacturerVehicle, true), 2)
        }
        // The "dtc" item hands five lists to dtcItem, which casts them to stored, pending,
        // permanent, profile summaries and prepared rows.
        val dtc = { itemScope: Any?, itemComposer: Any?, itemChanged: Any? ->
            dtcItem(configuredDashboardVisibleMetrics, configuredDashboardSavedUnits, expertDashboardVisibleMetrics, expertDashboardSavedUnits, expertDashboardExpertImportedLabeledValues, itemScope as LazyItemScope, itemComposer as Composer, itemChanged as Int)
        }
        ListScope.addItem(expertDashboardSavedExpertSnapshots, "dtc", TrackedLambda(-62047518, dtc, true), 2)
        // The DTC history item is added only when either of the first two history lists has
        // entries.
        if (!dtcHistoryItems.isEmpty() || !dtcHistoryFacts.isEmpty()) {
            val dtcHistory = { itemScope: Any?, itemComposer: Any?, itemChanged: Any? ->
                dtcHistoryItem(isGerman, dtcHistoryItems, dtcHistoryFacts, expertDashboardExpertImportedLabeledValues, itemScope as LazyItemScope, itemComposer as Composer, itemChanged as Int)
            }
            ListScope.addItem(expertDashboardSavedExpertSnapshots, "dtc-history", TrackedLambda(-780029125, dtcHistory, true), 2)
        }
        val reasons: List<String> = latestDiagnosticResult.ecuProfileMatch.reasons
        // The profile reasons item is added only when the ECU profile match lists reasons.
        if (!reasons.isEmpty()) {
            val profileReasons = DataSectionContent(isGerman, reasons)
            ListScope.addItem(expertDashboardSavedExpertSnapshots, "profile-reasons", TrackedLambda(-1844996356, profileReasons, true), 2)
        }
        // The special-values item depends on dtcHistoryErrors being non-empty.
        if (!dtcHistoryErrors.isEmpty()) {
            val specialValues = SectionContent(expertDashboardExpertImportedMissingRequiredDids, isGerman, latestDiagnosticResult)
            ListScope.addItem(expertDashboardSavedExpertSnapshots, "ecu-special-values", TrackedLambda(1385003709, specialValues, true), 2)
        }
        // The same metrics value feeds both VehicleInfoContent items; the second argument, 0 or 1,
        // tells them apart.
        val mode09Raw = VehicleInfoContent(configuredDashboardMetrics, 1)
        ListScope.addItem(expertDashboardSavedExpertSnapshots, "mode09-raw", TrackedLambda(-1127014749, mode09Raw, true), 2)
        val monitorStatus = ResultContent(2, latestDiagnosticResult)
        ListScope.addItem(expertDashboardSavedExpertSnapshots, "monitor-status", TrackedLambda(2102985316, monitorStatus, true), 2)
        val freezeFrame = DataSectionContent(0, expertDashboardExpertOverlaySummary, isGerman)
        ListScope.addItem(expertDashboardSavedExpertSnapshots, "freeze-frame", TrackedLambda(1038018085, freezeFrame, true), 2)
        // The raw log item appears only when the settings ask for the raw log in the report.
        if (settings.includeRawLogInReport) {
            val rawLog = SectionContent(latestDiagnosticResult, expertDashboardExpertButtonsVisibleFields, isGerman, 0)
            ListScope.addItem(expertDashboardSavedExpertSnapshots, "raw-log", TrackedLambda(320036478, rawLog, true), 2)
        }
        // The session log item is always added in this branch and ends the list.
        val sessionLog = SectionContent(expertDashboardExpertButtons, cachedExpertButtonsDrafts, isGerman, 1)
        ListScope.addItem(expertDashboardSavedExpertSnapshots, "session-log", TrackedLambda(-26949146, sessionLog, true), 2)
    } else {
        // The empty placeholder is shown when no result is available, or while a diagnosis is
        // running.
        ListScope.addItem(expertDashboardSavedExpertSnapshots, "report-empty", `ComposableSingletons$ReportScreenKt`.INSTANCE.`getLambda$591537737$app`(), 2)
    }
    return Unit
}

/**
 * Vehicle and ECU identity block: VIN, operating hours, VIN decode facts, profile match, ECU
 * prediction and identity status in a full-width column.
 */
private fun vehicleEcuSection(
    vin: String,
    operatingHourFacts: List<*>,
    isGerman: Boolean,
    identityFacts: Map<String, String>,
    decodedVinInfo: DecodedVinInfo?,
    diagnosticResult: GenericObdDiagnosticResult,
    expectedEcuPrediction: VehicleEcuPrediction,
    liveIdentityError: String,
    liveIdentityAssessment: VehicleIdentityAssessment,
    configuredVinForReport: String,
    modifier: LazyItemScope,
    composer: Composer,
    changed: Int
): Unit {
    // The body runs when bit 0 is set or bit 4 is clear; changed = 16 alone lets it skip.
    val shouldCompose = (changed and 0x11) != 16
    val skipMask = changed and 1
    val composerImpl = composer as ComposerImpl
    if (composerImpl.shouldExecute(skipMask, shouldCompose)) {
        // Emits a full-width column node holding the rows below.
        val fillWidth: FillModifier = Sizes.FILL_MAX_WIDTH
        val measurePolicy: ColumnMeasurePolicy = Columns.measurePolicy(LayoutHelpers.TOP, Alignment.Start, composerImpl, 0)
        val keyHash = composerImpl.compoundKeyHash.hashCode()
        val locals: LocalValueMap = composerImpl.currentCompositionLocalMap()
        val materialized: Modifier = ModifierMaterializer.materialize(composerImpl, fillWidth)
        val factory: NodeFactory = NodeOps.CONSTRUCTOR
        composerImpl.startReusableNode()
        if (composerImpl.inserting) {
            composerImpl.createNode(factory)
        } else {
            composerImpl.useNode()
        }
        Updater.set(composerImpl, NodeOps.SET_MEASURE_POLICY, measurePolicy)
        Updater.set(composerImpl, NodeOps.SET_LOCALS, locals)
        Updater.setCompositeKeyHash(composerImpl, keyHash, NodeOps.SET_KEY_HASH)
        Updater.applyModifier(composerImpl, NodeOps.APPLY_MODIFIER)
        Updater.set(composerImpl, NodeOps.SET_MODIFIER, materialized)
        Spacer.emit(composerImpl, Sizes.height(Modifier, 28.0f))
        SectionTitle(Updater.stringResource(R.string.section_vehicle_ecu, composerImpl))
        // The VIN row is hidden when vin is blank.
        ReportRow(Updater.stringResource(R.string.label_vin, composerImpl), vin)
        // Exactly three operating-hour entries, each read as a Pair of name and value, give three
        // labelled rows; any other size falls back to one row from
        // identityFacts["operating_hours"].
        if (operatingHourFacts.size == 3) {
            composerImpl.startReplaceGroup(-698388382)
            for (fact in operatingHourFacts as List<Pair<*, *>>) {
                val name = fact.first as String
                val value = fact.second as String
                ReportRow(if (isGerman) TextOps.concat("ENGINE OPERATING HOURS – ", name) else TextOps.concat("BETRIEBSSTUNDEN – ", name), value)
            }
            composerImpl.end(false)
        } else {
            composerImpl.startReplaceGroup(-697787788)
            val operatingHours = if (isGerman) "ENGINE OPERATING HOURS" else "BETRIEBSSTUNDEN"
            val configuredOperatingHours = identityFacts["operating_hours"]
            ReportRow(operatingHours, configuredOperatingHours ?: "")
            composerImpl.end(false)
        }
        // A missing VIN decode gives blank WMI and brand rows, which ReportRow hides.
        ReportRow(Updater.stringResource(R.string.label_wmi, composerImpl), decodedVinInfo?.wmi ?: "")
        ReportRow(Updater.stringResource(R.string.label_brand_group_manufacturer, composerImpl), buildBrandManufacturerText(decodedVinInfo))
        // Each branch opens exactly one replace group (the motorcycle branch also nests its own),
        // and the single end(false) after the if/else closes it; the branches must stay balanced.
        if (decodedVinInfo != null) {
            composerImpl.startReplaceGroup(-697084150)
            val motorcycleDetected = Updater.stringResource(R.string.label_motorcycle_detected, composerImpl)
            val motorcycleValue: String
            if (decodedVinInfo.possibleMotorcycle) {
                composerImpl.startReplaceGroup(-696878217)
                motorcycleValue = Updater.stringResource(R.string.yes, composerImpl)
                composerImpl.end(false)
            } else {
                composerImpl.startReplaceGroup(-696765160)
                motorcycleValue = Updater.stringResource(R.string.no, composerImpl)
                composerImpl.end(false)
            }
            ReportRow(motorcycleDetected, motorcycleValue)
        } else {
            composerImpl.startReplaceGroup(-719717405)
        }
        composerImpl.end(false)
        ReportRow(if (isGerman) "ECU FAMILY" else "ECU FAMILIE", diagnosticResult.ecuProfileMatch.profileDisplayName)
        ReportRow(if (isGerman) "ECU VARIANT" else "ECU VARIANTE", diagnosticResult.ecuProfileMatch.variantDisplayName)
        // The profile match confidence gets a "%" suffix, for example 85 becomes "85%".
        ReportRow(if (isGerman) "PROFILE MATCH" else "PROFIL MATCH", TextOps.appendSuffix(diagnosticResult.ecuProfileMatch.confidence, "%"))
        // Prediction rows appear only when a prediction is available; otherwise an empty replace
        // group keeps the group structure the same.
        if (expectedEcuPrediction.available) {
            composerImpl.startReplaceGroup(-695740734)
            // Expected catalog ECU types are shown one per line, so this row always uses the
            // stacked layout once there is more than one.
            ReportRow(if (isGerman) "EXPECTED ECU" else "ERWARTETE ECU", CollectionUtils.joinToString(expectedEcuPrediction.expectedCatalogEcuTypes, "\n", null, null, null, 62))
            val expectedFamily: String = if (isGerman) "EXPECTED PROFILE FAMILY" else "ERWARTETE PROFILFAMILIE"
            val expectedFamilyIds: List<EcuFamilyId> = expectedEcuPrediction.expectedFamilyIds
            // The label lambda for family ids is stored once and reused on later passes.
            var familyLabel = composerImpl.rememberedValue()
            if (familyLabel === ComposerCompanion.EMPTY) {
                familyLabel = IndexedLambda(24)
                composerImpl.updateRememberedValue(familyLabel)
            }
            var expectedFamilies = CollectionUtils.joinToString(expectedFamilyIds, "\n", null, null, familyLabel as (Any?) -> CharSequence, 30)
            // When no family id yields a label, a "no implemented profile" text replaces the blank
            // value, so the row is not hidden.
            if (StringContainsUtils.isBlank(expectedFamilies)) {
                expectedFamilies = if (isGerman) "No implemented profile" else "Kein implementiertes Profil"
            }
            ReportRow(expectedFamily, expectedFamilies)
            // The value is the source name and the prediction confidence, for example "<SOURCE> ·
            // 70%".
            ReportRow(if (isGerman) "PREDICTION SOURCE" else "PROGNOSEQUELLE", expectedEcuPrediction.source.name + " · " + expectedEcuPrediction.confidence + "%")
            // Three outcomes: a matched profile that the prediction expects, a matched profile
            // outside the prediction, or no match, which is reported with the functions blocked.
            ReportRow(if (isGerman) "PROFILE VERIFICATION" else "PROFILVERIFIZIERUNG", if (diagnosticResult.ecuProfileMatch.matched && expectedEcuPrediction.expects(diagnosticResult.ecuProfileMatch.familyId)) (if (isGerman) "LIVE CONFIRMED" else "LIVE BESTÄTIGT") else if (diagnosticResult.ecuProfileMatch.matched) (if (isGerman) "LIVE CONFIRMED WITH CATALOG DEVIATION" else "LIVE BESTÄTIGT MIT KATALOGABWEICHUNG") else (if (isGerman) "NOT LIVE CONFIRMED - FUNCTIONS DISABLED" else "NICHT LIVE BESTÄTIGT – FUNKTIONEN GESPERRT"))
        } else {
            composerImpl.startReplaceGroup(-719717405)
        }
        composerImpl.end(false)
        // liveIdentityError is shown under the ECU name label; a blank value hides the row.
        ReportRow(Updater.stringResource(R.string.label_ecu_name, composerImpl), liveIdentityError)
        // Identity status and note rows appear only when the assessment is not CONSISTENT.
        if (liveIdentityAssessment.status !== VehicleIdentityStatus.CONSISTENT) {
            composerImpl.startReplaceGroup(-693409255)
            ReportRow(if (isGerman) "VEHICLE IDENTITY" else "FAHRZEUGIDENTITÄT", liveIdentityAssessment.status.name)
            ReportRow(if (isGerman) "IDENTITY NOTE" else "IDENTITÄTSHINWEIS", configuredVinForReport)
        } else {
            composerImpl.startReplaceGroup(-719717405)
        }
        composerImpl.end(false)
        // Closes the column node opened at the start of the body.
        composerImpl.end(true)
    } else {
        composerImpl.skipToGroupEnd()
    }
    return Unit
}

// Label for an expected ECU family in the profile family row.
internal fun expectedFamilyLabel(id: EcuFamilyId): CharSequence {
    return id.displayName
}

// Text for one row in the current fault memory line of the DTC history.
internal fun describeDtc(presentation: ReportDtcPresentation): CharSequence {
    return presentation.code
}

// The "dtc" item: stored, active profile, pending and permanent codes, and the prepared DTC rows.
@Suppress("UNCHECKED_CAST")
private fun dtcItem(
    storedDtcs: List<*>,
    pendingDtcs: List<*>,
    permanentDtcs: List<*>,
    profileDtcs: List<*>,
    dtcRows: List<*>,
    modifier: LazyItemScope,
    composer: Composer,
    changed: Int
): Unit {
    // Each profile entry is cast to ProfileDtcSummary and reduced to its code; the list casts are
    // unchecked.
    dtcStatusSection(
        storedDtcs as List<String>,
        profileDtcs.map { (it as ProfileDtcSummaryExtractor.ProfileDtcSummary).code },
        pendingDtcs as List<String>,
        permanentDtcs as List<String>,
        dtcRows as List<ReportDtcPresentation>
    )
    return Unit
}

// The "dtc-history" item: initial rows, clear events and the current fault memory.
@Suppress("UNCHECKED_CAST")
private fun dtcHistoryItem(
    isEnglish: Boolean,
    initialDtcRows: List<*>,
    clearEvents: List<*>,
    currentDtcRows: List<*>,
    modifier: LazyItemScope,
    composer: Composer,
    changed: Int
): Unit {
    // The lists are cast to prepared rows and clear-event strings before the history section is
    // drawn.
    dtcHistorySection(
        isEnglish,
        initialDtcRows as List<ReportDtcPresentation>,
        clearEvents as List<String>,
        currentDtcRows as List<ReportDtcPresentation>
    )
    return Unit
}

/**
 * Calibration and software identity block: Mode 09 calibration IDs and CVNs, then one row per
 * summary key.
 */
internal fun calibrationSection(
    dashboardMetrics: ObdVehicleInfo?,
    isGerman: Boolean,
    configuredVinForReport: Map<String, String>,
    modifier: LazyItemScope,
    composer: Composer,
    changed: Int
): Unit {
    val shouldCompose = (changed and 0x11) != 16
    val skipMask = changed and 1
    val composerImpl = composer as ComposerImpl
    if (composerImpl.shouldExecute(skipMask, shouldCompose)) {
        // Emits a full-width column node holding the rows below.
        val fillWidth: FillModifier = Sizes.FILL_MAX_WIDTH
        val measurePolicy: ColumnMeasurePolicy = Columns.measurePolicy(LayoutHelpers.TOP, Alignment.Start, composerImpl, 0)
        val keyHash = composerImpl.compoundKeyHash.hashCode()
        val locals: LocalValueMap = composerImpl.currentCompositionLocalMap()
        val materialized: Modifier = ModifierMaterializer.materialize(composerImpl, fillWidth)
        val factory: NodeFactory = NodeOps.CONSTRUCTOR
        composerImpl.startReusableNode()
        if (composerImpl.inserting) {
            composerImpl.createNode(factory)
        } else {
            composerImpl.useNode()
        }
        Updater.set(composerImpl, NodeOps.SET_MEASURE_POLICY, measurePolicy)
        Updater.set(composerImpl, NodeOps.SET_LOCALS, locals)
        Updater.setCompositeKeyHash(composerImpl, keyHash, NodeOps.SET_KEY_HASH)
        Updater.applyModifier(composerImpl, NodeOps.APPLY_MODIFIER)
        Updater.set(composerImpl, NodeOps.SET_MODIFIER, materialized)
        val calibrationLabel = Updater.stringResource(R.string.label_calibration, composerImpl)
        val calibrationIds: List<String>? = dashboardMetrics?.calibrationIds
        // Several IDs are joined with line breaks, so the row is stacked; a null list gives a
        // blank, hidden row.
        val calibrationText = if (calibrationIds != null) CollectionUtils.joinToString(calibrationIds, "\n", null, null, null, 62) else null
        ReportRow(calibrationLabel, calibrationText ?: "")
        val cvnLabel = Updater.stringResource(R.string.label_cvn, composerImpl)
        val cvns: List<String>? = dashboardMetrics?.cvns
        val cvnText = if (cvns != null) CollectionUtils.joinToString(cvns, "\n", null, null, null, 62) else null
        ReportRow(cvnLabel, cvnText ?: "")
        // These keys are the ones buildReportScreenPresentation writes into summaryValues; a
        // missing key gives an empty string and the row is hidden.
        ReportRow(if (isGerman) "ECU PART NUMBER" else "ECU TEILENUMMER", configuredVinForReport["ecu_part_number"] ?: "")
        ReportRow(if (isGerman) "SOFTWARE ID" else "SOFTWARE-ID", configuredVinForReport["software_id"] ?: "")
        ReportRow(if (isGerman) "SOFTWARE FAMILY" else "SOFTWARE-FAMILIE", configuredVinForReport["software_family"] ?: "")
        ReportRow(if (isGerman) "CALIBRATION BLOCK" else "KALIBRIERBLOCK", configuredVinForReport["calibration_block"] ?: "")
        ReportRow(if (isGerman) "HARDWARE NUMBER" else "HARDWARE-NUMMER", configuredVinForReport["hardware_number"] ?: "")
        ReportRow(if (isGerman) "SUPPLIER" else "LIEFERANT", configuredVinForReport["supplier"] ?: "")
        ReportRow(if (isGerman) "BOOT ID" else "BOOT-ID", configuredVinForReport["boot_id"] ?: "")
        ReportRow(if (isGerman) "APPLICATION ID" else "APPLICATION-ID", configuredVinForReport["application_id"] ?: "")
        ReportRow(if (isGerman) "PROGRAMMING DATE" else "PROGRAMMIERDATUM", configuredVinForReport["programming_date"] ?: "")
        ReportRow(if (isGerman) "WORKSHOP CODE" else "WERKSTATTCODE", configuredVinForReport["workshop_code"] ?: "")
        ReportRow(if (isGerman) "APPLICATION CHECKSUM" else "APPLICATION-PRÜFSUMME", configuredVinForReport["application_checksum"] ?: "")
        ReportRow(if (isGerman) "CALIBRATION CHECKSUM / CVN" else "KALIBRIERUNGS-PRÜFSUMME / CVN", configuredVinForReport["calibration_checksum"] ?: "")
        ReportRow(if (isGerman) "BOOTLOADER CHECKSUM" else "BOOTLOADER-PRÜFSUMME", configuredVinForReport["bootloader_checksum"] ?: "")
        ReportRow(if (isGerman) "DATASET DATE" else "DATASET-DATUM", configuredVinForReport["dataset_date"] ?: "")
        ReportRow(if (isGerman) "VARIANT CODING" else "VARIANTENCODIERUNG", configuredVinForReport["variant_coding"] ?: "")
        ReportRow(if (isGerman) "BATTERY VOLTAGE" else "BATTERIESPANNUNG", configuredVinForReport["battery_voltage"] ?: "")
        ReportRow("MIL STATUS", configuredVinForReport["mil_status"] ?: "")
        ReportRow(if (isGerman) "COOLANT TEMPERATURE" else "KÜHLMITTELTEMPERATUR", configuredVinForReport["coolant_temperature"] ?: "")
        ReportRow("TPS", configuredVinForReport["tps"] ?: "")
        ReportRow(if (isGerman) "TRANSPORT BITS" else "TRANSPORT-BITS", configuredVinForReport["transport_bits"] ?: "")
        // Closes the column node opened at the start of the body.
        composerImpl.end(true)
    } else {
        composerImpl.skipToGroupEnd()
    }
    return Unit
}

    @Composable
    internal fun mode09InfoSection(info: ObdVehicleInfo?) {
        // Mode 09 capability rows; a null info hides every row, because each value falls back to
        // an empty string.
        Column(modifier = Modifier.fillMaxWidth()) {
            ReportRow(stringResource(R.string.label_mode09_support), info?.supportedInfoTypes?.joinToString(", ").orEmpty())
            // The counts are shown only when greater than 0; a count of 0 gives a blank value,
            // which hides the row.
            ReportRow(stringResource(R.string.label_vin_message_count), info?.vinMessageCount?.takeIf { it > 0 }?.toString().orEmpty())
            ReportRow(stringResource(R.string.label_calibration_count), info?.calibrationCount?.takeIf { it > 0 }?.toString().orEmpty())
            ReportRow(stringResource(R.string.label_cvn_count), info?.cvnCount?.takeIf { it > 0 }?.toString().orEmpty())
            ReportRow(stringResource(R.string.label_in_use_performance), info?.inUsePerformanceTracking?.joinToString("\n").orEmpty())
            ReportRow(stringResource(R.string.label_performance_compression), info?.performanceTrackingCompression.orEmpty())
        }
    }

    @Composable
    internal fun ktmVinLookupSection(isEnglish: Boolean) {
        // Fixed lookup-in-progress block with a title and one status row.
        Column(modifier = Modifier.fillMaxWidth()) {
            Spacer(modifier = Modifier.height(28.dp))
            SectionTitle(
                if (isEnglish) "KTM VIN LOOKUP" else "KTM VIN-ABFRAGE"
            )
            ReportRow(
                "STATUS",
                if (isEnglish) "Manufacturer lookup in progress…" else "Herstellerabfrage läuft…"
            )
        }
    }

    @Composable
    internal fun manufacturerVehicleBlock(
        data: ManufacturerVehicleData,
        isEnglish: Boolean
    ) {
        // Adds the 28-unit section gap before ManufacturerVehicleSection.
        Column(modifier = Modifier.fillMaxWidth()) {
            Spacer(modifier = Modifier.height(28.dp))
            ManufacturerVehicleSection(
                data,
                isEnglish
            )
        }
    }

    @Composable
    private fun dtcStatusSection(
        confirmedDtcs: List<String>,
        activeDtcs: List<String>,
        pendingDtcs: List<String>,
        permanentDtcs: List<String>,
        dtcPresentations: List<ReportDtcPresentation>
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Spacer(modifier = Modifier.height(28.dp))
            SectionTitle(stringResource(R.string.section_dtc))

            // The no-DTC row is chosen from the four code lists alone. Otherwise every prepared
            // row is drawn, with its status text as the left label.
            if (confirmedDtcs.isEmpty() && activeDtcs.isEmpty() && pendingDtcs.isEmpty() && permanentDtcs.isEmpty()) {
                ReportRow(
                    stringResource(R.string.label_status),
                    stringResource(R.string.diagnosis_no_dtcs)
                )
            } else {
                dtcPresentations.forEach { presentation ->
                    DtcReportRow(
                        presentation.status,
                        presentation.code,
                        presentation.description, ComposerImpl.requireCurrent(), 0
                    )
                }
            }
        }
    }

    @Composable
    private fun dtcHistorySection(
        isEnglish: Boolean,
        initialDtcRows: List<ReportDtcPresentation>,
        clearHistoryRows: List<String>,
        currentFaultMemoryRows: List<ReportDtcPresentation>
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Spacer(modifier = Modifier.height(28.dp))
            SectionTitle(
                if (isEnglish) "DTC HISTORY" else "DTC VERLAUF"
            )

            // ── 1. Erstdiagnose ──────────────────────────────────────────────────────
            if (initialDtcRows.isEmpty()) {
                // Zero initial codes still produce a visible "0 DTC" row instead of an empty
                // section.
                ReportRow(
                    if (isEnglish) "INITIAL DIAGNOSIS" else "ERSTDIAGNOSE",
                    "0 DTC"
                )
            } else {
                // Each initial code is drawn as a DtcReportRow labelled as initial diagnosis.
                initialDtcRows.forEach { it: ReportDtcPresentation ->
                    DtcReportRow(
                        if (isEnglish) "INITIAL" else "ERSTDIAGNOSE",
                        it.code,
                        it.description, ComposerImpl.requireCurrent(), 0
                    )
                }
            }

            // ── 2. Löschvorgänge ─────────────────────────────────────────────────────
            clearHistoryRows.forEachIndexed { index, s ->
                ReportRow(
                    if (isEnglish) "CLEAR EVENT ${index + 1}" else "LÖSCHVORGANG ${index + 1}",
                    s
                )
            }

            // ── 3. Aktueller Speicher ────────────────────────────────────────────────
            val currentLabel = if (isEnglish) "CURRENT FAULT MEMORY" else "AKTUELLER FEHLERSPEICHER"
            // An empty current memory shows an explicit zero-DTC text.
            if (currentFaultMemoryRows.isEmpty()) {
                ReportRow(
                    currentLabel,
                    if (isEnglish) "0 DTC – no fault codes stored" else "0 DTC – keine Fehlercodes gespeichert"
                )
            } else {
                // The current codes are listed on one line, for example "P0130, P0171"; if every
                // code is blank, the row shows "0 DTC".
                val codes = currentFaultMemoryRows.joinToString(", ") { it.code }
                ReportRow(
                    currentLabel,
                    if (codes.isNotBlank()) codes else "0 DTC"
                )
            }
        }
    }

    @Composable
    internal fun ecuProfileMatchSection(
        isEnglish: Boolean,
        matchReasons: List<String>
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Spacer(modifier = Modifier.height(28.dp))
            SectionTitle(
                if (isEnglish) "ECU PROFILE MATCH" else "ECU PROFIL ERKENNUNG"
            )

            // Reasons are numbered from 1 in the order the match lists them.
            matchReasons.forEachIndexed { index, reason ->
                ReportRow(
                    if (isEnglish) "MATCH REASON ${index + 1}" else "MATCH GRUND ${index + 1}",
                    reason
                )
            }
        }
    }

    @Composable
    internal fun preparedSpecialValuesBlock(
        preparedSpecialGroups: List<ReportSpecialGroupPresentation>,
        isEnglish: Boolean,
        report: GenericObdDiagnosticResult
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Spacer(modifier = Modifier.height(28.dp))
            // The variant display name is passed as the name that ecuSpecialReportTitle checks for
            // substrings.
            PreparedSpecialValuesSection(
                preparedSpecialGroups,
                isEnglish,
                report.ecuProfileMatch.familyId,
                report.ecuProfileMatch.variantDisplayName
            )
        }
    }

    @Composable
    internal fun rawResponsesBlock(vehicleInfo: ObdVehicleInfo?) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Spacer(modifier = Modifier.height(28.dp))
            // A null vehicle info gives an empty list, so Mode09RawResponsesSection shows its
            // status row.
            Mode09RawResponsesSection(
                vehicleInfo?.rawResponses.orEmpty()
            )
        }
    }

    @Composable
    internal fun monitorStatusBlock(report: GenericObdDiagnosticResult) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Spacer(modifier = Modifier.height(28.dp))
            MonitorStatusSection(report.monitorStatus)
        }
    }

    @Composable
    internal fun freezeFrameSection(
        freezeFrame: ObdFreezeFrameData?,
        isEnglish: Boolean
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Spacer(modifier = Modifier.height(28.dp))
            SectionTitle(stringResource(R.string.section_freeze_frame))

            // A null frame, an unavailable frame or one with no values all show the same status
            // row.
            if (freezeFrame == null || !freezeFrame.available || freezeFrame.values.isEmpty()) {
                ReportRow(
                    stringResource(R.string.label_status),
                    stringResource(R.string.report_no_freeze_frame)
                )
            } else {
                freezeFrame.values.forEach { value ->
                    // Prefer the name in the selected language, falling back to the other one
                    val name = if (isEnglish) value.nameEn.ifBlank { value.nameDe } else value.nameDe.ifBlank { value.nameEn }
                    // Value and unit are joined and trimmed, so an empty unit leaves no trailing
                    // space; for example "3.2" with unit "V" gives "3.2 V".
                    ReportRow(name, "${value.value} ${value.unit}".trim())
                }
            }
        }
    }

/**
 * Raw diagnostic log section, shown through TechnicalLogPreview with the 40-line limit.
 */
@Composable
internal fun rawLogSection(
    result: GenericObdDiagnosticResult,
    expandedState: MutableState<Boolean>,
    isEnglish: Boolean,
    scope: LazyItemScope,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Spacer(modifier = Modifier.height(28.dp))
        SectionTitle(stringResource(R.string.section_raw_log))
        val rawLog = result.rawLog
        val expanded = readRawLogExpanded(expandedState)
        // The callback is remembered per expandedState, so the preview gets the same lambda until
        // the state object changes.
        val onExpandedChange: (Boolean) -> Unit = remember(expandedState) {
            { expandedNow: Boolean -> rawLogExpandedChanged(expandedState, expandedNow) }
        }
        // The last argument is true, so the collapsed notice says that the full log stays in the
        // PDF.
        TechnicalLogPreview(rawLog, expanded, onExpandedChange, isEnglish, true)
    }
}

private fun rawLogExpandedChanged(
    expandedState: MutableState<Boolean>,
    expanded: Boolean,
) {
    // Writes the new expansion flag into the shared state, which recomposes the preview.
    writeRawLogExpanded(expandedState, expanded)
}

@Composable
internal fun sessionLogSection(
    result: List<String>,
    expandedState: MutableState<Boolean>,
    isEnglish: Boolean,
    scope: LazyItemScope,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Spacer(modifier = Modifier.height(28.dp))
        SectionTitle(stringResource(R.string.section_session_log))
        // An empty session log shows a status row instead of the preview and its toggle.
        if (result.isEmpty()) {
            ReportRow(stringResource(R.string.label_status), stringResource(R.string.report_no_session_log))
        } else {
            val expanded = readSessionLogExpanded(expandedState)
            val onExpandedChange: (Boolean) -> Unit = remember(expandedState) {
                { expandedNow: Boolean -> sessionLogExpandedChanged(expandedState, expandedNow) }
            }
            TechnicalLogPreview(result, expanded, onExpandedChange, isEnglish, true)
        }
    }
}

private fun sessionLogExpandedChanged(
    expandedState: MutableState<Boolean>,
    expanded: Boolean,
) {
    writeSessionLogExpanded(expandedState, expanded)
}

/**
 * Starts PDF preparation for sharing under the same kind of guard as reportSaveAction: a result
 * exists, no diagnosis is running, not busy, and no message is set.
 */
internal fun prepareReportEffect(
    result: GenericObdDiagnosticResult?,
    busy: Boolean,
    context: Context,
    scope: CoroutineScope,
    prepareMessage: MutableState<String?>,
) {
    if (result != null && !ObdRuntimeSession.INSTANCE.diagnosisRunning && !busy && readPrepareMessage(prepareMessage) == null) {
        // The message is set before the coroutine starts, which blocks repeated taps and shows the
        // overlay right away.
        writePrepareMessage(prepareMessage, context.getString(R.string.report_prepare_running))
        scope.launch { prepareReportJob(context, prepareMessage) }
    }
}

private suspend fun prepareReportJob(
    context: Context,
    prepareMessage: MutableState<String?>,
) {
    // ReportPdfShareAction receives the same message state as the one the screen observes.
    ReportPdfShareAction().run(context, prepareMessage)
}

private fun readPrepareMessage(
    prepareMessage: MutableState<String?>,
): String? {
    // Reading .value in composition subscribes the caller to later changes.
    return prepareMessage.value
}

internal fun writePrepareMessage(
    prepareMessage: MutableState<String?>,
    value: String,
) {
    // Writing the message updates everything that reads this state, including exportEnabled and
    // the overlay.
    prepareMessage.value = value
}

private fun readPresentation(
    state: State<ReportScreenPresentation?>,
): ReportScreenPresentation? {
    // Called many times per composition in ReportScreen; each call reads the current value.
    return state.value
}

internal fun newFlagState(): MutableState<Boolean> {
    // The flag starts as false.
    return mutableStateOf(false)
}

private fun readRawLogExpanded(
    expandedState: MutableState<Boolean>,
): Boolean {
    return expandedState.value
}

private fun writeRawLogExpanded(
    expandedState: MutableState<Boolean>,
    value: Boolean,
) {
    expandedState.value = value
}

internal fun newSessionFlagState(): MutableState<Boolean> {
    // The flag starts as false.
    return mutableStateOf(false)
}

private fun readSessionLogExpanded(
    expandedState: MutableState<Boolean>,
): Boolean {
    return expandedState.value
}

private fun writeSessionLogExpanded(
    expandedState: MutableState<Boolean>,
    value: Boolean,
) {
    expandedState.value = value
}

@Composable
private fun SectionTitle(
    title: String,
) {
    // Section heading at 18 sp bold, cleaned with cleanLabel, followed by a 12-unit gap.
    Text(
        text = ReportValueFormatter.cleanLabel(title),
        color = TextBlack,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFont,
    )
    Spacer(modifier = Modifier.height(12.dp))
}

@Composable
private fun StatusReportRow(
    label: String,
    value: String,
    valueColor: Color,
) {
    // Label on the left takes the spare width with 12 units of end padding; the value is fixed at
    // 170 units and end-aligned.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = ReportValueFormatter.cleanLabel(label),
            modifier = Modifier.weight(1f).padding(end = 12.dp),
            color = TextGrey,
            fontSize = 11.sp,
            fontFamily = AppFont,
        )
        // Unlike the label, the value is shown without cleaning, in the color the caller chose.
        Text(
            text = value,
            modifier = Modifier.width(170.dp),
            color = valueColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = AppFont,
            textAlign = TextAlign.End,
        )
    }
    DividerLine(ComposerImpl.requireCurrent(), 0)
}

@Composable
private fun ShareSaveRow(
    enabled: Boolean,
    onShare: () -> Unit,
    onSave: () -> Unit,
) {
    // Two equal-width 64-high buttons split by a 1-unit line; with enabled false both labels turn
    // grey and their clicks are disabled.
    Row(modifier = Modifier.fillMaxWidth().height(64.dp), verticalAlignment = Alignment.CenterVertically) {
        // fillMaxHeight before clickable makes the whole half-row tappable; wrapContentHeight then
        // centres the text vertically.
        Text(
            text = stringResource(R.string.report_share),
            modifier = Modifier.weight(1f).fillMaxHeight()
                .clickable(enabled = enabled, onClick = { onShare() })
                .wrapContentHeight(),
            color = if (enabled) TextBlack else TextGrey,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = AppFont,
            textAlign = TextAlign.Center,
        )
        Box(modifier = Modifier.width(1.dp).fillMaxHeight().background(LineGrey, RectangleShape))
        Text(
            text = stringResource(R.string.report_save),
            modifier = Modifier.weight(1f).fillMaxHeight()
                .clickable(enabled = enabled, onClick = { onSave() })
                .wrapContentHeight(),
            color = if (enabled) QdtRed else TextGrey,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = AppFont,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Shows a technical log. When collapsed, only the last 40 lines appear, with a notice about the
 * hidden lines and a toggle button.
 */
@Composable
private fun TechnicalLogPreview(
    lines: List<String>,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    isEnglish: Boolean,
    mentionPdf: Boolean,
) {
    // Unless expanded, only the last 40 lines are rendered.
    val skippedLines = (lines.size - 40).coerceAtLeast(0)
    // For example, 100 lines collapsed: skippedLines is 60 and the last 40 are shown. Expanded,
    // all 100 are shown. With 30 lines, skippedLines is 0 and all 30 are shown either way.
    val visible = if (expanded || skippedLines == 0) lines else lines.takeLast(40)
    // The notice appears only in the collapsed state and states how many earlier lines are hidden,
    // for example 60.
    if (!expanded && skippedLines > 0) {
        val noticeTitle = if (isEnglish) {
            "ON-SCREEN PREVIEW"
        } else {
            "BILDSCHIRM-VORSCHAU"
        }
        val noticeText = buildString {
            append(skippedLines)
            append(
                if (isEnglish) {
                    " earlier technical log lines hidden for responsive display."
                } else {
                    " frühere technische Logzeilen für eine flüssige Anzeige ausgeblendet."
                },
            )
            if (mentionPdf) {
                append(
                    if (isEnglish) {
                        " The complete log remains available in the PDF."
                    } else {
                        " Das vollständige Log bleibt im PDF enthalten."
                    },
                )
            }
        }
        ReportRow(noticeTitle, noticeText)
    }
    visible.forEachIndexed { index, line ->
        key(index, line) {
            LogLine(line, ComposerImpl.requireCurrent(), 0)
        }
    }
    // The toggle exists only when the log has more than 40 lines; its label shows the total line
    // count while collapsed.
    if (skippedLines > 0) {
        val buttonLabel = if (expanded) {
            if (isEnglish) "SHOW COMPACT LOG PREVIEW" else "KOMPAKTE LOGVORSCHAU ANZEIGEN"
        } else {
            if (isEnglish) {
                "SHOW COMPLETE LOG (${lines.size} LINES)"
            } else {
                "VOLLSTÄNDIGES LOG ANZEIGEN (${lines.size} ZEILEN)"
            }
        }
        Text(
            text = buttonLabel,
            modifier = Modifier.fillMaxWidth()
                .clickable(onClick = { onExpandedChange(!expanded) })
                .padding(vertical = 12.dp),
            color = QdtRed,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = AppFont,
        )
        DividerLine(ComposerImpl.requireCurrent(), 0)
    }
}

@Composable
private fun TextActionButton(
    text: String,
    color: Color,
    onClick: () -> Unit,
) {
    // Full-width 64-high text button; the whole area is clickable and the text is centred.
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth().height(64.dp)
            .clickable(onClick = { onClick() })
            .wrapContentHeight(),
        color = color,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFont,
        textAlign = TextAlign.Center,
    )
}


private fun buildBrandManufacturerText(info: DecodedVinInfo?): String {
    if (info == null) {
        return ""
    }
    // Blank and "UNKNOWN" parts are dropped and duplicates removed; for example brand "X" with
    // manufacturer "X" gives "X", and with manufacturer "Y" gives "X / Y". A null decode gives "".
    return listOf(info.brandHint, info.manufacturer)
        .filter { it.isNotBlank() && it != "UNKNOWN" }
        .distinct()
        .joinToString(" / ")
}

/**
 * Builds the whole screen model off the main thread from the session results, manufacturer data,
 * prediction and log lines. It does not read composition state.
 */
internal fun buildReportScreenPresentation(
    context: Context,
    initialDiagnosisResult: GenericObdDiagnosticResult?,
    generalTestResult: GenericObdDiagnosticResult?,
    moduleDtcScanResult: GenericObdDiagnosticResult?,
    manufacturerData: ManufacturerVehicleData?,
    prediction: VehicleEcuPrediction?,
    logEntries: List<String>,
    english: Boolean,
): ReportScreenPresentation {
    // DiagnosticSessionStore picks the result for the report; it can be null, and then every
    // derived list below is empty.
    val reportResult = DiagnosticSessionStore.reportDiagnosisResult(
        initialDiagnosisResult,
        generalTestResult,
        moduleDtcScanResult,
        manufacturerData,
    )
    val vehicleInfo = reportResult?.vehicleInfo
    val vin = vehicleInfo?.vin.orEmpty()
    // The VIN decode runs only for a non-blank VIN; otherwise decodedVin stays null.
    val decodedVin = vin.takeIf { it.isNotBlank() }?.let { VinDecoder.INSTANCE.decode(context, it) }
    // Manufacturer data only counts when it belongs to the same VIN.
    val verifiedManufacturerData = manufacturerData?.takeIf { it.vin == vin }
    // The identity assessment uses only the verified manufacturer data, never data for a different
    // VIN.
    val assessment = VehicleIdentityGuard.INSTANCE.assess(
        vehicleInfo,
        reportResult?.ecuProfileMatch,
        verifiedManufacturerData,
    )

    val storedDtcs = reportResult?.storedDtcs.orEmpty()
    val pendingDtcs = reportResult?.pendingDtcs.orEmpty()
    val permanentDtcs = reportResult?.permanentDtcs.orEmpty()
    // Active profile DTCs are taken from the special values, given the union of stored, pending
    // and permanent codes as a set.
    val profileDtcs = ProfileDtcSummaryExtractor.activeProfileDtcs(
        reportResult?.ecuSpecialValues.orEmpty(),
        (storedDtcs + pendingDtcs + permanentDtcs).toSet(),
    )

    val displayName = VehicleDisplayNameResolver.INSTANCE.resolve(
        verifiedManufacturerData,
        reportResult?.ecuProfileMatch?.familyId,
        "",
    )
    // The first matching case wins: a raw ECU name allowed in the summary comes before the
    // conflict and unverified texts, and a consistent identity gives "".
    val identityStatusText = when {
        assessment.showRawEcuNameInSummary -> assessment.rawEcuName
        assessment.status == VehicleIdentityStatus.CONFLICT ->
            if (english) "Unverified - identity conflict" else "Nicht verifiziert - Identit\u00e4tskonflikt"
        assessment.status == VehicleIdentityStatus.UNVERIFIED ->
            if (english) "Unverified Mode 09 value" else "Nicht verifizierter Mode-09-Wert"
        else -> ""
    }
    // The when covers CONFLICT, UNVERIFIED and CONSISTENT without an else, so every
    // VehicleIdentityStatus value must be handled here.
    val identityConflictDetail = when (assessment.status) {
        VehicleIdentityStatus.CONFLICT -> {
            if (english) {
                // The model-year suffix is " MY" plus the year, for example " MY2021", or empty
                // when the year is null.
                val modelYearSuffix = assessment.manufacturerModelYear?.let { " MY$it" } ?: ""
                "KTM manufacturer data identifies ${assessment.manufacturerModelName}$modelYearSuffix; the raw Mode 09 ECU-name value is contradictory and is not used as an ECU-family identity."
            } else {
                val modelYearSuffix = assessment.manufacturerModelYear?.let { " MY$it" } ?: ""
                "Die KTM-Herstellerabfrage identifiziert ${assessment.manufacturerModelName}$modelYearSuffix; der widerspr\u00fcchliche rohe Mode-09-ECU-Name wird nicht als ECU-Familienidentit\u00e4t verwendet."
            }
        }
        VehicleIdentityStatus.UNVERIFIED ->
            if (english) {
                "The raw Mode 09 ECU-name value is not supported by the verified ECU profile or confirmed software identity."
            } else {
                "Der rohe Mode-09-ECU-Name wird weder durch das verifizierte ECU-Profil noch durch eine best\u00e4tigte Softwareidentit\u00e4t gest\u00fctzt."
            }
        VehicleIdentityStatus.CONSISTENT -> ""
    }

    // Row order: stored, pending and permanent OBD codes, then profile DTCs, then UDS module DTCs
    // in module order.
    val allDtcs = buildList {
        addAll(resolvedDtcRows(context, english, "STORED", storedDtcs))
        addAll(resolvedDtcRows(context, english, "PENDING", pendingDtcs))
        addAll(resolvedDtcRows(context, english, "PERMANENT", permanentDtcs))
        addAll(profileDtcs.map { ReportDtcPresentation(it.status, it.code, it.description) })
        for (moduleResult in reportResult?.moduleDtcResults.orEmpty()) {
            for (dtc in moduleResult.dtcs) {
                // Manufacturer-specific definitions are only used for the 0x7E0 request address.
                val definition = if (moduleResult.requestId == 0x7E0) {
                    DtcResolver.INSTANCE.resolve(context, dtc.baseCode)
                } else {
                    DtcResolver.INSTANCE.resolveGenericOnly(context, dtc.baseCode)
                }
                // Active status labels are joined with commas. With none, the raw status byte is
                // shown as two upper-case hex digits: 9 becomes "0x09" and 175 becomes "0xAF".
                val statusText = dtc.activeStatusLabels().joinToString(", ").ifBlank {
                    "0x" + dtc.statusByte.toString(16).padStart(2, '0').uppercase()
                }
                val name = if (english) {
                    definition.nameEn.ifBlank { definition.nameDe }
                } else {
                    definition.nameDe.ifBlank { definition.nameEn }
                }
                // The left label combines the module's address label and the status, for example
                // "UDS <address> · 0x09".
                add(
                    ReportDtcPresentation(
                        "UDS ${moduleResult.addressLabel} \u00b7 $statusText",
                        dtc.displayCode,
                        name,
                    )
                )
            }
        }
    }

    // Initial rows come from the initial diagnosis only, each code resolved separately with its
    // INITIAL status label.
    val initialDtcRows = buildList {
        for (code in initialDiagnosisResult?.storedDtcs.orEmpty()) {
            addAll(resolvedDtcRows(context, english, "INITIAL STORED", listOf(code)))
        }
        for (code in initialDiagnosisResult?.pendingDtcs.orEmpty()) {
            addAll(resolvedDtcRows(context, english, "INITIAL PENDING", listOf(code)))
        }
        for (code in initialDiagnosisResult?.permanentDtcs.orEmpty()) {
            addAll(resolvedDtcRows(context, english, "INITIAL PERMANENT", listOf(code)))
        }
    }

    // A log line counts as a clear event when it contains "DTC löschen" or "DTC clear" in any
    // letter case.
    val clearEntries = logEntries.filter {
        it.contains("DTC l\u00f6schen", ignoreCase = true) || it.contains("DTC clear", ignoreCase = true)
    }

    val specialValues = reportResult?.ecuSpecialValues.orEmpty()
    // Same grouping as M3cSpecialValuesSection (report flag, blank group as "M3C", order by
    // specialGroupOrder), but without dropping technical groups.
    val specialGroups = specialValues.asSequence()
        .filter { it.report }
        .groupBy { it.group.ifBlank { "M3C" } }
        .toList()
        .sortedBy { specialGroupOrder(it.first) }
        .map { (groupName, values) ->
            ReportSpecialGroupPresentation(
                ReportValueFormatter.cleanLabel(displaySpecialGroupName(groupName)).uppercase(),
                values.map { value ->
                    val name = if (english) {
                        value.nameEn.ifBlank { value.nameDe.ifBlank { value.key } }
                    } else {
                        value.nameDe.ifBlank { value.nameEn.ifBlank { value.key } }
                    }
                    ReportSpecialValuePresentation(name, ReportValueFormatter.specialValueDetail(value, english))
                },
            )
        }

    // Summary values keyed by fixed names; most use ReportValueFormatter, three use the first
    // useful raw value for a fixed key, and MIL status falls back to an empty ObdMonitorStatus.
    val summaryValues = mapOf(
        "operating_hours" to ReportValueFormatter.summaryOperatingHours(specialValues, english),
        "ecu_part_number" to ReportValueFormatter.summaryEcuPartNumber(specialValues),
        "software_id" to ReportValueFormatter.summarySoftwareId(specialValues),
        "software_family" to findSpecialValue(specialValues, "kwp_1a_sw_family"),
        "calibration_block" to ReportValueFormatter.summaryCalibrationBlock(specialValues),
        "hardware_number" to ReportValueFormatter.summaryHardwareNumber(specialValues),
        "supplier" to findSpecialValue(specialValues, "kwp_1a_supplier"),
        "boot_id" to ReportValueFormatter.summaryBootId(specialValues),
        "application_id" to ReportValueFormatter.summaryApplicationId(specialValues),
        "programming_date" to ReportValueFormatter.summaryProgrammingDate(specialValues),
        "workshop_code" to ReportValueFormatter.summaryWorkshopCode(specialValues),
        "application_checksum" to ReportValueFormatter.summaryApplicationChecksum(specialValues),
        "calibration_checksum" to ReportValueFormatter.summaryCalibrationChecksum(specialValues),
        "bootloader_checksum" to ReportValueFormatter.summaryBootloaderChecksum(specialValues),
        "dataset_date" to findSpecialValue(specialValues, "kwp_1a_dataset_date"),
        "variant_coding" to ReportValueFormatter.summaryVariantCoding(specialValues, english),
        "battery_voltage" to ReportValueFormatter.summaryBatteryVoltage(specialValues),
        "mil_status" to ReportValueFormatter.summaryMilStatus(
            reportResult?.monitorStatus ?: ObdMonitorStatus(),
            english,
        ),
        "coolant_temperature" to ReportValueFormatter.summaryCoolantTemperature(specialValues),
        "tps" to ReportValueFormatter.summaryTps(specialValues),
        "transport_bits" to ReportValueFormatter.summaryTransportBits(specialValues),
    )

    // Arguments are positional, so their order must match the ReportScreenPresentation
    // constructor.
    return ReportScreenPresentation(
        reportResult,
        logEntries,
        decodedVin,
        verifiedManufacturerData,
        prediction ?: VehicleEcuPrediction.NONE,
        assessment,
        profileDtcs,
        allDtcs,
        initialDtcRows,
        clearEntries,
        specialGroups,
        summaryValues,
        displayName,
        identityStatusText,
        identityConflictDetail,
    )
}

/**
 * Maps each code to a row with groupId as its status label; for example, "STORED" with two codes
 * gives two rows in input order.
 */
private fun resolvedDtcRows(
    context: android.content.Context,
    isEnglish: Boolean,
    groupId: String,
    codes: List<String>
): List<ReportDtcPresentation> = codes.map { code ->
    val definition = DtcResolver.INSTANCE.resolve(context, code)
    // Prefer the report language and fall back to the other one when it is blank
    var localizedName: String
    if (isEnglish) {
        localizedName = definition.nameEn
        if (localizedName.isBlank()) {
            localizedName = definition.nameDe
        }
    } else {
        localizedName = definition.nameDe
        if (localizedName.isBlank()) {
            localizedName = definition.nameEn
        }
    }
    // The row shows the resolved definition.code, not the raw input string.
    ReportDtcPresentation(groupId, definition.code, localizedName)
}

/**
 * Picks the motorcycle name shown in the report. A blank, generic or ECU-code-like reported name is
 * replaced by a special value read from the ECU, or by the fallback name when that is usable.
 */
private fun detectedMotorcycleDisplayName(
    reportedName: String,
    specialValues: List<EcuSpecialValue>,
    fallbackName: String
): String {
    // Upper-casing with Locale.ROOT makes the checks below independent of the device locale.
    val normalized = reportedName.trim().uppercase(Locale.ROOT)
    val hasUsableFallback = !fallbackName.isBlank() &&
        fallbackName.uppercase(Locale.ROOT) != "GENERIC" &&
        fallbackName.uppercase(Locale.ROOT) != "GENERIC OBD"
    // A 3 to 6 character name with one of the listed prefixes, or exactly "OPEN" or "OPE", is
    // treated as an ECU code; for example "VBK12" matches, while a 7-character "VBK1234" does not.
    val looksLikeEcuIdentifier = normalized.length in 3..6 && (
        normalized.startsWith("VBK") || normalized.startsWith("QH") || normalized.startsWith("KM") ||
            normalized.startsWith("A2C") || normalized == "OPEN" || normalized == "OPE"
        )
    // The reported name is replaced when it is blank, generic, an error-like value or an
    // ECU-code-like value; otherwise it is returned unchanged.
    if (reportedName.isBlank() || normalized == "GENERIC MOTORCYCLE" || normalized == "CUSTOM MOTORCYCLE" ||
        !isUsefulSummaryValue(reportedName) || looksLikeEcuIdentifier
    ) {
        // The ECU's own name is taken from the first of three keys, in priority order, with a
        // useful value.
        val ecuName = firstNonBlankSpecialValue(
            specialValues,
            "kwp_1a_vehicle_name_07",
            "kwp_1a_model_name_08",
            "kwp_1a_vehicle_targets"
        )
        // If the ECU name is blank or technical, a usable fallback wins; with no usable fallback,
        // a blank ECU name keeps the reported name, while a technical one is still returned.
        if (ecuName.isBlank() || isTechnicalVehicleIdentifier(ecuName)) {
            if (hasUsableFallback) {
                return fallbackName
            }
            if (ecuName.isBlank()) {
                return reportedName
            }
        }
        return ecuName
    }
    return reportedName
}

private fun displaySpecialGroupName(groupName: String): String = when {
    // Exact matches come before the prefix rules for each family; moving a startsWith branch above
    // them would change those names.
    groupName.equals("MIU4UDSDTC", ignoreCase = true) || groupName.equals("MIU4 UDS DTC", ignoreCase = true) ->
        "MIU4 UDS DTC"
    groupName.equals("MIU4 UDS Session", ignoreCase = true) -> "MIU4 UDS Session"
    groupName.equals("MIU4 UDS Identification", ignoreCase = true) -> "MIU4 UDS Identification"
    groupName.equals("MIU4 TPS / Setup Readiness", ignoreCase = true) -> "MIU4 TPS / Setup Readiness"
    groupName.equals("MIU4 Mode 09", ignoreCase = true) -> "MIU4 Mode 09"
    groupName.startsWith("MIU4", ignoreCase = true) -> groupName.trim()
    groupName.equals("MSE6UDSDTC", ignoreCase = true) || groupName.equals("MSE6 UDS DTC", ignoreCase = true) ||
        groupName.equals("MSE6 - UDS DTC", ignoreCase = true) -> "MSE6 - UDS DTC"
    groupName.equals("MSE6Profile", ignoreCase = true) -> "MSE6 Profile"
    groupName.equals("MSE6UDS Session", ignoreCase = true) -> "MSE6 UDS Session"
    groupName.equals("MSE6UDS Identification", ignoreCase = true) -> "MSE6 UDS Identification"
    // Other MSE6 names get spaces inserted, for example "MSE6UDSFreeze" becomes "MSE6 UDS Freeze".
    groupName.startsWith("MSE6", ignoreCase = true) ->
        groupName.replace("MSE6UDS", "MSE6 UDS ").replace("MSE6Profile", "MSE6 Profile").trim()
    groupName.equals("ME17 LC8c UDS DTC", ignoreCase = true) -> "ME17 LC8c UDS DTC"
    groupName.equals("ME17 LC8c UDS Session", ignoreCase = true) -> "ME17 LC8c UDS Session"
    groupName.equals("ME17 LC8c UDS Identification", ignoreCase = true) -> "ME17 LC8c UDS Identification"
    groupName.equals("ME17 LC8c Mode 09", ignoreCase = true) -> "ME17 LC8c Mode 09"
    groupName.equals("ME17 LC8c Safety", ignoreCase = true) -> "ME17 LC8c Safety"
    groupName.startsWith("ME17", ignoreCase = true) -> groupName.trim()
    else -> M3cReportMapper.INSTANCE.displayGroupName(groupName)
}

/**
 * Picks the special-report title by ECU family. The vehicle name refines some titles through
 * substring checks, and only the fallback title depends on the language.
 */
private fun ecuSpecialReportTitle(familyId: EcuFamilyId?, vehicleName: String?, isEnglish: Boolean): String =
    when (familyId) {
        EcuFamilyId.UAES_MSE6 -> {
            // A null name is treated as empty, so the default MSE6 title is used.
            val upperName = (vehicleName ?: "").uppercase(Locale.ROOT)
            if (upperName.contains("CFMOTO")) {
                "CFMOTO 450 SERIES ECU REPORT"
            } else {
                "UAES MSE6.0 ECU REPORT"
            }
        }
        EcuFamilyId.CFMOTO_1000_MSE9 -> "CFMOTO MSE9.0 ECU REPORT"
        EcuFamilyId.CFMOTO_800NK_ME17_8_10 -> "CFMOTO 800NK ME17.8.10 ECU REPORT"
        EcuFamilyId.M3C -> "M3C / QH2500 FULL ECU REPORT"
        EcuFamilyId.KEIHIN_690_701_EUR5 -> "690/700/701 SERIES KEIHIN EUR5 ECU REPORT"
        EcuFamilyId.BOSCH_ME17_9_21_LC8C -> {
            val upperName = (vehicleName ?: "").uppercase(Locale.ROOT)
            // "NORDEN" is checked before "890", so a name with both gets the Norden title.
            if (upperName.contains("NORDEN")) {
                "HUSQVARNA NORDEN 901 ME17.9.21 ECU REPORT"
            } else if (upperName.contains("890")) {
                "KTM 890 ADVENTURE ME17.9.21 ECU REPORT"
            } else {
                "KTM/HQV LC8C ME17.9.21 ECU REPORT"
            }
        }
        EcuFamilyId.MAGNETI_MARELLI_MIU4 -> {
            val upperName = (vehicleName ?: "").uppercase(Locale.ROOT)
            // A name containing any of "VESPA", "GTS" or "310" gets the series title; otherwise
            // the generic MIU4 title.
            if (!upperName.contains("VESPA") && !upperName.contains("GTS") && !upperName.contains("310")) {
                "MAGNETI MARELLI MIU4 ECU REPORT"
            } else {
                "VESPA 310 SERIES MIU4 ECU REPORT"
            }
        }
        else -> if (isEnglish) "ECU SPECIAL REPORT" else "ECU SPEZIALREPORT"
    }

/** Returns the first useful display value stored under [key], or an empty string. */
private fun findSpecialValue(specialValues: List<EcuSpecialValue>, key: String): String =
    specialValues.asSequence()
        .filter { it.key == key }
        .map { it.displayValue }
        .firstOrNull { isUsefulSummaryValue(it) } ?: ""

private fun firstNonBlankSpecialValue(specialValues: List<EcuSpecialValue>, vararg keys: String): String {
    // Keys are tried in order, and the first non-blank useful value wins; with none, "" is
    // returned.
    for (key in keys) {
        val value = findSpecialValue(specialValues, key)
        if (!value.isBlank()) {
            return value
        }
    }
    return ""
}

private fun formatManufacturerLookupTime(timestampMillis: Long): String {
    // Zero or negative timestamps give "", which hides the lookup time row.
    if (timestampMillis <= 0L) {
        return ""
    }
    // Formats in the device's default locale and time zone as year-month-day hour:minute:second.
    return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(timestampMillis))
}

/** True when the value is empty, an error response or looks like an ECU part/software identifier. */
private fun isTechnicalVehicleIdentifier(value: String): Boolean {
    val normalized = value.trim().uppercase(Locale.ROOT)
    // Blank or error-like values count as technical, so they never become a display name.
    if (normalized.isBlank() || !isUsefulSummaryValue(value)) {
        return true
    }
    // Uses the same prefix and length rule as looksLikeEcuIdentifier in
    // detectedMotorcycleDisplayName.
    return normalized.length in 3..6 && (
        normalized.startsWith("VBK") || normalized.startsWith("QH") || normalized.startsWith("KM") ||
            normalized.startsWith("A2C") || normalized == "OPEN" || normalized == "OPE"
        )
}

/** False for blank values and typical negative or missing ECU responses. */
private fun isUsefulSummaryValue(value: String): Boolean {
    val normalized = value.trim().uppercase(Locale.ROOT)
    // The check ignores letter case because the value is upper-cased first; for example "Negative
    // response" and "no data" are both rejected. "NRC " needs the trailing space.
    return !normalized.isBlank() &&
        !normalized.contains("NEGATIVE RESPONSE") &&
        !normalized.contains("NRC ") &&
        !normalized.contains("NO DATA") &&
        !normalized.contains("NO USABLE DATA") &&
        !normalized.contains("NOT SUPPORTED") &&
        !normalized.contains("UNABLE") &&
        !normalized.contains("BUFFER FULL")
}

/**
 * Lower numbers sort first. Named groups get fixed ranks, other groups of the same family get 100,
 * and unknown groups are ranked by M3cReportMapper.groupOrder.
 */
private fun specialGroupOrder(groupName: String): Int = when {
    groupName.equals("MIU4 UDS Session", ignoreCase = true) -> 20
    groupName.equals("MIU4 UDS Identification", ignoreCase = true) -> 30
    groupName.equals("MIU4 TPS / Setup Readiness", ignoreCase = true) -> 35
    groupName.equals("MIU4UDSDTC", ignoreCase = true) || groupName.equals("MIU4 UDS DTC", ignoreCase = true) -> 40
    groupName.equals("MIU4 Mode 09", ignoreCase = true) -> 50
    groupName.startsWith("MIU4", ignoreCase = true) -> 100
    groupName.equals("MSE6Profile", ignoreCase = true) -> 10
    groupName.equals("MSE6UDS Session", ignoreCase = true) -> 20
    groupName.equals("MSE6UDS Identification", ignoreCase = true) -> 30
    groupName.equals("MSE6UDSDTC", ignoreCase = true) || groupName.equals("MSE6 UDS DTC", ignoreCase = true) ||
        groupName.equals("MSE6 - UDS DTC", ignoreCase = true) -> 40
    groupName.startsWith("MSE6", ignoreCase = true) -> 100
    groupName.equals("ME17 LC8c Mode 09", ignoreCase = true) -> 10
    groupName.equals("ME17 LC8c UDS Session", ignoreCase = true) -> 20
    groupName.equals("ME17 LC8c UDS Identification", ignoreCase = true) -> 30
    groupName.equals("ME17 LC8c Safety", ignoreCase = true) -> 35
    groupName.equals("ME17 LC8c UDS DTC", ignoreCase = true) -> 40
    groupName.startsWith("ME17", ignoreCase = true) -> 100
    else -> M3cReportMapper.INSTANCE.groupOrder(groupName)
}
