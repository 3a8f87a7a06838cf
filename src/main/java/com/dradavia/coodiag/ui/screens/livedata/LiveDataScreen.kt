/*
 * Drives the live-data screen: it finds which PIDs the connected ECU supports, lets the user pick
 * some, polls the picked ones one request at a time on a 25 ms tick scheduler, and lists the
 * latest value per PID grouped by category. All screen state sits in remembered MutableStates
 * inside LiveDataScreen, and the connection and recordings are read from ObdRuntimeSession and
 * LiveDataRecordingStore through INSTANCE. The order is fixed: loadInitialLiveData fills
 * availablePids first, the selection dialog picks from that list, and each confirmed selection
 * restarts the polling effect. The chart and log buttons each step through IDLE, RECORDING, READY
 * and SAVING, and only one of them can leave IDLE at a time because both feed the same recording
 * store.
 */
package com.dradavia.coodiag.ui.screens.livedata

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import com.dradavia.coodiag.core.livedata.GenericLiveDataManager
import com.dradavia.coodiag.core.livedata.LiveDataChartSample
import com.dradavia.coodiag.core.livedata.LiveDataPid
import com.dradavia.coodiag.core.livedata.LiveDataRecordingStore
import com.dradavia.coodiag.core.livedata.LiveDataValue
import com.dradavia.coodiag.core.logging.DiagnosticRawLogger
import com.dradavia.coodiag.core.session.DiagnosticSessionStore
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal val TextBlack = Color(0xFF050505)
internal val TextGrey = Color(0xFF6F6F6F)
private val QdtRed = Color(0xFFC90012)
private val LineGrey = Color(0xFFD8D8D8)

/**
 * Every piece of state lives in remember blocks, so leaving the screen drops the selection, the
 * shown values and both export states. Only the objects reached through INSTANCE outlive it.
 */
@Composable
fun LiveDataScreen(
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // Only the first configured locale is checked. Any language other than "en" gets the German
    // group labels and German names first, so a French device shows "Motor" rather than "Engine".
    val isEnglish = context.resources.configuration.locales[0].language == "en"

    val loading = remember { mutableStateOf(true) }
    // The status starts as the querying text because loadInitialLiveData only runs in a
    // LaunchedEffect after the first composition.
    val statusText = remember { mutableStateOf(context.getString(R.string.live_data_querying)) }
    val supportedPids = remember { mutableStateOf<Set<String>>(emptySet()) }
    val availablePids = remember { mutableStateOf<List<LiveDataPid>>(emptyList()) }
    val selectedPids = remember { mutableStateOf<Set<String>>(emptySet()) }
    val liveValues = remember { mutableStateOf<List<LiveDataValue>>(emptyList()) }
    val showSelectionDialog = remember { mutableStateOf(false) }
    val chartExportState = remember { mutableStateOf(LiveExportState.IDLE) }
    val logExportState = remember { mutableStateOf(LiveExportState.IDLE) }
    val scope = rememberCoroutineScope()

    // Computed once per composition of the screen, so a profile match that changes while the
    // screen is open is not seen here. A null match, an unmatched result or any other family all
    // give false.
    val selectedProfileFamily =
        remember {
            val match = DiagnosticSessionStore.currentProfileMatchForActiveConnection()
            match?.matched == true &&
                (
                    match.familyId == EcuFamilyId.KEIHIN_4T ||
                        match.familyId == EcuFamilyId.KWP2000_KLINE
                )
        }
    // True as soon as either export leaves IDLE, including READY. While it is true, Back and the
    // select-values button do nothing.
    val diagnosisBusy = chartExportState.value != LiveExportState.IDLE || logExportState.value != LiveExportState.IDLE
    // Used only to colour the select-values button. Its click handler checks loading,
    // diagnosisBusy and the connection again by itself.
    val diagnosisBlocked = loading.value || diagnosisBusy || !isObdConnected()
    val kwpLiveDataLogging = selectedProfileFamily

    // The export runs on the IO dispatcher. An exception or a false result is reported through
    // statusText as a failure rather than thrown. On failure the state stays READY so the user can retry.
    suspend fun saveChartSamples(samples: List<LiveDataChartSample>) {
        val saved =
            withContext(Dispatchers.IO) {
                runCatching {
                    saveChartPdf(
                        context = context,
                        samples = samples,
                        isEnglish = isEnglish,
                    )
                }.getOrDefault(false)
            }
        // State is written after withContext resumes on the caller's dispatcher, not on the IO
        // thread. A saved export returns to IDLE, so the next click starts a new recording.
        if (saved) {
            chartExportState.value = LiveExportState.IDLE
            statusText.value = context.getString(R.string.live_data_chart_saved)
        } else {
            chartExportState.value = LiveExportState.READY
            statusText.value = context.getString(R.string.live_data_chart_save_failed)
        }
    }

    // Same flow as saveChartSamples but through saveCsv. On failure logExportState stays READY,
    // and the next log click saves again from the samples the store returns at that moment.
    suspend fun saveLogSamples(samples: List<LiveDataChartSample>) {
        val saved =
            withContext(Dispatchers.IO) {
                runCatching {
                    saveCsv(
                        context = context,
                        samples = samples,
                        isEnglish = isEnglish,
                    )
                }.getOrDefault(false)
            }
        if (saved) {
            logExportState.value = LiveExportState.IDLE
            statusText.value = context.getString(R.string.live_data_log_saved)
        } else {
            logExportState.value = LiveExportState.READY
            statusText.value = context.getString(R.string.live_data_log_save_failed)
        }
    }

    // Each click moves the chart export one step: IDLE starts recording, RECORDING stops it and
    // checks the samples, READY launches the save, SAVING ignores the click. A trace: IDLE goes to
    // RECORDING, then to READY if samples exist, then to SAVING, then to IDLE if saved or back to
    // READY if not.
    fun handleChartExport() {
        when (chartExportState.value) {
            LiveExportState.IDLE -> {
                if (selectedPids.value.isEmpty()) {
                    statusText.value = context.getString(R.string.live_data_select_values_first)
                    return
                }
                // A blocked start gives no status message and leaves the button in IDLE. The check
                // on logExportState keeps the two exports from recording into the shared store at
                // the same time.
                if (loading.value || logExportState.value != LiveExportState.IDLE || !isObdConnected()) return
                LiveDataRecordingStore.INSTANCE.startRecording()
                chartExportState.value = LiveExportState.RECORDING
                statusText.value = context.getString(R.string.live_data_chart_recording)
            }

            LiveExportState.RECORDING -> {
                // Recording stops before the samples are read. An empty result sends the button
                // straight back to IDLE instead of offering an empty export.
                LiveDataRecordingStore.INSTANCE.stopRecording()
                val samples = LiveDataRecordingStore.INSTANCE.getSamples()
                if (samples.isEmpty()) {
                    chartExportState.value = LiveExportState.IDLE
                    statusText.value = context.getString(R.string.live_data_no_data_recorded)
                } else {
                    chartExportState.value = LiveExportState.READY
                    statusText.value = context.getString(R.string.live_data_chart_ready)
                }
            }

            LiveExportState.READY -> {
                // Samples are fetched from the store again at save time, so READY relies on the
                // store still holding the last recording. They are copied to a local before
                // launching, so the coroutine saves exactly this list.
                val samples = LiveDataRecordingStore.INSTANCE.getSamples()
                chartExportState.value = LiveExportState.SAVING
                statusText.value = context.getString(R.string.live_data_chart_saving)
                // Launched on the composition's scope, so leaving the screen cancels the save
                // coroutine. Back is already disabled while SAVING.
                scope.launch { saveChartSamples(samples) }
            }

            LiveExportState.SAVING -> Unit
        }
    }

    // The same four-step cycle as handleChartExport, writing logExportState and using the log
    // strings. Here the chart state is what blocks a new start.
    fun handleLogExport() {
        when (logExportState.value) {
            LiveExportState.IDLE -> {
                if (selectedPids.value.isEmpty()) {
                    statusText.value = context.getString(R.string.live_data_select_values_first)
                    return
                }
                if (loading.value || chartExportState.value != LiveExportState.IDLE || !isObdConnected()) return
                LiveDataRecordingStore.INSTANCE.startRecording()
                logExportState.value = LiveExportState.RECORDING
                statusText.value = context.getString(R.string.live_data_log_recording)
            }

            LiveExportState.RECORDING -> {
                LiveDataRecordingStore.INSTANCE.stopRecording()
                val samples = LiveDataRecordingStore.INSTANCE.getSamples()
                if (samples.isEmpty()) {
                    logExportState.value = LiveExportState.IDLE
                    statusText.value = context.getString(R.string.live_data_no_data_recorded)
                } else {
                    logExportState.value = LiveExportState.READY
                    statusText.value = context.getString(R.string.live_data_log_ready)
                }
            }

            LiveExportState.READY -> {
                val samples = LiveDataRecordingStore.INSTANCE.getSamples()
                logExportState.value = LiveExportState.SAVING
                statusText.value = context.getString(R.string.live_data_log_saving)
                scope.launch { saveLogSamples(samples) }
            }

            LiveExportState.SAVING -> Unit
        }
    }

    // Sets loading and the querying status, checks the link, runs PID discovery on the IO
    // dispatcher, then publishes the sorted list of known definitions. Each exit path except
    // cancellation clears loading, and every failure path also empties the PID sets and values.
    suspend fun loadInitialLiveData() {
        loading.value = true
        statusText.value = context.getString(R.string.live_data_querying)

        if (!isObdConnected()) {
            supportedPids.value = emptySet()
            availablePids.value = emptyList()
            liveValues.value = emptyList()
            statusText.value = context.getString(R.string.live_data_no_obd)
            loading.value = false
            return
        }

        // A new GenericLiveDataManager is built here, and the polling effect builds its own, so no
        // manager instance is shared between discovery and polling.
        val manager = GenericLiveDataManager()
        val discovered =
            withContext(Dispatchers.IO) {
                manager.discoverSupportedPids()
            }
        // If the effect was cancelled during discovery, nothing more is written and loading stays
        // true.
        if (!currentCoroutineContext().isActive) return

        // The connection is checked again because it can drop during discovery. Without this
        // check, results from a dead link would be published.
        if (!isObdConnected()) {
            supportedPids.value = emptySet()
            availablePids.value = emptyList()
            liveValues.value = emptyList()
            statusText.value = context.getString(R.string.live_data_disconnected)
            loading.value = false
            return
        }

        supportedPids.value = discovered
        // Sorted by group order, then by localized name. Both the polling order and the order of
        // shown values come from this list, through orderedSelectedPids.
        availablePids.value =
            manager
                .getKnownSupportedDefinitions(discovered)
                .sortedWith(
                    compareBy<LiveDataPid>(
                        { liveDataGroupOrder(liveDataGroupName(it.pid, isEnglish)) },
                        { localizedPidName(it, isEnglish) },
                    ),
                )
        // This count is restored by the polling effect whenever the selection becomes empty again.
        statusText.value =
            if (availablePids.value.isEmpty()) {
                context.getString(R.string.live_data_none_available)
            } else {
                context.getString(R.string.live_data_available_count, availablePids.value.size)
            }
        loading.value = false
    }

    // Marks live data as running in the session while this screen is composed. onDispose clears
    // the mark on every way out, including Back.
    DisposableEffect(Unit) {
        ObdRuntimeSession.INSTANCE.setLiveDataRunning(true)
        onDispose {
            ObdRuntimeSession.INSTANCE.setLiveDataRunning(false)
        }
    }
    // Keyed on a value that never changes during the screen's lifetime. The start event is
    // therefore logged once, and the finish event with the log upload runs on dispose, and only
    // for KWP/Keihin profiles.
    DisposableEffect(kwpLiveDataLogging) {
        // The start event is only written when the KWP/Keihin condition holds. KwpLogDisposer gets
        // the same flag.
        if (kwpLiveDataLogging) {
            DiagnosticRawLogger.logEvent("LIVE_DATA_DIAGNOSIS_STARTED", "Read-only KWP/Keihin LiveData test started")
        }
        // Its return value is the effect's dispose result, which is why it is the last expression
        // of the block.
        KwpLogDisposer(kwpLiveDataLogging, context)
    }

    // Keyed on Unit, so discovery runs once per composition of the screen and is never repeated by
    // recomposition.
    LaunchedEffect(Unit) {
        loadInitialLiveData()
    }

    // Keyed on both the selection and the available list. A new selection, or discovery finishing,
    // cancels the running loop and starts a new one with empty scheduler maps. The first run, with
    // nothing selected yet, returns at once.
    LaunchedEffect(selectedPids.value, availablePids.value) {
        // Matches the 25 ms tick defined at the bottom of the file, kept as a local here.
        val schedulerTickMs = 25L
        // Last poll time per PID
        val intervalMs = mutableMapOf<String, Long>()
        // Holds the newest value per uppercased PID across iterations, so a PID keeps being shown
        // between its polls.
        val lastValueByPid = mutableMapOf<String, LiveDataValue>()
        // Seeded from the values already on screen. After a restart lastValueByPid is empty, so
        // the first poll replaces the shown list with just that one PID, and the list fills up as
        // the other PIDs are read.
        var previousValues: List<LiveDataValue> = liveValues.value
        // Follows availablePids order (group, then name), not the order in which PIDs were ticked.
        // A selected code missing from availablePids is never polled.
        val orderedSelectedPids =
            availablePids.value
                .map { it.pid.uppercase(Locale.US) }
                .filter { it in selectedPids.value }

        // With nothing selected the shown values are cleared. The available-count status comes
        // back only once loading has finished and something is available.
        if (selectedPids.value.isEmpty()) {
            liveValues.value = emptyList()
            if (!loading.value && availablePids.value.isNotEmpty()) {
                statusText.value = context.getString(R.string.live_data_available_count, availablePids.value.size)
            }
            return@LaunchedEffect
        }

        if (!isObdConnected()) {
            liveValues.value = emptyList()
            statusText.value = context.getString(R.string.live_data_disconnected)
            return@LaunchedEffect
        }

        val manager = GenericLiveDataManager()
        // Shows the number of selected codes, which can be more than the number actually polled if
        // a code is not in availablePids.
        statusText.value = context.getString(R.string.live_data_selected_count, selectedPids.value.size)

        // The loop ends on cancellation, on an empty selection or on disconnect. The disconnect
        // check runs before each request and again after it.
        while (isActive && selectedPids.value.isNotEmpty()) {
            if (!isObdConnected()) {
                liveValues.value = emptyList()
                statusText.value = context.getString(R.string.live_data_disconnected)
                break
            }

            val now = System.currentTimeMillis()
            // dueLiveDataPids returns at most one PID, so each iteration sends at most one
            // request.
            val pidToRead = dueLiveDataPids(orderedSelectedPids, intervalMs, now).firstOrNull()

            // When nothing is due, the loop sleeps one tick and tries again. Example: with only
            // one 1000 ms PID selected, about 40 ticks pass between its polls.
            if (pidToRead == null) {
                delay(schedulerTickMs)
                continue
            }

            // The poll time is stamped before the request, so the interval counts from when the
            // request starts. A slow request uses up part of its own interval.
            intervalMs[pidToRead] = now

            val values =
                withContext(if (kwpLiveDataLogging) Dispatchers.IO + NonCancellable else Dispatchers.IO) {
                    pollSelectedPidValues(manager, pidToRead)
                }
            // A single poll can return several values. Only the first value per uppercased PID is
            // kept.
            val parsedValues = values.distinctBy { it.pid.uppercase(Locale.US) }
            if (!isActive) break
            if (!isObdConnected()) {
                liveValues.value = emptyList()
                statusText.value = context.getString(R.string.live_data_disconnected)
                break
            }

            for (value in parsedValues) {
                lastValueByPid[value.pid.uppercase(Locale.US)] = value
            }

            // Rebuilt in orderedSelectedPids order. PIDs that have not answered yet are left out,
            // not shown as blank.
            val visibleValues = orderedSelectedPids.mapNotNull { lastValueByPid[it] }

            // List equality avoids writing identical state, so the UI only recomposes when a shown
            // value changes.
            if (visibleValues != previousValues) {
                liveValues.value = visibleValues
                previousValues = visibleValues
            }

            // Values are recorded only while one of the exports is RECORDING and the poll returned
            // something. The store gets the current selection along with the values.
            if (parsedValues.isNotEmpty() &&
                (chartExportState.value == LiveExportState.RECORDING || logExportState.value == LiveExportState.RECORDING)
            ) {
                LiveDataRecordingStore.INSTANCE.addValues(parsedValues, selectedPids.value)
            }

            // Sleeping after every poll spaces requests at least 25 ms apart.
            delay(schedulerTickMs)
        }
    }

    if (showSelectionDialog.value) {
        LiveDataSelectionDialog(
            pids = availablePids.value,
            selectedPids = selectedPids.value,
            isEnglish = isEnglish,
            maxSelection =
                if (DiagnosticSessionStore.currentProfileMatchForActiveConnection()?.familyId == EcuFamilyId.KEIHIN_4T) {
                    6
                } else {
                    null
                },
            onDismiss = { showSelectionDialog.value = false },
            onConfirm = {
                selectedPids.value = it
                showSelectionDialog.value = false
            },
        )
    }

    // Both 48 dp bands are drawn before the Column, so the Column's content sits on top of them.
    // The 78 dp and 72 dp spacers keep the content clear of the bands.
    Box(modifier = Modifier.fillMaxSize().background(Color.White)) {
        Box(
            modifier =
                Modifier.align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .height(48.dp)
                    .background(QdtRed),
        )
        Box(
            modifier =
                Modifier.align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(48.dp)
                    .background(QdtRed),
        )

        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp),
        ) {
            Spacer(Modifier.height(78.dp))

            Text(
                text = stringResource(R.string.live_data_title),
                color = TextBlack,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = AppFont,
            )

            Spacer(Modifier.height(8.dp))

            Text(
                text = statusText.value,
                color = TextGrey,
                fontSize = 12.sp,
                fontFamily = AppFont,
            )

            Spacer(Modifier.height(24.dp))

            // Loading takes precedence, then the empty-list message, and only then the value list.
            // Both non-loading branches use weight so the buttons stay at the bottom.
            when {
                loading.value ->
                    Text(
                        text = stringResource(R.string.please_wait),
                        color = TextGrey,
                        fontSize = 16.sp,
                        fontFamily = AppFont,
                    )

                // The message is chosen in order: disconnected, then nothing selected, else
                // selected PIDs that have not delivered any value yet.
                liveValues.value.isEmpty() -> {
                    Box(
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text =
                                when {
                                    !isObdConnected() -> stringResource(R.string.live_data_disconnected)
                                    selectedPids.value.isEmpty() -> stringResource(R.string.live_data_no_values_selected)
                                    else -> stringResource(R.string.live_data_no_data_received)
                                },
                            color = TextGrey,
                            fontSize = 16.sp,
                            fontFamily = AppFont,
                        )
                    }
                }

                else ->
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                    ) {
                        // The State itself is passed, and its value is read inside the LazyColumn
                        // content builder.
                        addGroupedValueItems(
                            values = liveValues,
                            isEnglish = isEnglish,
                        )
                    }
            }

            DividerLine()

            // Label and click action come from the same state. Example: READY shows the PDF label,
            // and a click starts saving.
            val chartLabel =
                when (chartExportState.value) {
                    LiveExportState.IDLE -> stringResource(R.string.live_data_chart)
                    LiveExportState.RECORDING -> stringResource(R.string.live_data_stop)
                    LiveExportState.READY -> stringResource(R.string.live_data_pdf)
                    LiveExportState.SAVING -> stringResource(R.string.live_data_saving)
                }

            val logLabel =
                when (logExportState.value) {
                    LiveExportState.IDLE -> stringResource(R.string.live_data_logg)
                    LiveExportState.RECORDING -> stringResource(R.string.live_data_stop)
                    LiveExportState.READY -> stringResource(R.string.live_data_csv)
                    LiveExportState.SAVING -> stringResource(R.string.live_data_saving)
                }

            // RECORDING red is checked first, so the Stop label stays red even if the link drops.
            // Example: chart READY, log IDLE, not loading, something selected and connected gives
            // black.
            val chartColor =
                when {
                    chartExportState.value == LiveExportState.RECORDING -> QdtRed
                    chartExportState.value == LiveExportState.SAVING -> TextGrey
                    logExportState.value != LiveExportState.IDLE -> TextGrey
                    loading.value -> TextGrey
                    selectedPids.value.isEmpty() -> TextGrey
                    !isObdConnected() -> TextGrey
                    else -> TextBlack
                }

            // Mirror of chartColor, with the roles of the two export states swapped.
            val logColor =
                when {
                    logExportState.value == LiveExportState.RECORDING -> QdtRed
                    logExportState.value == LiveExportState.SAVING -> TextGrey
                    chartExportState.value != LiveExportState.IDLE -> TextGrey
                    loading.value -> TextGrey
                    selectedPids.value.isEmpty() -> TextGrey
                    !isObdConnected() -> TextGrey
                    else -> TextBlack
                }

            LiveDataExportButtonRow(
                chartLabel = chartLabel,
                logLabel = logLabel,
                chartColor = chartColor,
                logColor = logColor,
                onChart = { handleChartExport() },
                onLog = { handleLogExport() },
            )

            DividerLine()

            TextActionButton(
                text = stringResource(R.string.live_data_select_values),
                color = if (diagnosisBlocked) TextGrey else TextBlack,
                onClick = {
                    if (!loading.value && !diagnosisBusy && isObdConnected()) {
                        showSelectionDialog.value = true
                    }
                },
            )

            DividerLine()

            TextActionButton(
                text = stringResource(R.string.back),
                color = if (diagnosisBusy) TextGrey else TextBlack,
                onClick = {
                    if (!diagnosisBusy) {
                        onBack()
                    }
                },
            )

            DividerLine()

            Spacer(Modifier.height(72.dp))
        }
    }
}

/**
 * One header item per group, then one row per value. Groups come in liveDataGroupOrder order, and
 * values inside a group keep the order of the incoming list.
 */
private fun LazyListScope.addGroupedValueItems(
    values: State<List<LiveDataValue>>,
    isEnglish: Boolean,
) {
    groupedLiveValues(values.value, isEnglish).forEach { (group, groupValues) ->
        item {
            LiveDataGroupHeader(group)
        }

        items(items = groupValues) { value ->
            LiveDataRow(
                value = value,
                isEnglish = isEnglish,
            )
        }
    }

    // Adds trailing space after the last row inside the scrolling list.
    item {
        Spacer(Modifier.height(72.dp))
    }
}

/**
 * Edits a working copy of the selection. Only OK passes it to onConfirm. Cancel and dismiss drop
 * it.
 */
@Composable
private fun LiveDataSelectionDialog(
    pids: List<LiveDataPid>,
    selectedPids: Set<String>,
    isEnglish: Boolean,
    maxSelection: Int? = null,
    onDismiss: () -> Unit,
    onConfirm: (Set<String>) -> Unit,
) {
    // Keyed on the confirmed selection and the cap, so reopening after a cancel starts again from
    // the confirmed set. An existing set larger than the cap is cut down to it.
    val tempSelection =
        remember(selectedPids, maxSelection) {
            mutableStateOf(
                if (maxSelection == null) selectedPids else selectedPids.take(maxSelection).toSet(),
            )
        }
    val listState = rememberLazyListState()

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = stringResource(R.string.live_data_select_values),
                fontFamily = AppFont,
            )
        },
        text = {
            Column {
                Text(
                    text = stringResource(R.string.live_data_select_hint),
                    color = TextGrey,
                    fontSize = 12.sp,
                    fontFamily = AppFont,
                )
                if (maxSelection != null) {
                    Spacer(Modifier.height(5.dp))
                    Text(
                        text = stringResource(R.string.live_data_keihin_max_selection),
                        color = TextGrey,
                        fontSize = 11.sp,
                        fontFamily = AppFont,
                    )
                }
                Spacer(Modifier.height(8.dp))

                Box(
                    modifier =
                        Modifier.fillMaxWidth()
                            .height(360.dp),
                ) {
                    LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        addGroupedPidItemsForDialog(
                            pids = pids,
                            isEnglish = isEnglish,
                            maxSelection = maxSelection,
                            tempSelection = tempSelection,
                        )
                    }

                    // Reading layoutInfo during composition makes the marker recompose as the list
                    // scrolls. Group headers count as items here too.
                    val layoutInfo = listState.layoutInfo
                    val totalItemsCount = layoutInfo.totalItemsCount
                    val visibleItemsCount = layoutInfo.visibleItemsInfo.size

                    // Scroll position marker, shown only while not all items fit
                    if (totalItemsCount > visibleItemsCount && visibleItemsCount > 0) {
                        val hiddenItemsBefore = listState.firstVisibleItemIndex
                        // Under the enclosing check this difference is already at least 1. The
                        // clamp just keeps the division defined.
                        val totalHiddenItems = (totalItemsCount - visibleItemsCount).coerceAtLeast(1)

                        val scrolledRatio =
                            (
                                hiddenItemsBefore.toFloat() /
                                    totalHiddenItems
                            ).coerceIn(0f, 1f)

                        // 360 matches the 360.dp box height, and the result is applied as dp, not
                        // pixels.
                        val markerHeightPx = 360f
                        // The clamp keeps the marker between 43.2 and 288 dp long. Continuing the
                        // example: 10/40 = 0.25, so 90 dp long, starting at (360 - 90) × 0.5 = 135
                        // dp.
                        val markerRatio =
                            (
                                visibleItemsCount.toFloat() /
                                    totalItemsCount
                            ).coerceIn(0.12f, 0.8f)

                        val markerLength = markerHeightPx * markerRatio
                        val markerStart = (markerHeightPx - markerLength) * scrolledRatio

                        Box(
                            modifier =
                                Modifier.align(Alignment.TopStart)
                                    .padding(top = markerStart.dp)
                                    .width(2.dp)
                                    .height(markerLength.dp)
                                    .background(TextGrey.copy(alpha = 0.55f)),
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    val confirmedSelection =
                        if (maxSelection == null) {
                            tempSelection.value
                        } else {
                            // Cut again to the cap before confirming. take keeps the first entries
                            // in the set's iteration order.
                            tempSelection.value.take(maxSelection).toSet()
                        }
                    onConfirm(confirmedSelection)
                },
            ) {
                Text(
                    text = stringResource(R.string.ok),
                    fontFamily = AppFont,
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(
                    text = stringResource(R.string.cancel),
                    fontFamily = AppFont,
                )
            }
        },
    )
}

/**
 * Same grouping as the value list, but the PIDs are also sorted by name inside each group.
 */
private fun LazyListScope.addGroupedPidItemsForDialog(
    pids: List<LiveDataPid>,
    isEnglish: Boolean,
    maxSelection: Int?,
    tempSelection: MutableState<Set<String>>,
) {
    groupedLivePids(pids, isEnglish).forEach { (group, groupPids) ->
        item {
            LiveDataGroupHeader(group)
        }

        items(items = groupPids) { definition ->
            SelectionDialogPidRow(
                definition = definition,
                isEnglish = isEnglish,
                maxSelection = maxSelection,
                tempSelection = tempSelection,
            )
        }
    }
}

/**
 * Once the cap is reached, unticked rows are disabled while ticked rows stay enabled so they can
 * be cleared. Example: with a cap of six and six ticked, only those six respond.
 */
@Composable
private fun SelectionDialogPidRow(
    definition: LiveDataPid,
    isEnglish: Boolean,
    maxSelection: Int?,
    tempSelection: MutableState<Set<String>>,
) {
    // Stored codes are uppercased, so lookups and toggles compare the same form as
    // orderedSelectedPids.
    val code = definition.pid.uppercase()
    val checked = code in tempSelection.value
    val canSelectMore = maxSelection == null || tempSelection.value.size < maxSelection
    val enabled = checked || canSelectMore

    // Uses checked and enabled as captured when the row was composed, and replaces the set instead
    // of changing it in place.
    fun toggleSelectionForCode() {
        if (!enabled) return
        tempSelection.value =
            if (checked) {
                tempSelection.value - code
            } else {
                tempSelection.value + code
            }
    }

    // The row, the checkbox and the text column all call the same toggle, so tapping anywhere on
    // the row changes the selection.
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .clickable(enabled = enabled) { toggleSelectionForCode() }
                .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(
            checked = checked,
            onCheckedChange = { toggleSelectionForCode() },
            enabled = enabled,
        )

        Spacer(Modifier.width(4.dp))

        Column(
            modifier =
                Modifier
                    .weight(1f)
                    .clickable(enabled = enabled) { toggleSelectionForCode() },
        ) {
            // Shows the localized name with the raw PID code as given by the definition.
            Text(
                text = "${localizedPidName(definition, isEnglish)} (${definition.pid})",
                color = TextBlack,
                fontSize = 13.sp,
                fontFamily = AppFont,
            )

            Text(
                text = liveDataGroupName(definition.pid, isEnglish),
                color = TextGrey,
                fontSize = 11.sp,
                fontFamily = AppFont,
            )
        }
    }
}

@Composable
private fun LiveDataGroupHeader(group: String) {
    // Uses Locale.US so the header case does not depend on the device locale.
    Text(
        text = group.uppercase(Locale.US),
        color = TextGrey,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFont,
        modifier = Modifier.padding(top = 14.dp, bottom = 6.dp),
    )
}

/**
 * The name takes the remaining width and the value gets a fixed 145 dp column, so values line up
 * across rows.
 */
@Composable
internal fun LiveDataRow(
    value: LiveDataValue,
    isEnglish: Boolean,
) {
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .heightIn(min = 48.dp)
                .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = localizedValueName(value, isEnglish),
            color = TextBlack,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = AppFont,
            modifier = Modifier.weight(1f),
        )

        // trim drops the trailing space when the unit is empty. Example: value "850" with unit ""
        // shows "850".
        Text(
            text = "${value.value} ${value.unit}".trim(),
            color = QdtRed,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = AppFont,
            textAlign = TextAlign.End,
            modifier = Modifier.width(145.dp),
        )
    }
}

/**
 * Two equal-width tap areas split by a 1 dp line. Colours and labels come from the caller, so this
 * row holds no state.
 */
@Composable
private fun LiveDataExportButtonRow(
    chartLabel: String,
    logLabel: String,
    chartColor: Color,
    logColor: Color,
    onChart: () -> Unit,
    onLog: () -> Unit,
) {
    Row(modifier = Modifier.fillMaxWidth().height(64.dp)) {
        Text(
            text = chartLabel,
            modifier =
                Modifier.weight(1f)
                    .fillMaxHeight()
                    .clickable { onChart() }
                    .wrapContentHeight(),
            color = chartColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = AppFont,
            textAlign = TextAlign.Center,
        )

        Box(
            modifier =
                Modifier.width(1.dp)
                    .fillMaxHeight()
                    .background(LineGrey),
        )

        Text(
            text = logLabel,
            modifier =
                Modifier.weight(1f)
                    .fillMaxHeight()
                    .clickable { onLog() }
                    .wrapContentHeight(),
            color = logColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = AppFont,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * clickable comes before wrapContentHeight, so the whole 64 dp height can be tapped while the text
 * is centred vertically.
 */
@Composable
private fun TextActionButton(
    text: String,
    color: Color,
    onClick: () -> Unit,
) {
    Text(
        text = text,
        modifier =
            Modifier.fillMaxWidth()
                .height(64.dp)
                .clickable { onClick() }
                .wrapContentHeight(),
        color = color,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = AppFont,
        textAlign = TextAlign.Center,
    )
}

@Composable
internal fun DividerLine() {
    Box(
        modifier =
            Modifier.fillMaxWidth()
                .height(1.dp)
                .background(LineGrey),
    )
}

/**
 * Counts as connected if the diagnostic transport is open. Otherwise it falls back to the ELM327
 * session's connected flag. With neither present it returns false.
 */
private fun isObdConnected(): Boolean {
    val session = ObdRuntimeSession.INSTANCE
    val diagnosticTransport = session.diagnosticTransport
    if (diagnosticTransport != null && diagnosticTransport.isOpen) {
        return true
    }
    val elm327Session = session.elm327Session
    return elm327Session != null && elm327Session.isConnected
}

/**
 * Sorts by group order, then by localized name. It then groups while keeping that order and sorts
 * the groups again, stably, by group order.
 */
private fun groupedLivePids(
    pids: List<LiveDataPid>,
    isEnglish: Boolean,
): List<Pair<String, List<LiveDataPid>>> =
    pids
        .sortedWith { a, b ->
            val groupA = liveDataGroupOrder(liveDataGroupName(a.pid, isEnglish))
            val groupB = liveDataGroupOrder(liveDataGroupName(b.pid, isEnglish))

            if (groupA != groupB) {
                groupA.compareTo(groupB)
            } else {
                localizedPidName(a, isEnglish).compareTo(localizedPidName(b, isEnglish))
            }
        }.groupBy { liveDataGroupName(it.pid, isEnglish) }
        .toList()
        .sortedBy { liveDataGroupOrder(it.first) }

/**
 * Does not sort inside groups. It relies on the incoming values already being in availablePids
 * order.
 */
private fun groupedLiveValues(
    values: List<LiveDataValue>,
    isEnglish: Boolean,
): List<Pair<String, List<LiveDataValue>>> =
    values
        .groupBy { liveDataGroupName(it.pid, isEnglish) }
        .toList()
        .sortedBy { liveDataGroupOrder(it.first) }

/**
 * Codes are uppercased with Locale.US before matching. Any code not listed, including unlisted
 * longer codes, falls into Other/Sonstiges.
 */
private fun liveDataGroupName(
    pid: String,
    isEnglish: Boolean,
): String =
    when (pid.uppercase(Locale.US)) {
        "04",
        "05",
        "0B",
        "0C",
        "0D",
        "0F",
        "1F",
        "33",
        "0101",
        "0103",
        "0104",
        "0106",
        "0120",
        "0401",
        "0402",
        "0403",
        "0404",
        "0405",
        "0406",
        "0407",
        "0412",
        -> if (isEnglish) "Engine" else "Motor"

        "03",
        "06",
        "07",
        "08",
        "09",
        "10",
        "11",
        "14",
        "15",
        "16",
        "17",
        "18",
        "19",
        "1A",
        "1B",
        "24",
        "28",
        "44",
        "010A",
        "0114",
        "0410",
        "0411",
        "040B",
        "040C",
        -> if (isEnglish) "Fuel / Throttle" else "Kraftstoff / Drosselklappe"

        "01",
        "1C",
        "21",
        "30",
        "31",
        "4D",
        "4E",
        "0116",
        "0310",
        "040D",
        "040E",
        "0500",
        "0501",
        "0502",
        -> if (isEnglish) "OBD Status" else "OBD-Status"

        else -> if (isEnglish) "Other" else "Sonstiges"
    }

/**
 * Matches on the exact label strings from liveDataGroupName in both languages. Renaming a label in
 * one function but not the other puts that group at 9, after the others.
 */
private fun liveDataGroupOrder(group: String): Int =
    when (group) {
        "Motor", "Engine" -> 0
        "Kraftstoff / Drosselklappe", "Fuel / Throttle" -> 1
        "OBD-Status", "OBD Status" -> 2
        else -> 9
    }

/**
 * Returns the minimum time between polls of a PID. Codes not listed here are polled every 1000 ms.
 */
private fun liveDataPollingIntervalMs(pid: String): Long =
    when (pid.uppercase(Locale.US)) {
        "0C",
        "14",
        "15",
        "16",
        "17",
        "18",
        "19",
        "1A",
        "1B",
        "0101",
        "010A",
        "0114",
        -> LIVE_DATA_FAST_INTERVAL_MS

        "220100" -> KRSZ_RPM_INTERVAL_MS

        "220001",
        "220003",
        "220007",
        "220009",
        -> KRSZ_HIGH_INTERVAL_MS

        "2151_H",
        "2151_L",
        "2151_M",
        -> KRSZ_LOW_INTERVAL_MS

        else -> LIVE_DATA_NORMAL_INTERVAL_MS
    }

/**
 * Breaks ties between equally overdue PIDs. The 2000 ms codes fall through to 3, the lowest
 * priority.
 */
private fun liveDataPollingPriority(pid: String): Int =
    when (liveDataPollingIntervalMs(pid)) {
        LIVE_DATA_FAST_INTERVAL_MS -> 0
        KRSZ_RPM_INTERVAL_MS -> 0
        KRSZ_HIGH_INTERVAL_MS -> 1
        LIVE_DATA_NORMAL_INTERVAL_MS -> 2
        else -> 3
    }

/**
 * Picks the single PID to poll next, or returns an empty list when none is due. A candidate must
 * be unpolled or past its interval. Candidates are ranked by largest overdue ratio, then lowest
 * priority value, then oldest poll, then list position.
 */
private fun dueLiveDataPids(
    orderedPids: List<String>,
    intervalMs: Map<String, Long>,
    now: Long,
): List<String> =
    orderedPids
        .mapIndexedNotNull { index, pid ->
            val interval = liveDataPollingIntervalMs(pid)
            val lastPoll = intervalMs[pid]

            // Example: a 200 ms PID polled at 1000 is skipped at 1150 because 150 < 200.
            if (lastPoll != null && now - lastPoll < interval) {
                return@mapIndexedNotNull null
            }

            // A never-polled PID gets an infinite ratio and always goes first. Example at now =
            // 1300: a 200 ms PID polled at 1000 scores (300 - 200)/200 = 0.5, a 1000 ms PID polled
            // at 100 scores 0.2, so the 200 ms PID is chosen.
            LiveDataDueCandidate(
                pid = pid,
                index = index,
                priority = liveDataPollingPriority(pid),
                overdueRatio = lastPoll?.let { ((now - it - interval).coerceAtLeast(0)).toDouble() / interval } ?: Double.POSITIVE_INFINITY,
                lastPoll = lastPoll ?: 0L,
            )
        }.sortedWith(
            compareByDescending<LiveDataDueCandidate> { it.overdueRatio }
                .thenBy { it.priority }
                .thenBy { it.lastPoll }
                .thenBy { it.index },
        ).firstOrNull()
        ?.pid
        ?.let(::listOf)
        ?: emptyList()

/**
 * Interval values used by the scheduler and mapped to priorities by liveDataPollingPriority.
 */
private const val LIVE_DATA_FAST_INTERVAL_MS = 200L
private const val LIVE_DATA_NORMAL_INTERVAL_MS = 1_000L
private const val LIVE_DATA_SCHEDULER_TICK_MS = 25L
private const val KRSZ_RPM_INTERVAL_MS = 250L
private const val KRSZ_HIGH_INTERVAL_MS = 500L
private const val KRSZ_LOW_INTERVAL_MS = 2_000L

internal val AppFont = FontFamily.Default

/**
 * Falls back to the other language's name when the preferred one is blank. It is also the sort key
 * for names, compared by plain String order.
 */
internal fun localizedPidName(
    pid: LiveDataPid,
    isEnglish: Boolean,
): String =
    if (isEnglish) {
        pid.nameEn.ifBlank { pid.nameDe }
    } else {
        pid.nameDe.ifBlank { pid.nameEn }
    }

/**
 * Same fallback rule as localizedPidName, applied to polled values.
 */
private fun localizedValueName(
    value: LiveDataValue,
    isEnglish: Boolean,
): String =
    if (isEnglish) {
        value.nameEn.ifBlank { value.nameDe }
    } else {
        value.nameDe.ifBlank { value.nameEn }
    }
