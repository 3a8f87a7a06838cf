/*
 * Lets the user pick an adapter class (classic Bluetooth, BLE or USB), scan for adapters of that
 * class and connect to one. A class row calls scan, which requests any missing runtime
 * permissions, then runs the matching scanner on the IO dispatcher and lists the candidates. A
 * candidate row calls connect, which runs the matching connection manager on IO and shows its log.
 * On success, connect passes the class to onAdapterSelected after a one-second pause. Both share
 * the busy flag, so only one runs at a time, and both report each step through the status text.
 */
package com.dradavia.coodiag.ui.screens.connect

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import com.dradavia.coodiag.core.adapter.AdapterCandidate
import com.dradavia.coodiag.core.adapter.AdapterScanManager
import com.dradavia.coodiag.core.adapter.QdtAdapterClass
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import com.dradavia.coodiag.core.state.ConnectionState
import com.dradavia.coodiag.platform.ble.QdtBleConnectionManager
import com.dradavia.coodiag.platform.bluetooth.BluetoothClassicScanner
import com.dradavia.coodiag.platform.bluetooth.QdtBtConnectionManager
import com.dradavia.coodiag.platform.usb.QdtUsbConnectionManager
import com.dradavia.coodiag.platform.usb.UsbAdapterScanner
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * connectionState is read only when status is first remembered. That remember call has no key, so
 * later changes to connectionState do not update the status text.
 */
@Composable
fun ConnectScreen(
    connectionState: ConnectionState,
    onAdapterSelected: (QdtAdapterClass) -> Unit,
    onBackClick: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null until the first class tap. It colours the selected row and gates both the pairing help
    // and the scan-again button. It is set even when a scan is then refused for missing
    // permissions.
    var selectedClass by remember { mutableStateOf<QdtAdapterClass?>(null) }
    var candidates by remember { mutableStateOf<List<AdapterCandidate>>(emptyList()) }
    // Tells "not scanned yet" apart from "scanned, nothing found", so the pairing help appears
    // only after a finished scan, never before the first one or while one runs.
    var scanned by remember { mutableStateOf(false) }
    // True for the whole of a scan or connect. Both scan and connect return at once while it is
    // set, and the scan-again button is hidden.
    var busy by remember { mutableStateOf(false) }
    // When not connected, status starts as an empty string, which draws no status line. When
    // connected, it is the success text plus ": name"; a blank adapter name adds nothing after the
    // success text.
    var status by remember {
        mutableStateOf(
            if (!connectionState.connected) {
                ""
            } else {
                context.getString(R.string.connect_success) +
                    connectionState.connectedAdapterName.let { if (it.isBlank()) "" else ": $it" }
            }
        )
    }
    // Holds the log lines of the last connect attempt. Both scan and connect clear it, so lines
    // from an earlier attempt never mix in.
    var log by remember { mutableStateOf<List<String>>(emptyList()) }

    // Asks for the permissions the chosen scanner checks; the user scans again after granting them.
    fun scan(adapterClass: QdtAdapterClass) {
        // A tap on any class row while busy is ignored, so selectedClass and the shown candidates
        // stay as they are.
        if (busy) return
        selectedClass = adapterClass
        candidates = emptyList()
        scanned = false
        log = emptyList()
        // Only permissions not yet granted are requested. For USB the list is empty, so USB always
        // goes straight to scanning.
        val missing =
            requiredPermissions(adapterClass).filter {
                context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
            }
        // Without an Activity context no request is made, yet the status still says permission is
        // required. busy stays false, so the row can be tapped again.
        if (missing.isNotEmpty()) {
            (context as? Activity)?.requestPermissions(missing.toTypedArray(), PERMISSION_REQUEST_CODE)
            status = context.getString(R.string.connect_permission_required)
            return
        }
        busy = true
        status = context.getString(R.string.connect_scanning)
        scope.launch {
            // The scanner runs on IO, and the state below is written back on the composition's
            // scope. If the screen leaves composition, that scope is cancelled and none of these
            // writes run.
            val found = withContext(Dispatchers.IO) { scanAdapters(context, adapterClass) }
            candidates = found
            scanned = true
            busy = false
            status =
                if (found.isEmpty()) {
                    context.getString(R.string.connect_no_adapter)
                } else {
                    context.getString(R.string.connect_found_count, found.size)
                }
        }
    }

    // Connects and initialises the adapter, shows its log, and on success hands the class to the caller.
    fun connect(candidate: AdapterCandidate) {
        if (busy) return
        busy = true
        // Only the log is cleared; the candidate list stays on screen during the connect.
        log = emptyList()
        status = context.getString(R.string.connect_starting)
        scope.launch {
            // The IO block returns the manager's success flag and its log lines as a pair, which
            // is destructured here.
            val (success, lines) =
                try {
                    withContext(Dispatchers.IO) { connectAdapter(context, candidate) }
                } catch (e: CancellationException) {
                    // Leaving the screen ends the connect; the session it opened is closed once the call returns.
                    ObdRuntimeSession.INSTANCE.disconnect()
                    // Rethrowing keeps the coroutine cancelled, so no status or log is written
                    // after the screen is gone.
                    throw e
                }
            log = lines
            // On success the screen stays busy until the hand-over.
            busy = success
            status = context.getString(if (success) R.string.connect_success else R.string.connect_failed)
            if (success) {
                // Leaves the result on screen for a moment before the caller switches to home; leaving the
                // screen meanwhile ends only the wait, the adapter is handed on all the same.
                try {
                    delay(1_000L)
                } finally {
                    onAdapterSelected(candidate.adapterClass)
                }
            }
        }
    }

    // Red 48dp bars are drawn at the top and bottom of a white screen. The column is drawn over
    // them and uses spacers to keep its content between the bars.
    Box(modifier = Modifier.fillMaxSize().background(Color.White)) {
        Box(modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth().height(48.dp).background(QdtRed))
        Box(modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(48.dp).background(QdtRed))
        Column(modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp)) {
            // 78dp clears the 48dp top bar and leaves a 30dp gap above the title.
            Spacer(modifier = Modifier.height(78.dp))
            Text(
                stringResource(R.string.connect_title),
                color = TextBlack,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = AppFont,
            )
            Spacer(modifier = Modifier.height(28.dp))
            // weight(1f) gives the scrolling part all the height left over, which keeps the back
            // button and its dividers fixed at the bottom.
            Column(modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())) {
                AdapterClassRow(
                    stringResource(R.string.connect_bt),
                    stringResource(R.string.connect_bt_subtitle),
                    selectedClass == QdtAdapterClass.QDT_BT,
                ) { scan(QdtAdapterClass.QDT_BT) }
                DividerLine()
                AdapterClassRow(
                    stringResource(R.string.connect_ble),
                    stringResource(R.string.connect_ble_subtitle),
                    selectedClass == QdtAdapterClass.QDT_BLE,
                ) { scan(QdtAdapterClass.QDT_BLE) }
                DividerLine()
                AdapterClassRow(
                    stringResource(R.string.connect_usb),
                    stringResource(R.string.connect_usb_subtitle),
                    selectedClass == QdtAdapterClass.QDT_USB,
                ) { scan(QdtAdapterClass.QDT_USB) }
                DividerLine()
                Spacer(modifier = Modifier.height(20.dp))
                if (status.isNotEmpty()) {
                    Text(
                        status,
                        modifier = Modifier.padding(bottom = 12.dp),
                        color = TextBlack,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = AppFont,
                    )
                }
                candidates.forEach { candidate ->
                    Row(
                        modifier = Modifier.fillMaxWidth().height(58.dp).clickable { connect(candidate) },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            // Shows originalName unless it is null or blank; for example, a null
                            // originalName falls back to displayName.
                            Text(
                                candidate.originalName.orEmpty().ifBlank { candidate.displayName },
                                color = TextBlack,
                                fontSize = 14.sp,
                                fontFamily = AppFont,
                            )
                            Text(candidate.address.orEmpty(), color = TextGrey, fontSize = 12.sp, fontFamily = AppFont)
                        }
                        Text(
                            stringResource(R.string.connect_button),
                            color = QdtRed,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = AppFont,
                        )
                    }
                    DividerLine()
                }
                // The pairing help appears only after a finished classic Bluetooth scan that found
                // nothing. Empty BLE or USB scans show only the status line.
                if (scanned && candidates.isEmpty() && selectedClass == QdtAdapterClass.QDT_BT) {
                    Text(
                        stringResource(R.string.connect_bt_not_found),
                        modifier = Modifier.padding(bottom = 8.dp),
                        color = TextBlack,
                        fontSize = 14.sp,
                        fontFamily = AppFont,
                    )
                    listOf(
                        R.string.connect_bt_pair_step_1,
                        R.string.connect_bt_pair_step_2,
                        R.string.connect_bt_pair_step_3,
                        R.string.connect_bt_pair_step_4,
                    ).forEach {
                        Text(
                            stringResource(it),
                            modifier = Modifier.padding(bottom = 4.dp),
                            color = TextGrey,
                            fontSize = 13.sp,
                            fontFamily = AppFont,
                        )
                    }
                }
                log.forEach { line ->
                    Text(line, color = TextGrey, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
                }
                // Copied to a local val so it can be smart-cast to non-null; the delegated
                // selectedClass property cannot be.
                val retryClass = selectedClass
                // Hidden while busy, which includes the one-second pause after a successful
                // connect, because busy stays true then.
                if (retryClass != null && !busy) {
                    TextActionButton(stringResource(R.string.connect_scan_again), color = QdtRed) { scan(retryClass) }
                }
                Spacer(modifier = Modifier.height(24.dp))
            }
            DividerLine()
            TextActionButton(stringResource(R.string.back), color = TextBlack, onClick = onBackClick)
            DividerLine()
            // The 72dp spacer clears the 48dp red bottom bar and leaves a 24dp gap.
            Spacer(modifier = Modifier.height(72.dp))
        }
    }
}

/**
 * Passed to requestPermissions so the Activity's result callback can tell this request apart from
 * others.
 */
private const val PERMISSION_REQUEST_CODE = 1001

/**
 * What each scanner checks: BLUETOOTH_SCAN and BLUETOOTH_CONNECT (BLE) or BLUETOOTH_CONNECT
 * (classic) from API 31, fine location for BLE below it; USB asks through UsbManager instead.
 */
private fun requiredPermissions(adapterClass: QdtAdapterClass): List<String> = when {
    // USB is checked first, so it needs no runtime permission at any API level.
    adapterClass == QdtAdapterClass.QDT_USB -> emptyList()
    // The BLE case must come before the general API 31 case; otherwise BLE would get only
    // BLUETOOTH_CONNECT.
    Build.VERSION.SDK_INT >= 31 && adapterClass == QdtAdapterClass.QDT_BLE ->
        listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    Build.VERSION.SDK_INT >= 31 -> listOf(Manifest.permission.BLUETOOTH_CONNECT)
    // Below API 31 only BLE needs a permission; classic Bluetooth falls through to the empty list.
    adapterClass == QdtAdapterClass.QDT_BLE -> listOf(Manifest.permission.ACCESS_FINE_LOCATION)
    else -> emptyList()
}

/**
 * BLE goes through the scan manager; the Java scanners take their continuation last, so Kotlin
 * calls them as suspend functions (the manager's raw continuation gives its list as Any?).
 */
@Suppress("UNCHECKED_CAST")
private suspend fun scanAdapters(
    context: Context,
    adapterClass: QdtAdapterClass,
): List<AdapterCandidate> =
    when (adapterClass) {
        // A new scanner is built for each scan. Every class other than BLE and USB, QDT_BT
        // included, uses the classic Bluetooth scanner.
        QdtAdapterClass.QDT_BLE -> AdapterScanManager().scan(context) as List<AdapterCandidate>
        QdtAdapterClass.QDT_USB -> UsbAdapterScanner().scan(context)
        else -> BluetoothClassicScanner().scan(context)
    }

/**
 * Picks the connection manager by the candidate's own class and flattens its result to (success,
 * log). As in scanAdapters, any class other than BLE and USB goes to the classic Bluetooth
 * manager, the only one built without a Context.
 */
private suspend fun connectAdapter(
    context: Context,
    candidate: AdapterCandidate,
): Pair<Boolean, List<String>> =
    when (candidate.adapterClass) {
        QdtAdapterClass.QDT_BLE ->
            QdtBleConnectionManager(context).connectAndTest(candidate).let { it.success to it.log }
        QdtAdapterClass.QDT_USB ->
            QdtUsbConnectionManager(context).connectAndTest(candidate).let { it.success to it.log }
        else -> QdtBtConnectionManager().connectAndTest(candidate).let { it.success to it.log }
    }

/**
 * The selected adapter class shows its title in red.
 */
@Composable
private fun AdapterClassRow(
    title: String,
    subtitle: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the 12dp vertical padding is part of the touch area.
    Column(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp)) {
        Text(
            title,
            color = if (selected) QdtRed else TextBlack,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = AppFont,
        )
        Text(subtitle, color = TextGrey, fontSize = 12.sp, fontFamily = AppFont)
    }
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
