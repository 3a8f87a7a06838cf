/*
 * Runs generic OBD diagnoses through GenericObdDiagnosticManager and shows the fault codes found,
 * grouped as stored, pending, permanent and per-module, each with a description. runDiagnosis and
 * clearCodes share the running flag, which turns away a second task and switches the body between
 * progress text and results. Both run the manager and describeCodes on IO and publish the result
 * and its descriptions together. Starts, confirmed clears and clear outcomes are recorded in
 * DiagnosticSessionStore. On success, a confirmed clear is followed by a fresh DTC-only read.
 */
package com.dradavia.coodiag.ui.screens.diagnosis

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import com.dradavia.coodiag.core.diagnosis.GenericObdDiagnosticManager
import com.dradavia.coodiag.core.diagnosis.GenericObdDiagnosticResult
import com.dradavia.coodiag.core.dtc.DtcResolver
import com.dradavia.coodiag.core.session.DiagnosticSessionStore
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ComposerImpl
import java.util.Locale

/**
 * onOpenDtcDetail takes no arguments; its button appears only below a successful result.
 */
@Composable
fun DiagnosisScreen(onBackClick: () -> Unit, onOpenDtcDetail: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // One manager per composition, shared by every diagnosis run and by clearCodes.
    val manager = remember { GenericObdDiagnosticManager(context) }
    var running by remember { mutableStateOf(false) }
    var progress by remember { mutableStateOf("") }
    // Holds a string resource id that is resolved only when the heading is drawn. The heading
    // therefore names whichever task produced the current result.
    var modeLabel by remember { mutableStateOf(R.string.diagnosis_dtc_mode_label) }
    // Null before the first run. runDiagnosis resets it, while clearCodes keeps the previous
    // result until the re-read replaces it.
    var result by remember { mutableStateOf<GenericObdDiagnosticResult?>(null) }
    // Code -> description, resolved off the main thread together with the result.
    var descriptions by remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Shown above the result whenever nothing is running. runDiagnosis clears it, so it lasts only
    // until the next diagnosis.
    var clearMessage by remember { mutableStateOf("") }
    var showClearDialog by remember { mutableStateOf(false) }
    // Over the USB link the screen says so and counts the seconds of a running task.
    val usb = ObdRuntimeSession.INSTANCE.hasOpenDiagnosticTransport()
    var elapsedSeconds by remember { mutableStateOf(0) }
    // Keyed on running, the effect restarts whenever running changes. It zeroes the counter both
    // when a task starts and when it ends. Without an open transport the loop never runs and the
    // counter stays 0. With a transport, a task lasting 3.5 s shows 0, 1, 2, 3.
    LaunchedEffect(running) {
        elapsedSeconds = 0
        while (running && usb) {
            delay(1_000)
            elapsedSeconds++
        }
    }

    // Runs one diagnosis task on IO; the started event goes to the session history first.
    fun runDiagnosis(label: Int, startedEvent: Int, task: suspend () -> GenericObdDiagnosticResult) {
        if (running) return
        running = true
        modeLabel = label
        result = null
        clearMessage = ""
        progress = context.getString(R.string.diagnosis_analyzing)
        // startedEvent is a resource id; it is turned into text in the current language before
        // being stored.
        DiagnosticSessionStore.addEvent(context.getString(startedEvent))
        scope.launch {
            // The task and describeCodes run in one IO block and come back as a pair, so the
            // descriptions always belong to the result they are shown with.
            val (finished, described) =
                withContext(Dispatchers.IO) { task().let { it to describeCodes(context, it) } }
            // Result and descriptions are written before running goes false, with no suspension in
            // between. The result view therefore never draws with stale descriptions.
            result = finished
            descriptions = described
            running = false
        }
    }

    // Clears the codes and, when the ECU confirmed it, reads them again.
    fun clearCodes() {
        // The dialog closes first, even when a task is already running and the clear is then
        // ignored.
        showClearDialog = false
        if (running) return
        running = true
        DiagnosticSessionStore.addEvent(context.getString(R.string.diagnosis_clear_confirmed))
        progress = context.getString(R.string.diagnosis_clear_running)
        scope.launch {
            val cleared = withContext(Dispatchers.IO) { manager.clearDtcs() }
            clearMessage =
                context.getString(if (cleared) R.string.diagnosis_clear_success else R.string.diagnosis_clear_failed)
            DiagnosticSessionStore.addEvent(clearMessage)
            // On a failed clear, the previous result stays in place under its old heading, below
            // the failure message.
            if (cleared) {
                // The heading switches to the DTC-only label for the re-read, whichever task
                // produced the previous result.
                modeLabel = R.string.diagnosis_dtc_mode_label
                progress = context.getString(R.string.diagnosis_after_clear_started)
                val (finished, described) =
                    withContext(Dispatchers.IO) {
                        manager.runDtcOnlyDiagnosis().let { it to describeCodes(context, it) }
                    }
                result = finished
                descriptions = described
            }
            // running goes false on both paths. That ends the elapsed counter and brings back the
            // message and the result.
            running = false
        }
    }

    // Tapping outside and pressing cancel do the same thing: they close the dialog and set the
    // cancelled message. That message is shown but not added to the session history.
    if (showClearDialog) AlertDialog(
        onDismissRequest = {
            showClearDialog = false
            clearMessage = context.getString(R.string.diagnosis_clear_cancelled)
        },
        title = { `ComposableSingletons$DiagnosisScreenKt`.clearTitleContent(ComposerImpl.requireCurrent(), 0) },
        text = { `ComposableSingletons$DiagnosisScreenKt`.clearTextContent(ComposerImpl.requireCurrent(), 0) },
        confirmButton = {
            TextButton(onClick = { clearCodes() }) {
                `ComposableSingletons$DiagnosisScreenKt`.deleteButtonContent(this, ComposerImpl.requireCurrent(), 0)
            }
        },
        dismissButton = {
            TextButton(onClick = {
                showClearDialog = false
                clearMessage = context.getString(R.string.diagnosis_clear_cancelled)
            }) {
                `ComposableSingletons$DiagnosisScreenKt`.cancelButtonContent(this, ComposerImpl.requireCurrent(), 0)
            }
        },
    )

    // White screen with 48dp red bars at the top and bottom. The 78dp and 72dp spacers keep the
    // column's content clear of the bars, with 30dp and 24dp gaps.
    Box(modifier = Modifier.fillMaxSize().background(Color.White)) {
        Box(modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth().height(48.dp).background(QdtRed))
        Box(modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(48.dp).background(QdtRed))
        Column(modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp)) {
            Spacer(modifier = Modifier.height(78.dp))
            Text(
                stringResource(R.string.diagnosis_title),
                color = TextBlack,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = AppFont,
            )
            // The USB label under the title appears only while the session reports an open
            // diagnostic transport.
            if (usb) {
                Text(
                    stringResource(R.string.diagnosis_usb_mode_label),
                    color = TextGrey,
                    fontSize = 14.sp,
                    fontFamily = AppFont,
                )
            }
            Spacer(modifier = Modifier.height(28.dp))
            // weight(1f) gives the scrolling part all the leftover height, keeping the back button
            // at the bottom.
            Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                DividerLine()
                TextActionButton(stringResource(R.string.diagnosis_button), color = QdtRed) {
                    runDiagnosis(R.string.diagnosis_quick_mode_label, R.string.diagnosis_quick_started) {
                        manager.runQuickDiagnosis()
                    }
                }
                DividerLine()
                TextActionButton(stringResource(R.string.diagnosis_full_button), color = QdtRed) {
                    runDiagnosis(R.string.diagnosis_full_mode_label, R.string.diagnosis_full_started) {
                        // onProgress replaces the progress line with each message the manager
                        // reports. The quick run has no callback, so it keeps the analysing text
                        // until it finishes.
                        manager.runGenericDiagnosisProgressive(onProgress = { progress = it.message })
                    }
                }
                DividerLine()
                Spacer(modifier = Modifier.height(20.dp))
                // While a task runs only progress is drawn; the clear message and the result stay
                // hidden until it ends.
                if (running) {
                    if (usb) {
                        Text(
                            stringResource(R.string.diagnosis_usb_progress_title),
                            color = TextBlack,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = AppFont,
                        )
                        Text(
                            stringResource(R.string.diagnosis_usb_progress_elapsed, elapsedSeconds),
                            color = TextGrey,
                            fontSize = 14.sp,
                            fontFamily = AppFont,
                        )
                        Text(
                            stringResource(R.string.diagnosis_usb_progress_background),
                            color = TextGrey,
                            fontSize = 14.sp,
                            fontFamily = AppFont,
                        )
                    }
                    // Over USB, the progress line comes after the elapsed-time lines.
                    Text(progress, color = TextGrey, fontSize = 14.sp, fontFamily = AppFont)
                } else {
                    if (clearMessage.isNotEmpty()) {
                        Text(
                            clearMessage,
                            modifier = Modifier.padding(bottom = 12.dp),
                            color = TextBlack,
                            fontSize = 14.sp,
                            fontFamily = AppFont,
                        )
                    }
                    result?.let { shown ->
                        SectionTitle(stringResource(modeLabel))
                        if (!shown.success) {
                            // A blank error message falls back to the generic failure text.
                            Text(
                                shown.errorMessage.ifBlank { stringResource(R.string.diagnosis_failed) },
                                color = QdtRed,
                                fontSize = 14.sp,
                                fontFamily = AppFont,
                            )
                        } else {
                            // Codes from every module are flattened into one section.
                            val moduleCodes = shown.moduleDtcResults.flatMap { it.dtcs }
                            DtcSection(stringResource(R.string.diagnosis_stored_faults), shown.storedDtcs, descriptions)
                            DtcSection(
                                stringResource(R.string.diagnosis_pending_faults),
                                shown.pendingDtcs,
                                descriptions,
                            )
                            DtcSection(
                                stringResource(R.string.diagnosis_permanent_faults),
                                shown.permanentDtcs,
                                descriptions,
                            )
                            // describeCodes keys module codes by baseCode, so here each
                            // displayCode is given the description of its baseCode.
                            DtcSection(
                                stringResource(R.string.diagnosis_profile_faults),
                                moduleCodes.map { it.displayCode },
                                moduleCodes.associate { it.displayCode to descriptions[it.baseCode].orEmpty() },
                            )
                            // anyCodes chooses between the no-fault line with its hint and the
                            // hint shown when codes were found.
                            val anyCodes =
                                shown.storedDtcs.isNotEmpty() || shown.pendingDtcs.isNotEmpty() ||
                                    shown.permanentDtcs.isNotEmpty() || moduleCodes.isNotEmpty()
                            if (!anyCodes) {
                                Text(
                                    stringResource(R.string.diagnosis_no_dtcs),
                                    color = TextBlack,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = AppFont,
                                )
                            }
                            Text(
                                stringResource(
                                    if (anyCodes) {
                                        R.string.diagnosis_quick_dtc_hint
                                    } else {
                                        R.string.diagnosis_quick_no_dtc_hint
                                    },
                                ),
                                modifier = Modifier.padding(vertical = 8.dp),
                                color = TextGrey,
                                fontSize = 12.sp,
                                fontFamily = AppFont,
                            )
                            DividerLine()
                            TextActionButton(
                                stringResource(R.string.report_title),
                                color = QdtRed,
                                onClick = onOpenDtcDetail,
                            )
                            DividerLine()
                            // This only opens the confirmation dialog; clearing starts from the
                            // dialog's confirm button.
                            TextActionButton(stringResource(R.string.diagnosis_clear_codes), color = QdtRed) {
                                showClearDialog = true
                            }
                            DividerLine()
                        }
                    }
                }
                Spacer(modifier = Modifier.height(24.dp))
            }
            DividerLine()
            TextActionButton(stringResource(R.string.back), color = TextBlack, onClick = onBackClick)
            DividerLine()
            Spacer(modifier = Modifier.height(72.dp))
        }
    }
}

/**
 * The name in the app's language, the other language when it is blank; the UDS module codes are
 * described by their base code.
 */
private fun describeCodes(context: Context, result: GenericObdDiagnosticResult): Map<String, String> {
    // Only the language code "en" selects English names; every other locale prefers nameDe.
    val english = Locale.getDefault().language == "en"
    // Stored, pending and permanent codes are used as they are; module codes contribute their base
    // codes.
    val codes =
        result.storedDtcs + result.pendingDtcs + result.permanentDtcs +
            result.moduleDtcResults.flatMap { module -> module.dtcs.map { it.baseCode } }
    // distinct means each code is resolved once. For example, a code that is both stored and
    // pending yields one map entry, shared by both sections.
    return codes.distinct().associateWith { code ->
        val definition = DtcResolver.INSTANCE.resolve(context, code)
        if (english) {
            definition.nameEn.ifBlank { definition.nameDe }
        } else {
            definition.nameDe.ifBlank { definition.nameEn }
        }
    }
}

@Composable
private fun DtcSection(
    title: String,
    codes: List<String>,
    descriptions: Map<String, String>,
) {
    // An empty list draws nothing: no title, no rows and no trailing spacer.
    if (codes.isEmpty()) return
    SectionTitle(title)
    codes.forEach { code ->
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(code, color = QdtRed, fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = AppFont)
            Spacer(modifier = Modifier.width(12.dp))
            // A code missing from the map shows with an empty description.
            Text(
                descriptions[code].orEmpty(),
                color = TextBlack,
                fontSize = 14.sp,
                modifier = Modifier.weight(1f),
                fontFamily = AppFont,
            )
        }
        DividerLine()
    }
    Spacer(modifier = Modifier.height(16.dp))
}

/**
 * Draws the heading followed by a 12dp gap.
 */
@Composable
private fun SectionTitle(title: String) {
    Text(title, color = TextBlack, fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = AppFont)
    Spacer(modifier = Modifier.height(12.dp))
}

/**
 * Calling wrapContentHeight after the fixed 64dp height centres the text vertically within the
 * row.
 */
@Composable
private fun TextActionButton(
    text: String,
    color: Color,
    onClick: () -> Unit,
) {
    // clickable is applied to the full 64dp height before wrapContentHeight, so the whole row is
    // tappable, not just the text.
    Text(
        text,
        color = color,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        modifier =
            Modifier.fillMaxWidth()
                .height(64.dp)
                .clickable(onClick = onClick)
                .wrapContentHeight(),
        textAlign = TextAlign.Center,
        fontFamily = AppFont,
    )
}

@Composable
private fun DividerLine() {
    // A full-width 1dp box in LineGrey serves as the divider between rows.
    Box(
        modifier =
            Modifier.fillMaxWidth()
                .height(1.dp)
                .background(LineGrey),
    )
}

/**
 * Palette for this screen, as opaque ARGB values; these constants are private to the file.
 */
private val QdtRed = Color(0xFFC90012)
private val TextBlack = Color(0xFF050505)
private val TextGrey = Color(0xFF6F6F6F)
private val LineGrey = Color(0xFFD8D8D8)
private val AppFont = FontFamily.SansSerif
