/*
 * Runs a timed Bluetooth LE scan and returns, as preferred BLE adapter candidates, the advertisers
 * whose advertised or system name contains one of two supported tokens. scan checks permissions
 * and adapter state, then starts an unfiltered low-latency scan. Every callback goes through
 * processScanResult, which keeps counters for each address and calls
 * addResultIfSupportedBleAdapter only when that address's advertisement signature changes. The
 * scan ends after a short grace period once a supported device appears, or on timeout or scan
 * failure. finishScan then stops the scan, sorts and logs the results, and resumes the coroutine
 * only once.
 */
package com.dradavia.coodiag.platform.ble

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import com.dradavia.coodiag.core.adapter.AdapterCandidate
import com.dradavia.coodiag.core.adapter.AdapterScanner
import com.dradavia.coodiag.core.adapter.QdtAdapterClass
import com.dradavia.coodiag.core.adapter.QdtTransportType
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import java.util.LinkedHashMap
import java.util.Locale

/**
 * Permission use is suppressed for the whole class; scan checks the runtime permissions through
 * hasBleScanPermission before it touches the Bluetooth APIs.
 */
@SuppressLint("MissingPermission")
class BleScanner : AdapterScanner {

    companion object {
        private const val TAG = "QDT_BLE_SCAN"
        /**
         * The outer withTimeoutOrNull waits this long plus one second, so the handler's own
         * timeout normally fires first and returns the results gathered so far instead of null.
         */
        private const val SCAN_TIMEOUT_MS = 8_000L
        /**
         * Callbacks that arrive during this window after the first supported device are still
         * processed before the scan is stopped.
         */
        private const val SUPPORTED_DEVICE_GRACE_MS = 250L
        /**
         * Both tokens are matched as case-insensitive substrings, so a name such as "qdt-v011-x"
         * counts as supported.
         */
        private const val SUPPORTED_V011_DEVICE_NAME = "V011"
        private const val SUPPORTED_LONAUTO_DEVICE_NAME = "LONAUTO"
    }

    /**
     * Any failure or null address collapses to one fixed string, and that string is the
     * observation key, so every device with an unreadable address shares a single observation
     * entry.
     */
    private fun ScanResult.safeDeviceAddress(): String =
        try {
            this.device.address ?: "Unknown address"
        } catch (e: Exception) {
            "Unknown address"
        }

    /**
     * The name carried in the advertisement record takes precedence over the system's cached
     * device name.
     */
    private fun ScanResult.safeDeviceName(): String =
        try {
            this.scanRecord?.deviceName
                ?: this.device.name
                ?: "Unknown BLE"
        } catch (e: Exception) {
            "Unknown BLE"
        }

    /**
     * Holds the mutable state for one address during one scan; processScanResult mutates the
     * instance stored in the map in place.
     */
    data class BleScanObservation(
        var callbackCount: Int = 0,
        var inspectionCount: Int = 0,
        var suppressedCount: Int = 0,
        var lastDiscoverySignature: String = "",
        var supported: Boolean = false,
        var displayName: String = "Unknown BLE",
        var strongestRssi: Int? = null
    )

    /**
     * Builds a key from the uppercased name plus the sorted service UUIDs, manufacturer IDs and
     * service-data UUIDs, joined by '|'. Payload bytes and RSSI are left out, so adverts that
     * change only values or signal strength map to the same signature. Example: name "v011", one
     * service, no other data gives "V011|<uuid>||".
     */
    private fun ScanResult.buildDiscoverySignature(displayName: String): String {
        val serviceUuids = scanRecord?.serviceUuids
            ?.map { it.uuid.toString() }
            ?.sorted()
            .orEmpty()

        /**
         * SparseArray has no collection view, so its keys are read by index and then sorted to
         * make the signature independent of order.
         */
        val manufacturerKeys = scanRecord?.manufacturerSpecificData?.let { manufacturerData ->
            (0 until manufacturerData.size()).map { index ->
                manufacturerData.keyAt(index)
            }.sorted()
        }.orEmpty()

        val serviceDataKeys = scanRecord?.serviceData
            ?.keys
            ?.map { it.uuid.toString() }
            ?.sorted()
            .orEmpty()

        return buildString {
            append(displayName.uppercase(Locale.ROOT))
            append('|')
            append(serviceUuids.joinToString(","))
            append('|')
            append(manufacturerKeys.joinToString(","))
            append('|')
            append(serviceDataKeys.joinToString(","))
        }
    }

    /**
     * Returns true only when a supported name matches, in which case it inserts or overwrites the
     * candidate stored under the device address; unsupported devices are only logged.
     */
    private fun addResultIfSupportedBleAdapter(
        result: ScanResult,
        results: MutableMap<String, AdapterCandidate>
    ): Boolean {
        val device = result.device

        val recordName = result.scanRecord?.deviceName.orEmpty()
        // A SecurityException while reading the system name is treated as an empty name rather
        // than aborting the inspection.
        val systemName = try {
            device.name ?: ""
        } catch (e: SecurityException) {
            ""
        }

        // Example: an empty record name and a system name of "LONAUTO-2" give the display name
        // "LONAUTO-2"; if both are blank the placeholder is used.
        val displayName = recordName
            .ifBlank { systemName }
            .ifBlank { "Unknown BLE" }

        // When the address cannot be read, the display name becomes the key in results.
        val address = try {
            device.address ?: displayName
        } catch (e: SecurityException) {
            displayName
        }

        val serviceUuids = result.scanRecord?.serviceUuids
            ?.joinToString(", ") { it.uuid.toString() }
            .orEmpty()

        val manufacturerData = result.scanRecord?.manufacturerSpecificData
            ?.let { sparseArray ->
                (0 until sparseArray.size()).joinToString(", ") { index ->
                    val key = sparseArray.keyAt(index)
                    // Each byte is rendered as two uppercase hex digits, so bytes 0x0A and 0xFF
                    // become "0AFF".
                    val value = sparseArray.valueAt(index).joinToString("") { "%02X".format(it) }
                    "$key=$value"
                }
            }
            .orEmpty()

        val serviceData = result.scanRecord?.serviceData
            ?.entries
            ?.joinToString(", ") { entry ->
                val payload = entry.value.joinToString("") { "%02X".format(it) }
                "${entry.key.uuid}=$payload"
            }
            .orEmpty()

        // The display name is listed first, so it is the one chosen when several names contain the
        // token; blank names are dropped after trimming.
        val candidateNames = sequenceOf(
            displayName,
            recordName,
            systemName
        )
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .toList()

        // The matching name itself, not the token, is kept and later stored as originalName.
        val matchedV011DeviceName = candidateNames.firstOrNull {
            it.contains(SUPPORTED_V011_DEVICE_NAME, ignoreCase = true)
        }

        val matchedLonautoDeviceName = candidateNames.firstOrNull {
            it.contains(SUPPORTED_LONAUTO_DEVICE_NAME, ignoreCase = true)
        }

        val isV011 = matchedV011DeviceName != null
        val isLonauto = matchedLonautoDeviceName != null
        // A name containing both tokens is treated as V011 by the when below, because that branch
        // is tested first.
        val isSupported = isV011 || isLonauto

        val logMessage = buildString {
            append("BLE name=")
            append(displayName)
            append(", advertisedName=")
            append(recordName)
            append(", deviceName=")
            append(systemName)
            append(", address=")
            append(address)
            append(", rssi=")
            append(result.rssi)
            if (serviceUuids.isNotBlank()) append(", services=").append(serviceUuids)
            if (manufacturerData.isNotBlank()) append(", manufacturer=").append(manufacturerData)
            if (serviceData.isNotBlank()) append(", serviceData=").append(serviceData)
        }

        Log.d(
            TAG,
            "BLE scan device: $logMessage, isV011=$isV011, isLonauto=$isLonauto, supported=$isSupported"
        )

        if (!isSupported) {
            Log.d(TAG, "BLE device ignored: $displayName / $address")
            return false
        }

        val adapterDisplayName = when {
            isV011 -> matchedV011DeviceName ?: SUPPORTED_V011_DEVICE_NAME
            isLonauto -> matchedLonautoDeviceName ?: SUPPORTED_LONAUTO_DEVICE_NAME
            else -> displayName
        }

        // Every supported device receives the same display label and isPreferred = true, while its
        // real name is kept in originalName. Re-inspecting an address replaces the earlier
        // candidate and its RSSI.
        results[address] = AdapterCandidate(
            adapterClass = QdtAdapterClass.QDT_BLE,
            transportType = QdtTransportType.BLE,
            displayName = "QDT BLE",
            originalName = adapterDisplayName,
            address = address,
            rssi = result.rssi,
            isPreferred = true,
            debugInfo = logMessage,
            bleDevice = device
        )

        return true
    }

    /**
     * Decides for each callback whether the advertisement needs a full inspection or only a
     * counter and RSSI update.
     */
    private fun processScanResult(
        result: ScanResult,
        results: MutableMap<String, AdapterCandidate>,
        deviceObservations: MutableMap<String, BleScanObservation>
    ) {
        val address = result.safeDeviceAddress()
        val displayName = result.safeDeviceName()
        val signature = result.buildDiscoverySignature(displayName)
        // The observation is created on the first callback from an address and reused for the rest
        // of the scan.
        val observation = deviceObservations.getOrPut(address) { BleScanObservation() }

        observation.callbackCount++
        observation.displayName = displayName
        // Keeps the highest RSSI seen so far. Example: readings of -70 and then -80 leave -70.
        observation.strongestRssi = observation.strongestRssi
            ?.let { maxOf(it, result.rssi) }
            ?: result.rssi

        // An unchanged advertisement is only counted; a supported device just gets its RSSI refreshed.
        if (observation.inspectionCount > 0 && observation.lastDiscoverySignature == signature) {
            observation.suppressedCount++

            if (observation.supported) {
                // A supported candidate is refreshed with the strongest RSSI seen, not the current
                // reading, so sorting uses each device's best signal.
                results[address]?.let { existing ->
                    results[address] = existing.copy(
                        rssi = observation.strongestRssi ?: result.rssi
                    )
                }
            }

            return
        }

        // The first sighting, or a changed signature, triggers a new inspection. supported stays
        // true once set, and a non-matching later advert does not remove the existing candidate.
        observation.inspectionCount++
        observation.lastDiscoverySignature = signature
        val added = addResultIfSupportedBleAdapter(result, results)
        observation.supported = observation.supported || added
    }

    /**
     * On Android 12 and later the result depends only on BLUETOOTH_SCAN and BLUETOOTH_CONNECT; the
     * location check decides the result only on older releases.
     */
    private fun hasBleScanPermission(context: Context): Boolean {
        val hasLocation = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val hasScan = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_SCAN
            ) == PackageManager.PERMISSION_GRANTED

            val hasConnect = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED

            Log.d(TAG, "permissions Android12+= scan=$hasScan connect=$hasConnect")

            return hasScan && hasConnect
        }

        Log.d(TAG, "permissions legacy location=$hasLocation")

        return hasLocation
    }

    @SuppressLint("MissingPermission")
    override suspend fun scan(context: Context): List<AdapterCandidate> {
        if (!hasBleScanPermission(context)) {
            Log.e(TAG, "BLE scan blocked: missing required permissions")
            return emptyList()
        }

        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager

        if (bluetoothManager == null) {
            Log.e(TAG, "BluetoothManager not available")
            return emptyList()
        }

        val adapter: BluetoothAdapter? = bluetoothManager.adapter

        if (adapter == null) {
            Log.e(TAG, "BluetoothAdapter not available")
            return emptyList()
        }

        if (!adapter.isEnabled) {
            Log.e(TAG, "BluetoothAdapter is disabled")
            return emptyList()
        }

        val scanner = adapter.bluetoothLeScanner
        if (scanner == null) {
            Log.e(TAG, "BluetoothLeScanner not available")
            return emptyList()
        }

        return withTimeoutOrNull(SCAN_TIMEOUT_MS + 1_000) {
            suspendCancellableCoroutine<List<AdapterCandidate>> { cont ->
                val results = LinkedHashMap<String, AdapterCandidate>()
                val deviceObservations = LinkedHashMap<String, BleScanObservation>()
                // The timeout and grace runnables both run on the main looper through this
                // handler.
                val handler = Handler(Looper.getMainLooper())
                var earlyFinishScheduled = false
                // These are lateinit because finishScan and the callback refer to each other. Both
                // are assigned before startScan, so no callback can see them uninitialised.
                lateinit var callback: ScanCallback
                lateinit var timeoutRunnable: Runnable

                fun finishScan(reason: String) {
                    // Because of this guard, later calls from the grace runnable, the timeout or a
                    // scan failure do nothing once the coroutine has been resumed or cancelled.
                    if (!cont.isActive) return

                    handler.removeCallbacks(timeoutRunnable)

                    try {
                        scanner.stopScan(callback)
                        Log.d(TAG, "BLE scan stopped reason=$reason")
                    } catch (e: Exception) {
                        Log.w(TAG, "BLE stopScan failed reason=$reason: ${e.message}")
                    }

                    val sortedResults = sortResults(results)
                    logScanSummary(deviceObservations, sortedResults)
                    cont.resume(sortedResults)
                }

                fun scheduleEarlyFinishIfSupported() {
                    // The early finish is scheduled at most once per scan, and only after at least
                    // one supported candidate exists.
                    if (results.isEmpty() || earlyFinishScheduled || !cont.isActive) return

                    earlyFinishScheduled = true

                    Log.d(TAG, "Supported QDT BLE found; finishing scan in ${SUPPORTED_DEVICE_GRACE_MS}ms")

                    handler.postDelayed(
                        { finishScan("supported-device") },
                        SUPPORTED_DEVICE_GRACE_MS
                    )
                }

                callback = object : ScanCallback() {
                    override fun onScanResult(callbackType: Int, result: ScanResult) {
                        processScanResult(result, results, deviceObservations)
                        scheduleEarlyFinishIfSupported()
                    }

                    // With a report delay of 0 batches are not expected, but any batch is
                    // processed item by item, with one scheduling check at the end.
                    override fun onBatchScanResults(resultsBatch: MutableList<ScanResult>) {
                        Log.d(TAG, "onBatchScanResults count=${resultsBatch.size}")
                        resultsBatch.forEach { result ->
                            processScanResult(result, results, deviceObservations)
                        }
                        scheduleEarlyFinishIfSupported()
                    }

                    override fun onScanFailed(errorCode: Int) {
                        Log.e(TAG, "BLE scan failed errorCode=$errorCode")

                        finishScan("scan-failed-$errorCode")
                    }
                }

                // Assigned before startScan, because finishScan removes this runnable by
                // reference.
                timeoutRunnable = Runnable { finishScan("timeout") }

                val settings = ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(0)
                    .build()

                Log.d(TAG, "Starting BLE scan")

                try {
                    // No scan filters are passed, so every advertiser is reported and support is
                    // decided only by the name matching above.
                    scanner.startScan(null, settings, callback)
                    Log.d(TAG, "BLE scan started successfully")
                } catch (e: Exception) {
                    Log.e(TAG, "BLE scan start failed: ${e.message}", e)

                    // When start fails, nothing has been posted to the handler yet, so resuming
                    // with an empty list is the only cleanup needed.
                    if (cont.isActive) {
                        cont.resume(emptyList())
                    }

                    return@suspendCancellableCoroutine
                }

                // Cancellation, including the outer withTimeoutOrNull, stops the scan and removes
                // the timeout; the results collected so far are discarded.
                cont.invokeOnCancellation {
                    handler.removeCallbacks(timeoutRunnable)

                    try {
                        scanner.stopScan(callback)
                        Log.d(TAG, "BLE scan stopped by cancellation")
                    } catch (e: Exception) {
                        Log.w(TAG, "BLE stopScan on cancellation failed: ${e.message}")
                    }
                }

                // The timeout is posted last, only after the scan has started and the cancellation
                // handler is registered.
                handler.postDelayed(
                    timeoutRunnable,
                    SCAN_TIMEOUT_MS
                )
            }
        } ?: emptyList()
    }

    /**
     * Every candidate here has isPreferred = true, so the order comes from RSSI, highest first,
     * with a missing RSSI counted as -999, and then from the name. Example: -60 sorts before -75.
     */
    private fun sortResults(results: Map<String, AdapterCandidate>): List<AdapterCandidate> {
        return results.values.sortedWith(
            compareByDescending<AdapterCandidate> { it.isPreferred }
                .thenByDescending { it.rssi ?: -999 }
                .thenBy { it.originalName ?: it.displayName }
        )
    }

    /**
     * The totals cover every address observed, while the detailed lines cover only addresses that
     * ended up as candidates.
     */
    private fun logScanSummary(
        deviceObservations: Map<String, BleScanObservation>,
        sortedResults: List<AdapterCandidate>
    ) {
        val totalCallbacks = deviceObservations.values.sumOf { it.callbackCount }
        val totalInspections = deviceObservations.values.sumOf { it.inspectionCount }
        val totalSuppressed = deviceObservations.values.sumOf { it.suppressedCount }
        // These addresses select which observations receive a detailed log line.
        val supportedAddresses = sortedResults
            .mapNotNull { it.address }
            .toSet()

        Log.d(
            TAG,
            "BLE scan finished: addresses=${deviceObservations.size}, callbacks=$totalCallbacks, " +
                "inspections=$totalInspections, duplicateCallbacksSuppressed=$totalSuppressed, " +
                "supported=${sortedResults.size}"
        )

        deviceObservations
            .filterKeys { it in supportedAddresses }
            .forEach { (address, observation) ->
                Log.d(
                    TAG,
                    "BLE supported summary: name=${observation.displayName} address=$address " +
                        "callbacks=${observation.callbackCount} inspections=${observation.inspectionCount} " +
                        "suppressed=${observation.suppressedCount} strongestRssi=${observation.strongestRssi}"
                )
            }
    }
}
