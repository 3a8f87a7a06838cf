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
import unnamed.a3
import unnamed.a61
import unnamed.a70
import unnamed.ah
import unnamed.b2
import unnamed.b5
import unnamed.ci
import unnamed.cv
import unnamed.di
import unnamed.ey0
import unnamed.fn
import unnamed.g
import unnamed.g00
import unnamed.gc0
import unnamed.gh
import unnamed.gv
import unnamed.h00
import unnamed.i30
import unnamed.ia0
import unnamed.iu
import unnamed.j60
import unnamed.k11
import unnamed.kk0
import unnamed.l80
import unnamed.le
import unnamed.lk0
import unnamed.m90
import unnamed.oa
import unnamed.ou0
import unnamed.p2
import unnamed.ru
import unnamed.t4
import unnamed.u70
import unnamed.vg
import unnamed.vj
import unnamed.we
import unnamed.zg
import unnamed.zy0

private val QdtRed: Long = m90.d(4291362834L)
private val TextBlack: Long = m90.d(4278519045L)
internal val AppFont: ey0 = ey0.a

fun ReportScreen(reportScreenArg: ru, composer: ah, changed: Int) {
    val composer = composer as gh
    composer.X(-830460236)
    var dirty = changed
    if ((changed and 6) == 0) {
        // When bits 1 and 2 of changed are both clear, the argument's bits are decided here: 4 if
        // composer.h(reportScreenArg) is true, else 2.
        dirty = if (composer.h(reportScreenArg)) 4 else 2
    }
    dirty = dirty or changed
    if (composer.O(dirty and 1, (dirty and 3) != 2)) {
        val context = composer.j(b5.b) as Context
        val empty = zg.a
        var scopeSlot = composer.L()
        if (scopeSlot == empty) {
            scopeSlot = g00.s(composer)
            composer.g0(scopeSlot)
        }
        val coroutineScope = scopeSlot as vj
        val contextChanged = composer.f(context)
        var settingsSlot = composer.L()
        if (contextChanged || settingsSlot == empty) {
            // Settings are loaded once per context. Changes saved through SettingsStore while this
            // screen stays up are not reread until context changes.
            settingsSlot = SettingsStore.load(context)
            composer.g0(settingsSlot)
        }
        val settings = settingsSlot as SettingsData
        var blockingSlot = composer.L()
        if (blockingSlot == empty) {
            blockingSlot = j60.r(null)
            composer.g0(blockingSlot)
        }
        val blockingWorkMessageState = blockingSlot as gc0
        // Only the primary locale counts, and any regional English such as en-GB or en-US yields
        // true. isEnglish is among the producer inputs, so switching the language rebuilds the
        // presentation.
        val isEnglish = context.resources.configuration.locales.get(0).language == "en"

        val firstResult = DiagnosticSessionStore.firstDiagnosisResult
        val firstFullResult = DiagnosticSessionStore.firstFullDiagnosisResult
        val latestDtcResult = DiagnosticSessionStore.latestDtcDiagnosisResult
        val manufacturerLookupResult = DiagnosticSessionStore.manufacturerLookupResult
        val manufacturerLookupInProgress = DiagnosticSessionStore.manufacturerLookupInProgress
        val ecuProfilePrediction = DiagnosticSessionStore.ecuProfilePrediction
        // The event log is reread only when one of these five session results changes or nothing
        // is stored yet. Entries appended to DiagnosticSessionStore.eventLog without a new result
        // keep showing the earlier list.
        val sessionChanged = composer.f(firstResult) or composer.f(firstFullResult) or composer.f(latestDtcResult) or
            composer.f(manufacturerLookupResult) or composer.f(ecuProfilePrediction)
        var eventLogSlot = composer.L()
        if (sessionChanged || eventLogSlot == empty) {
            eventLogSlot = DiagnosticSessionStore.eventLog
            composer.g0(eventLogSlot)
        }
        val eventLog = eventLogSlot as List<String>
        // These are the same inputs as the producer check below, except context, which is not
        // among these keys.
        val presentationKeys = arrayOf<Any?>(
            firstResult,
            firstFullResult,
            latestDtcResult,
            manufacturerLookupResult,
            ecuProfilePrediction,
            eventLog,
            isEnglish,
        )
        val producerChanged = composer.h(context) or composer.h(firstResult) or composer.h(firstFullResult) or
            composer.h(latestDtcResult) or composer.h(manufacturerLookupResult) or composer.h(ecuProfilePrediction) or
            composer.h(eventLog) or composer.g(isEnglish)
        var producerSlot = composer.L()
        if (producerChanged || producerSlot == empty) {
            // Builds the presentation model on a background dispatcher and publishes it to the produced state.
            val producePresentation: suspend kk0.() -> Unit = {
                (this as lk0).setValue(
                    k11.W(
                        fn.a,
                        `ReportScreenKt$ReportScreen$presentation$2$1$1`(
                            context,
                            firstResult,
                            firstFullResult,
                            latestDtcResult,
                            manufacturerLookupResult,
                            ecuProfilePrediction,
                            eventLog,
                            isEnglish,
                            null,
                        ),
                    ),
                )
            }
            producerSlot = producePresentation as gv
            composer.g0(producerSlot)
        }
        val presentationProducer = producerSlot as gv
        var presentationSlot = composer.L()
        // This is created once holding null. Until the first presentation arrives, every value
        // read from it below falls back to empty lists and maps, empty strings,
        // VehicleEcuPrediction.NONE and an identity assessment of three nulls.
        if (presentationSlot == empty) {
            presentationSlot = j60.r(null)
            composer.g0(presentationSlot)
        }
        val presentationState = presentationSlot as gc0
        val producerInstanceChanged = composer.h(presentationProducer)
        var launchSlot = composer.L()
        // The launch object is replaced only when the producer itself is replaced, which happens
        // when any producer input changes.
        if (producerInstanceChanged || launchSlot == empty) {
            launchSlot = g(presentationProducer, presentationState, null, 10)
            composer.g0(launchSlot)
        }
        // A copy of the key array is passed, so later writes to presentationKeys do not reach this
        // call.
        g00.i(presentationKeys.copyOf(), launchSlot as gv, composer)

        val diagnosis = `ReportScreen$lambda$36`(presentationState)?.diagnosis
        val effectiveEvents = `ReportScreen$lambda$36`(presentationState)?.events ?: emptyList()
        val decodedVin = `ReportScreen$lambda$36`(presentationState)?.decodedVin
        val manufacturerData = `ReportScreen$lambda$36`(presentationState)?.manufacturerVehicleData
        val effectiveEcuPrediction = `ReportScreen$lambda$36`(presentationState)?.ecuProfilePrediction
            ?: VehicleEcuPrediction.NONE
        val effectiveIdentityAssessment = `ReportScreen$lambda$36`(presentationState)?.identityAssessment
            ?: VehicleIdentityGuard.assess(null, null, null)
        val profileDtcSummaries = `ReportScreen$lambda$36`(presentationState)?.profileDtcSummaries ?: emptyList()
        val dtcRows = `ReportScreen$lambda$36`(presentationState)?.dtcRows ?: emptyList()
        val initialDtcRows = `ReportScreen$lambda$36`(presentationState)?.initialDtcRows ?: emptyList()
        val dtcClearEvents = `ReportScreen$lambda$36`(presentationState)?.dtcClearEvents ?: emptyList()
        val specialGroups = `ReportScreen$lambda$36`(presentationState)?.specialGroups ?: emptyList()
        val summaryValues = `ReportScreen$lambda$36`(presentationState)?.summaryValues ?: emptyMap()
        `ReportScreen$lambda$36`(presentationState)?.displayedMotorcycle
        val displayedEcuName = `ReportScreen$lambda$36`(presentationState)?.displayedEcuName ?: ""
        val identityNote = `ReportScreen$lambda$36`(presentationState)?.identityNote ?: ""
        val vehicleInfo = diagnosis?.vehicleInfo
        // An absent VIN becomes an empty string, which is also the only element of the arrays
        // passed with both saved states below.
        val vin = vehicleInfo?.vin ?: ""
        val storedDtcs = diagnosis?.storedDtcs ?: emptyList()
        val pendingDtcs = diagnosis?.pendingDtcs ?: emptyList()
        val permanentDtcs = diagnosis?.permanentDtcs ?: emptyList()
        val freezeFrame = diagnosis?.freezeFrame
        val ecuSpecialValues = diagnosis?.ecuSpecialValues ?: emptyList()
        // This is recomputed on every pass of this body, from the current diagnosis values or from
        // an empty list before one exists.
        val operatingHourBuckets = ReportValueFormatter.summaryKeihinOperatingHourBuckets(ecuSpecialValues, isEnglish)

        var detailsInitSlot = composer.L()
        if (detailsInitSlot == empty) {
            detailsInitSlot = b2(24)
            composer.g0(detailsInitSlot)
        }
        val detailsSavedState = u70.t(arrayOf<Any?>(vin), detailsInitSlot as ru, composer) as gc0
        var eventsInitSlot = composer.L()
        if (eventsInitSlot == empty) {
            eventsInitSlot = b2(25)
            composer.g0(eventsInitSlot)
        }
        val eventsSavedState = u70.t(arrayOf<Any?>(vin), eventsInitSlot as ru, composer) as gc0

        val currentPresentation = `ReportScreen$lambda$36`(presentationState)
        val presentationStateChanged = composer.f(presentationState)
        var readyLogSlot = composer.L()
        if (presentationStateChanged || readyLogSlot == empty) {
            // Records a summary of the prepared presentation in the raw diagnostic log.
            val logPresentationReady: suspend vj.() -> Unit = logReady@{
                // Nothing is logged until a presentation has been prepared, and a prepared one
                // without a diagnosis is skipped as well.
                val readyPresentation = `ReportScreen$lambda$36`(presentationState) ?: return@logReady
                val readyDiagnosis = readyPresentation.diagnosis
                if (readyDiagnosis != null) {
                    DiagnosticRawLogger.logAppEvent(
                        "REPORT_PRESENTATION_READY",
                        "Report presentation model prepared off the main thread",
                        buildString {
                            append("vin=").append(readyDiagnosis.vehicleInfo.vin)
                            append(";profile_family=")
                            append(readyDiagnosis.ecuProfileMatch.familyId.stableId)
                            append(";profile_matched=").append(readyDiagnosis.ecuProfileMatch.matched)
                            // Only sizes go into the log line, not the raw log or special values
                            // themselves.
                            append(";raw_log_lines=").append(readyDiagnosis.rawLog.size)
                            append(";special_value_count=").append(readyDiagnosis.ecuSpecialValues.size)
                            append(";session_log_lines=").append(readyPresentation.events.size)
                            append(";manufacturer_data=")
                            append(readyPresentation.manufacturerVehicleData != null)
                            append(";ecu_prediction_available=")
                            append(readyPresentation.ecuProfilePrediction.available)
                            append(";ecu_prediction_source=")
                            append(readyPresentation.ecuProfilePrediction.source.name)
                            // These two entries are written as fixed text here, and nothing ties
                            // them to the list drawn below.
                            append(";ui_container=LazyColumn;ui_raw_log_preview_limit=40")
                        },
                    )
                }
            }
            readyLogSlot = logPresentationReady as gv
            composer.g0(readyLogSlot)
        }
        g00.h(composer, readyLogSlot as gv, currentPresentation)

        val fillMaxSize = ou0.c
        val backgroundColor = le.c
        val rectangleShape = a61.e
        val screenModifier = m90.j(fillMaxSize, backgroundColor, rectangleShape)
        val boxMeasurePolicy = oa.c(a3.e, false)
        val boxKeyHash = composer.T.hashCode()
        val boxLocalMap = composer.l()
        val boxModifier = t4.H(composer, screenModifier)
        val nodeConstructor = vg.b
        composer.Z()
        if (composer.S) {
            composer.k(nodeConstructor)
        } else {
            composer.j0()
        }
        val setMeasurePolicy = vg.e
        a70.s(composer, setMeasurePolicy, boxMeasurePolicy)
        val setLocalMap = vg.d
        a70.s(composer, setLocalMap, boxLocalMap)
        val setKeyHash = vg.f
        a70.j(composer, boxKeyHash, setKeyHash)
        val setCompositeKey = vg.g
        a70.q(composer, setCompositeKey)
        val setModifier = vg.c
        a70.s(composer, setModifier, boxModifier)

        val topStripeAlignment = k11.j(a3.f)
        val fillMaxWidth = ou0.a
        val topStripe = ou0.b(topStripeAlignment.c(fillMaxWidth), 48.0f)
        val accentColor = QdtRed
        oa.a(m90.j(topStripe, accentColor, rectangleShape), composer, 0)
        oa.a(m90.j(ou0.b(k11.j(a3.l).c(fillMaxWidth), 48.0f), accentColor, rectangleShape), composer, 0)

        val columnPadding = k11.N(fillMaxSize, 24.0f, 0.0f, 2)
        val columnMeasurePolicy = we.a(h00.b, a3.p, composer, 0)
        val columnKeyHash = composer.T.hashCode()
        val columnLocalMap = composer.l()
        val columnModifier = t4.H(composer, columnPadding)
        composer.Z()
        if (composer.S) {
            composer.k(nodeConstructor)
        } else {
            composer.j0()
        }
        a70.s(composer, setMeasurePolicy, columnMeasurePolicy)
        a70.s(composer, setLocalMap, columnLocalMap)
        p2.t(columnKeyHash, composer, setKeyHash, composer, setCompositeKey)
        a70.s(composer, setModifier, columnModifier)

        val baseModifier = ia0.a
        l80.b(composer, ou0.b(baseModifier, 78.0f))
        val title = a70.t(R.string.report_title, composer)
        val textColor = TextBlack
        val titleSize = u70.q(22)
        zy0.b(title, null, textColor, titleSize, iu.g, AppFont, 0L, null, 0L, 0, false, 0, 0, null, composer, 14180736, 0, 261930)
        l80.b(composer, ou0.b(baseModifier, 28.0f))
        val listWeight = i30(1.0f, true)
        val listPadding = k11.h(24.0f)
        // Every value handed to ReportListContent below is listed here. A value added to that call
        // but not to this check would leave the list built from its earlier value.
        val contentChanged = composer.f(presentationState) or composer.h(firstResult) or composer.h(firstFullResult) or
            composer.h(diagnosis) or composer.f(vin) or composer.h(operatingHourBuckets) or composer.g(isEnglish) or
            composer.h(summaryValues) or composer.f(decodedVin) or composer.h(effectiveEcuPrediction) or
            composer.f(displayedEcuName) or composer.f(effectiveIdentityAssessment) or composer.f(identityNote) or
            composer.h(vehicleInfo) or composer.g(manufacturerLookupInProgress) or composer.h(manufacturerData) or
            composer.h(storedDtcs) or composer.h(pendingDtcs) or composer.h(permanentDtcs) or
            composer.h(profileDtcSummaries) or composer.h(dtcRows) or composer.h(initialDtcRows) or
            composer.h(dtcClearEvents) or composer.h(ecuSpecialValues) or composer.h(specialGroups) or
            composer.h(freezeFrame) or composer.f(settings) or composer.f(detailsSavedState) or
            composer.h(effectiveEvents) or composer.f(eventsSavedState)
        var contentSlot = composer.L()
        if (contentChanged || contentSlot == empty) {
            contentSlot = ReportListContent(
                firstResult, firstFullResult, diagnosis, manufacturerLookupInProgress,
                manufacturerData, initialDtcRows, dtcClearEvents, ecuSpecialValues, settings, presentationState, vin,
                operatingHourBuckets, isEnglish, summaryValues, decodedVin, effectiveEcuPrediction, displayedEcuName,
                effectiveIdentityAssessment, identityNote, vehicleInfo, storedDtcs, pendingDtcs, permanentDtcs,
                profileDtcSummaries, dtcRows, specialGroups, freezeFrame, detailsSavedState, effectiveEvents,
                eventsSavedState,
            )
            composer.g0(contentSlot)
        }
        a61.d(384, 506, null, null, null, composer, null, contentSlot as cv, null, listWeight, listPadding, false)
        DividerLine(composer, 0)

        // Export needs a diagnosis, no diagnosis run, no manufacturer lookup and no blocking
        // message. While a blocking message is set, both share and save stay disabled.
        val exportEnabled = diagnosis != null && !ObdRuntimeSession.diagnosisRunning &&
            !manufacturerLookupInProgress && `ReportScreen$lambda$32`(blockingWorkMessageState) == null
        // Share and save are built from the same inputs and differ only in the final 0 or 1.
        // blockingWorkMessageState is not checked because the same state object is kept from the
        // moment it was first stored.
        val shareChanged = composer.h(diagnosis) or composer.g(manufacturerLookupInProgress) or
            composer.h(context) or composer.h(coroutineScope)
        var shareSlot = composer.L()
        if (shareChanged || shareSlot == empty) {
            shareSlot = ReportExportAction(diagnosis, manufacturerLookupInProgress, context, coroutineScope, blockingWorkMessageState, 0)
            composer.g0(shareSlot)
        }
        val onShare = shareSlot as ru
        val saveChanged = composer.h(diagnosis) or composer.g(manufacturerLookupInProgress) or
            composer.h(context) or composer.h(coroutineScope)
        var saveSlot = composer.L()
        if (saveChanged || saveSlot == empty) {
            saveSlot = ReportExportAction(diagnosis, manufacturerLookupInProgress, context, coroutineScope, blockingWorkMessageState, 1)
            composer.g0(saveSlot)
        }
        ShareSaveRow(exportEnabled, onShare, saveSlot as ru, composer, 0)
        DividerLine(composer, 0)

        val backLabel = a70.t(R.string.back, composer)
        // True only when the argument bits of dirty equal 4, the value set above when
        // composer.h(reportScreenArg) returned true. So the back action is rebuilt only for that
        // case or when nothing is stored yet.
        val backChanged = (dirty and 0xe) == 4
        var backSlot = composer.L()
        if (backChanged || backSlot == empty) {
            backSlot = ci(reportScreenArg, 12)
            composer.g0(backSlot)
        }
        TextActionButton_iJQMabo(backLabel, textColor, backSlot as ru, composer, 48)
        DividerLine(composer, 0)
        l80.b(composer, ou0.b(baseModifier, 72.0f))
        composer.p(true)

        // The overlay is drawn only while a blocking message is set, the same condition that keeps
        // export disabled.
        val blockingWorkMessage = `ReportScreen$lambda$32`(blockingWorkMessageState)
        if (blockingWorkMessage == null) {
            composer.W(-2107575942)
        } else {
            composer.W(-2107575941)
            BlockingWorkOverlay(blockingWorkMessage, composer, 0)
        }
        composer.p(false)
        composer.p(true)
    } else {
        com.dradavia.coodiag.R()
    }
    // The caller's original changed value is passed on here, not dirty.
    val restartScope = composer.r()
    if (restartScope != null) {
        restartScope.d = di(reportScreenArg, changed, 2)
    }
}
