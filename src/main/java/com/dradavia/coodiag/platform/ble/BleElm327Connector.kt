/*
 * Opens and runs a BLE link to a serial-style adapter, exposing it as an InputStream and
 * OutputStream. connect tears down any old link, then waits up to 30 seconds for one GATT callback
 * chain: connection, service discovery, choice of a write and a notify characteristic, and
 * enabling notifications. The anonymous callback stays registered after connect returns. Later
 * notifications feed the input stream, write acknowledgements release the latch writeBytes waits
 * on, and a later disconnect clears the connected flag. The shared fields gatt,
 * writeCharacteristic, notifyCharacteristic, connected and writeLatch are set by connect and its
 * callback, read by writeBytes, and cleared by disconnect.
 */
package com.dradavia.coodiag.platform.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.content.Context
import android.os.Build
import android.util.Log
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume

/**
 * One instance holds at most one GATT link at a time, because connect always calls disconnect
 * before starting a new attempt.
 */
@SuppressLint("MissingPermission")
class BleElm327Connector(
    private val context: Context
) {
    // Debug: BLE-Verbindungs- und GATT-Entscheidungen filtern mit Tag QDT_BLE_CONNECT
    companion object {
        private const val TAG = "QDT_BLE_CONNECT"
        /**
         * Covers the whole chain from connectGatt to the notification setup, not just the
         * link-layer connection.
         */
        private const val CONNECT_TIMEOUT_MS = 30_000L
        /**
         * Descriptor written in enableNotifications. Its presence also decides whether connect
         * reports success at once or from onDescriptorWrite.
         */
        private val CCCD_UUID: UUID =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        /**
         * Matched against lowercased UUID text by isPreferredSerialService, both as a prefix after
         * "0000" and anywhere in the string.
         */
        private val PREFERRED_SERIAL_SERVICE_SUFFIXES = listOf("ffe0", "fff0", "ffe5", "fff1")
        /**
         * Order sets rank. writePriority gives the first entry 100 and each later one one less, so
         * "ffe9" scores 96.
         */
        private val PREFERRED_WRITE_SUFFIXES = listOf("ffe2", "fff2", "ffe1", "fff1", "ffe9")
        /**
         * The same ranking as the write list applies here. "ffe1" and "fff1" also appear in the
         * write list, so one characteristic can win both roles.
         */
        private val PREFERRED_NOTIFY_SUFFIXES = listOf("ffe1", "fff1", "ffe4", "fff4")
        /**
         * Characteristics whose UUID starts with "0000" plus one of these are never chosen, in the
         * per-service pass or in the fallback.
         */
        private val BLOCKED_CHARACTERISTIC_SUFFIXES = setOf(
            "2a00", "2a01", "2a04", "2a05",
            "2a19", "2a29", "2a24", "2a25", "2a26", "2a27", "2a28"
        )
    }

    /**
     * Receives every accepted notification payload through handleNotification.
     */
    private val input = BleInputStream()
    /**
     * Is handed this connector, so writes to the stream presumably end in writeBytes.
     */
    private val output = BleOutputStream(this)

    /**
     * Set only after connectGatt returns a non-null handle, and nulled by disconnect.
     */
    private var gatt: BluetoothGatt? = null
    /**
     * Both characteristics stay null until service discovery selects them. writeBytes refuses to
     * send while the write characteristic is null.
     */
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    private var notifyCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * Turns true on STATE_CONNECTED, before services are known. Any failure status, a later
     * disconnect event or disconnect() turns it false.
     */
    @Volatile private var connected = false
    /**
     * Reset to false by every disconnect, so it must be set again after each connect if wanted.
     */
    @Volatile private var forceWriteWithResponse = false
    /**
     * Only present while a write-with-response chunk is waiting. onCharacteristicWrite counts it
     * down.
     */
    @Volatile private var writeLatch: CountDownLatch? = null
    /**
     * Holds the status of the last onCharacteristicWrite. writeBytes reads it after its latch is
     * released.
     */
    private val lastWriteStatus = AtomicInteger(BluetoothGatt.GATT_SUCCESS)

    val isConnected: Boolean
        get() = connected

    /**
     * Forces WRITE_TYPE_DEFAULT for every chunk, making each write wait for an acknowledgement
     * even when the characteristic allows writes without response.
     */
    fun setForceWriteWithResponse(enabled: Boolean) {
        forceWriteWithResponse = enabled
        Log.d(TAG, "forceWriteWithResponse=$enabled")
    }

    /**
     * Suspends until the callback chain resumes the continuation with a result, or until the
     * timeout. It never throws for BLE failures and returns a failed BleConnectResult instead.
     * Only the first resume counts, which is why every resume is guarded by cont.isActive.
     */
    suspend fun connect(device: BluetoothDevice): BleConnectResult {
        // Clears the previous link, its characteristics and the force flag before the new attempt
        // begins.
        disconnect()
        val safeName = safeDeviceName(device)
        val safeAddress = safeDeviceAddress(device)
        Log.d(
            TAG,
            "connect start name=$safeName address=$safeAddress bondState=${bondStateText(device.bondState)} type=${deviceTypeText(device.type)} timeoutMs=$CONNECT_TIMEOUT_MS transport=LE"
        )

        // On timeout the suspended block is cancelled, which runs the invokeOnCancellation
        // disconnect, and null is returned here.
        val result = withTimeoutOrNull(CONNECT_TIMEOUT_MS) {
            suspendCancellableCoroutine<BleConnectResult> { cont ->
                val callback = object : BluetoothGattCallback() {
                    // Holds the success result while a CCCD write is outstanding.
                    // onDescriptorWrite consumes it once and sets it back to null.
                    private var pendingResult: BleConnectResult? = null
                    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                        Log.d(
                            TAG,
                            "onConnectionStateChange status=$status(${gattStatusText(status)}) newState=$newState(${profileStateText(newState)}) bondState=${bondStateText(gatt.device.bondState)}"
                        )
                        // A non-success status fails the attempt whatever newState is. After
                        // connect has returned, the same path only clears connected and closes the
                        // handle.
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            connected = false
                            safeClose(gatt)
                            if (cont.isActive) {
                                cont.resume(BleConnectResult(false, localize("BLE connection failed: status=$status", "BLE-Verbindung fehlgeschlagen: status=$status")))
                            }
                            return
                        }
                        when (newState) {
                            BluetoothAdapter.STATE_CONNECTED -> {
                                // Set before discovery, so isConnected can be true while no write
                                // characteristic exists yet.
                                connected = true
                                val priorityOk = gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
                                Log.d(TAG, "requestConnectionPriority HIGH ok=$priorityOk")
                                Log.d(TAG, "MTU request skipped; start service discovery without concurrent GATT operation")
                                Log.d(TAG, "discoverServices start")
                                // Success continues in onServicesDiscovered. If discovery never
                                // reports back, only the connect timeout ends the attempt.
                                val discoverStarted = gatt.discoverServices()
                                Log.d(TAG, "discoverServices started=$discoverStarted")
                            }
                            // During the attempt this fails connect. After success it marks the
                            // link down without touching the gatt field.
                            BluetoothAdapter.STATE_DISCONNECTED -> {
                                connected = false
                                safeClose(gatt)
                                if (cont.isActive) {
                                    cont.resume(BleConnectResult(false, localize("BLE disconnected before services were discovered.", "BLE getrennt, bevor Services gelesen wurden.")))
                                }
                            }
                        }
                    }

                    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
                        Log.d(TAG, "onMtuChanged mtu=$mtu status=$status")
                    }

                    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                        Log.d(TAG, "onServicesDiscovered status=$status(${gattStatusText(status)}) services=${gatt.services.size}")
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            if (cont.isActive) {
                                cont.resume(BleConnectResult(false, localize("BLE services could not be read.", "BLE-Services konnten nicht gelesen werden.")))
                            }
                            return
                        }
                        // Logs the discovered services, characteristics and descriptors before
                        // selection, so the log shows what the choice was made from.
                        dumpGatt(gatt)

                        val selected = selectSerialCharacteristics(gatt)
                        if (selected == null) {
                            if (cont.isActive) cont.resume(
                                BleConnectResult(false, localize("No matching BLE serial write/notify characteristic found.", "Keine passende BLE Serial Write/Notify Characteristic gefunden."))
                            )
                            return
                        }
                        // Stored before notifications are enabled, so handleNotification already
                        // filters on the chosen UUID when the first notification arrives.
                        writeCharacteristic = selected.writeCharacteristic
                        notifyCharacteristic = selected.notifyCharacteristic
                        val success = BleConnectResult(
                            true,
                            localize("BLE connected.", "BLE verbunden."),
                            selected.service.uuid.toString(),
                            selected.writeCharacteristic.uuid.toString(),
                            selected.notifyCharacteristic.uuid.toString()
                        )
                        // When a CCCD exists, success is reported from onDescriptorWrite once the
                        // descriptor write has completed, so it is armed before the write starts.
                        val waitForDescriptor = selected.notifyCharacteristic.getDescriptor(CCCD_UUID) != null
                        if (waitForDescriptor) pendingResult = success
                        // True only means the descriptor write was accepted or no CCCD exists.
                        if (!enableNotifications(gatt, selected.notifyCharacteristic)) {
                            pendingResult = null
                            if (cont.isActive) cont.resume(
                                BleConnectResult(false, localize("BLE notifications could not be enabled.", "BLE-Notifications konnten nicht aktiviert werden."))
                            )
                            return
                        }
                        Log.d(
                            TAG,
                            "BLE serial selected service=${selected.service.uuid} write=${selected.writeCharacteristic.uuid} notify=${selected.notifyCharacteristic.uuid}"
                        )
                        // Without a CCCD nothing else will resume the continuation, so success is
                        // reported here once setCharacteristicNotification has succeeded.
                        if (!waitForDescriptor && cont.isActive) {
                            cont.resume(success)
                        }
                    }

                    // Older callback form that reads the payload from the characteristic. The
                    // overload below receives the value directly, and both go through
                    // handleNotification.
                    override fun onCharacteristicChanged(
                        gatt: BluetoothGatt,
                        characteristic: BluetoothGattCharacteristic
                    ) {
                        @Suppress("DEPRECATION")
                        characteristic.value?.let { data ->
                            handleNotification(characteristic, data)
                        }
                    }

                    override fun onCharacteristicChanged(
                        gatt: BluetoothGatt,
                        characteristic: BluetoothGattCharacteristic,
                        value: ByteArray
                    ) {
                        handleNotification(characteristic, value)
                    }

                    override fun onCharacteristicWrite(
                        gatt: BluetoothGatt,
                        characteristic: BluetoothGattCharacteristic,
                        status: Int
                    ) {
                        // Stored before the countdown so the waiting writer sees this write's
                        // status once its latch is released.
                        lastWriteStatus.set(status)
                        Log.d(
                            TAG,
                            "onCharacteristicWrite uuid=${characteristic.uuid} status=$status(${gattStatusText(status)})"
                        )
                        // Null for writes without response, so only write-with-response chunks are
                        // released here.
                        writeLatch?.countDown()
                    }

                    override fun onDescriptorWrite(
                        gatt: BluetoothGatt,
                        descriptor: BluetoothGattDescriptor,
                        status: Int
                    ) {
                        Log.d(TAG, "onDescriptorWrite uuid=${descriptor.uuid} status=$status(${gattStatusText(status)})")
                        // The descriptor write status is only logged. Any completion resumes with
                        // the armed success, and a second callback finds pendingResult null and
                        // returns.
                        val success = pendingResult ?: return
                        pendingResult = null
                        if (cont.isActive) {
                            cont.resume(success)
                        }
                    }

                }

                Log.d(TAG, "connectGatt request autoConnect=false transport=LE sdk=${Build.VERSION.SDK_INT}")
                // The compat helper starts the connection. A null handle fails connect at once and
                // leaves gatt unchanged.
                val connectAttempt = BleGattConnectorCompat.INSTANCE.connect(context, device, callback)
                val localGatt = connectAttempt

                if (localGatt == null) {
                    Log.w(TAG, "connectGatt returned null")
                    if (cont.isActive) cont.resume(
                        BleConnectResult(false, localize("BLE connectGatt failed to start.", "BLE connectGatt konnte nicht gestartet werden."))
                    )
                } else {
                    gatt = localGatt
                    // Covers timeout and caller cancellation alike, so a half-open link is closed
                    // either way.
                    cont.invokeOnCancellation { disconnect() }
                }
            }
        }
        // Null only comes from withTimeoutOrNull. The second disconnect is harmless because the
        // first one already nulled the fields.
        if (result == null) {
            Log.w(
                TAG,
                "BLE connection timeout after ${CONNECT_TIMEOUT_MS}ms name=$safeName address=$safeAddress bondState=${bondStateText(device.bondState)} type=${deviceTypeText(device.type)}"
            )
            disconnect()
            return BleConnectResult(false, localize("BLE connection timeout.", "BLE-Verbindung Timeout."))
        }
        return result
    }

    /**
     * Order matters little because each step is guarded. disconnect and close errors are
     * swallowed, so the fields are always cleared. A writer already blocked in await is not
     * released and runs until its own timeout.
     */
    fun disconnect() {
        connected = false
        forceWriteWithResponse = false
        writeLatch = null
        try {
            gatt?.disconnect()
        } catch (_: Exception) {
        }
        try {
            gatt?.close()
        } catch (_: Exception) {
        }
        gatt = null
        writeCharacteristic = null
        notifyCharacteristic = null
    }

    fun getInputStream(): InputStream = input

    fun getOutputStream(): OutputStream = output

    /**
     * Returns silently when not connected or no write characteristic is selected. After that, any
     * chunk that fails to start, times out or reports a bad status throws IOException, and the
     * remaining chunks are not sent.
     */
    fun writeBytes(data: ByteArray) {
        val g = gatt
        val char = writeCharacteristic
        if (!connected || g == null || char == null) {
            Log.w(TAG, "writeBytes ignored: not connected")
            return
        }

        // Splits into 20-byte pieces, the payload that fits the default ATT MTU, since this
        // connector never requests a larger MTU. For example, 45 bytes are sent as 20, 20 and 5.
        val chunks = data.toList().chunked(20).map { it.toByteArray() }

        for (chunk in chunks) {
            // Uses write-with-response when forced, or when the characteristic lacks
            // PROPERTY_WRITE_NO_RESPONSE. Otherwise it sends without response.
            val writeType = if (forceWriteWithResponse || (char.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0) {
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            } else {
                BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            }
            char.writeType = writeType
            Log.d(TAG, "writeBytes chunk=${chunk.size} uuid=${char.uuid} writeType=$writeType forceWriteWithResponse=$forceWriteWithResponse ascii=${chunk.toAsciiDebug()} hex=${chunk.toHexDebug()}")
            val latch: CountDownLatch?
            if (writeType == BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) {
                // The latch is published before the write starts so an early callback cannot be
                // missed.
                latch = CountDownLatch(1)
                writeLatch = latch
                // The sentinel ensures the status read later comes from this chunk's callback and
                // not from an earlier write.
                lastWriteStatus.set(Int.MIN_VALUE)
            } else {
                writeLatch = null
                latch = null
                // Writes without response get no callback, so success is assumed once the write
                // has started.
                lastWriteStatus.set(BluetoothGatt.GATT_SUCCESS)
            }

            val ok = try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    @Suppress("DEPRECATION")
                    run {
                        char.value = chunk
                        g.writeCharacteristic(char)
                    }
                } else {
                    // On API 33 and later the write call returns a status code. Older APIs return
                    // a boolean that only says the write was queued.
                    g.writeCharacteristic(char, chunk, writeType) == BluetoothGatt.GATT_SUCCESS
                }
            } catch (e: Exception) {
                Log.w(TAG, "writeCharacteristic exception: ${e.message}")
                false
            }
            // When a write fails to start, the rest of the data is dropped and an IOException
            // is thrown.
            if (!ok) {
                Log.w(TAG, "writeCharacteristic failed to start")
                throw IOException("BLE write failed to start")
            }
            if (latch != null) {
                // The latch is re-read here, a disconnect in between clears it.
                val completed = writeLatch?.await(1_800, java.util.concurrent.TimeUnit.MILLISECONDS) ?: false
                val status = lastWriteStatus.get()
                if (!completed) {
                    Log.w(TAG, "write acknowledgement timeout")
                    throw IOException("BLE write acknowledgement timeout")
                } else if (status != BluetoothGatt.GATT_SUCCESS) {
                    Log.w(TAG, "write failed status=$status")
                    throw IOException("BLE write failed status=$status")
                }
            } else {
                // Paces unacknowledged chunks by 35 ms, so 45 bytes without response take at least
                // about 105 ms.
                Thread.sleep(35)
            }
        }
    }

    /**
     * While no notify characteristic is selected, every notification is accepted. Afterwards only
     * the selected UUID reaches the input stream.
     */
    private fun handleNotification(characteristic: BluetoothGattCharacteristic, data: ByteArray) {
        val expected = notifyCharacteristic
        if (expected != null && characteristic.uuid != expected.uuid) {
            Log.d(TAG, "notification ignored uuid=${characteristic.uuid} expected=${expected.uuid}")
            return
        }
        Log.d(TAG, "RX uuid=${characteristic.uuid} bytes=${data.size} ascii=${data.toAsciiDebug()} hex=${data.toHexDebug()}")
        input.append(data)
    }

    /**
     * Logging only. It changes no state and does not affect selection.
     */
    private fun dumpGatt(gatt: BluetoothGatt) {
        if (gatt.services.isEmpty()) {
            Log.d(TAG, "GATT dump: no services")
            return
        }
        for (service in gatt.services) {
            Log.d(TAG, "GATT service ${service.uuid}")
            for (characteristic in service.characteristics) {
                val props = characteristic.properties
                val canWrite = canWrite(characteristic)
                val canNotify = canNotifyOrIndicate(characteristic)
                Log.d(
                    TAG,
                    "  characteristic ${characteristic.uuid} props=$props(${propertyText(props)}) write=$canWrite notify=$canNotify descriptors=${characteristic.descriptors.size}"
                )
                for (descriptor in characteristic.descriptors) {
                    Log.d(TAG, "    descriptor ${descriptor.uuid}")
                }
            }
        }
    }

    /**
     * Returns "-" when the name is null or reading it throws, for example without Bluetooth
     * permission. safeDeviceAddress works the same way.
     */
    private fun safeDeviceName(device: BluetoothDevice): String = try {
        device.name ?: "-"
    } catch (_: SecurityException) {
        "-"
    } catch (_: Exception) {
        "-"
    }

    private fun safeDeviceAddress(device: BluetoothDevice): String = try {
        device.address ?: "-"
    } catch (_: SecurityException) {
        "-"
    } catch (_: Exception) {
        "-"
    }

    private fun bondStateText(state: Int): String = when (state) {
        BluetoothDevice.BOND_NONE -> "BOND_NONE"
        BluetoothDevice.BOND_BONDING -> "BOND_BONDING"
        BluetoothDevice.BOND_BONDED -> "BOND_BONDED"
        else -> "UNKNOWN"
    }

    private fun deviceTypeText(type: Int): String = when (type) {
        BluetoothDevice.DEVICE_TYPE_CLASSIC -> "CLASSIC"
        BluetoothDevice.DEVICE_TYPE_LE -> "LE"
        BluetoothDevice.DEVICE_TYPE_DUAL -> "DUAL"
        else -> "UNKNOWN"
    }

    private fun profileStateText(state: Int): String = when (state) {
        BluetoothAdapter.STATE_CONNECTED -> "CONNECTED"
        BluetoothAdapter.STATE_CONNECTING -> "CONNECTING"
        BluetoothAdapter.STATE_DISCONNECTED -> "DISCONNECTED"
        BluetoothAdapter.STATE_DISCONNECTING -> "DISCONNECTING"
        else -> "UNKNOWN"
    }

    /**
     * Status codes not listed here show as "UNKNOWN". The text is only used in logs.
     */
    private fun gattStatusText(status: Int): String = when (status) {
        BluetoothGatt.GATT_SUCCESS -> "GATT_SUCCESS"
        133 -> "GATT_ERROR_133"
        8 -> "GATT_CONN_TIMEOUT"
        19 -> "GATT_CONN_TERMINATE_PEER_USER"
        22 -> "GATT_CONN_TERMINATE_LOCAL_HOST"
        62 -> "GATT_CONN_FAIL_ESTABLISH"
        BluetoothGatt.GATT_FAILURE -> "GATT_FAILURE"
        BluetoothGatt.GATT_READ_NOT_PERMITTED -> "READ_NOT_PERMITTED"
        BluetoothGatt.GATT_WRITE_NOT_PERMITTED -> "WRITE_NOT_PERMITTED"
        BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION -> "INSUFFICIENT_AUTHENTICATION"
        BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION -> "INSUFFICIENT_ENCRYPTION"
        BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED -> "REQUEST_NOT_SUPPORTED"
        BluetoothGatt.GATT_INVALID_OFFSET -> "INVALID_OFFSET"
        BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH -> "INVALID_ATTRIBUTE_LENGTH"
        else -> "UNKNOWN"
    }

    /**
     * Closes without touching the gatt field, which keeps the handle until disconnect clears it.
     */
    private fun safeClose(gatt: BluetoothGatt) {
        try {
            gatt.close()
        } catch (_: Exception) {
        }
    }

    /**
     * Returns false if the local notification switch fails or the descriptor write cannot start.
     * Returns true when no CCCD exists, because then only the local switch is needed.
     */
    private fun enableNotifications(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic): Boolean {
        val notificationEnabled = gatt.setCharacteristicNotification(characteristic, true)
        Log.d(TAG, "setCharacteristicNotification uuid=${characteristic.uuid} ok=$notificationEnabled")
        if (!notificationEnabled) {
            return false
        }

        val cccd = characteristic.getDescriptor(CCCD_UUID) ?: return true
        // Indication is chosen only when the characteristic indicates but cannot notify. One that
        // supports both gets the notification value.
        val value = when {
            (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0 &&
                (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0 -> {
                BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
            }
            else -> BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        }

        // On API 33 and later a returned GATT_SUCCESS means the write started. On older APIs the
        // boolean does. Exceptions count as failure.
        return try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                @Suppress("DEPRECATION")
                cccd.value = value
                @Suppress("DEPRECATION")
                val ok = gatt.writeDescriptor(cccd)
                Log.d(TAG, "writeDescriptor legacy ok=$ok")
                ok
            } else {
                val status = gatt.writeDescriptor(cccd, value)
                Log.d(TAG, "writeDescriptor modern status=$status")
                status == BluetoothGatt.GATT_SUCCESS
            }
        } catch (e: Exception) {
            Log.w(TAG, "writeDescriptor failed: ${e.message}")
            false
        }
    }

    /**
     * First looks for one service that offers both roles. Only if none does, it picks the best
     * write and the best notify across all services. Returns null when either role is missing
     * everywhere.
     */
    private fun selectSerialCharacteristics(gatt: BluetoothGatt): SerialSelection? {
        // Preferred services sort first, and ties are broken by UUID text, so the choice is the
        // same for the same GATT table.
        val orderedServices = gatt.services.sortedWith(
            compareByDescending<BluetoothGattService> { isPreferredSerialService(it.uuid) }
                .thenBy { it.uuid.toString() }
        )
        for (service in orderedServices) {
            val candidates = service.characteristics
                .filterNot { isBlockedCharacteristic(it.uuid) }
            val write = candidates.filter { canWrite(it) }
                .sortedWith(compareByDescending<BluetoothGattCharacteristic> { writePriority(it.uuid) }.thenBy { it.uuid.toString() })
                .firstOrNull()
            val notify = candidates.filter { canNotifyOrIndicate(it) }
                .sortedWith(compareByDescending<BluetoothGattCharacteristic> { notifyPriority(it.uuid) }.thenBy { it.uuid.toString() })
                .firstOrNull()
            // The first service in sorted order with both roles wins, even if a later one ranks
            // higher.
            if (write != null && notify != null) {
                return SerialSelection(service, write, notify)
            }
        }

        // Fallback: pick write and notify characteristics across all services
        val allCharacteristics = gatt.services.flatMap { service ->
            service.characteristics.map { service to it }
        }.filterNot { isBlockedCharacteristic(it.second.uuid) }
        // In the fallback the two roles may come from different services.
        val fallbackWrite = allCharacteristics.filter { canWrite(it.second) }
            .sortedWith(compareByDescending<Pair<BluetoothGattService, BluetoothGattCharacteristic>> { fallbackScore(it, ::writePriority) }.thenBy { it.second.uuid.toString() })
            .firstOrNull()
        val fallbackNotify = allCharacteristics.filter { canNotifyOrIndicate(it.second) }
            .sortedWith(compareByDescending<Pair<BluetoothGattService, BluetoothGattCharacteristic>> { fallbackScore(it, ::notifyPriority) }.thenBy { it.second.uuid.toString() })
            .firstOrNull()
        return if (fallbackWrite != null && fallbackNotify != null) {
            // The reported service is the one holding the write characteristic, even when notify
            // comes from elsewhere.
            SerialSelection(fallbackWrite.first, fallbackWrite.second, fallbackNotify.second)
        } else {
            null
        }
    }

    /**
     * Adds 100 for a preferred service. For example, an "ffe1" write (98) inside an "ffe0" service
     * scores 198, while "ffe2" in an unlisted service scores 100.
     */
    private fun fallbackScore(entry: Pair<BluetoothGattService, BluetoothGattCharacteristic>, priority: (UUID) -> Int): Int {
        val service = entry.first
        val characteristic = entry.second
        return priority(characteristic.uuid) + if (isPreferredSerialService(service.uuid)) 100 else 0
    }

    /**
     * Takes the first matching suffix by prefix or substring. The result is only true or false, so
     * list order does not matter here.
     */
    private fun isPreferredSerialService(uuid: UUID): Boolean {
        val text = uuid.toString().lowercase()
        return PREFERRED_SERIAL_SERVICE_SUFFIXES.any { text.startsWith("0000${it}") || text.contains(it) }
    }

    /**
     * Matches only as a prefix after "0000", unlike the preference checks, which also match
     * substrings.
     */
    private fun isBlockedCharacteristic(uuid: UUID): Boolean {
        val text = uuid.toString().lowercase()
        return BLOCKED_CHARACTERISTIC_SUFFIXES.any { text.startsWith("0000${it}") }
    }

    /**
     * Unlisted UUIDs score 0 and then sort by UUID text. notifyPriority below works the same way
     * with its own list.
     */
    private fun writePriority(uuid: UUID): Int {
        val text = uuid.toString().lowercase()
        val index = PREFERRED_WRITE_SUFFIXES.indexOfFirst { text.startsWith("0000${it}") || text.contains(it) }
        return if (index >= 0) 100 - index else 0
    }

    private fun notifyPriority(uuid: UUID): Int {
        val text = uuid.toString().lowercase()
        val index = PREFERRED_NOTIFY_SUFFIXES.indexOfFirst { text.startsWith("0000${it}") || text.contains(it) }
        return if (index >= 0) 100 - index else 0
    }

    /**
     * Either write property is enough to qualify. writeBytes later picks between the two write
     * types per chunk.
     */
    private fun canWrite(characteristic: BluetoothGattCharacteristic): Boolean =
        (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE) != 0 ||
        (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0

    private fun canNotifyOrIndicate(characteristic: BluetoothGattCharacteristic): Boolean =
        (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 ||
        (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0

    /**
     * Produces flags in a fixed order. For example, props 26 gives "READ|WRITE|NOTIFY", and 0
     * gives "none".
     */
    private fun propertyText(props: Int): String {
        val parts = mutableListOf<String>()
        if (props and BluetoothGattCharacteristic.PROPERTY_BROADCAST != 0) parts += "BROADCAST"
        if (props and BluetoothGattCharacteristic.PROPERTY_READ != 0) parts += "READ"
        if (props and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE != 0) parts += "WRITE_NO_RESPONSE"
        if (props and BluetoothGattCharacteristic.PROPERTY_WRITE != 0) parts += "WRITE"
        if (props and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) parts += "NOTIFY"
        if (props and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0) parts += "INDICATE"
        if (props and BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE != 0) parts += "SIGNED_WRITE"
        if (props and BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS != 0) parts += "EXTENDED_PROPS"
        return parts.joinToString("|").ifBlank { "none" }
    }

    /**
     * Two uppercase hex digits per byte, separated by spaces. For example, bytes 0x41 0x0D give
     * "41 0D".
     */
    private fun ByteArray.toHexDebug(): String = joinToString(" ") { String.format("%02X", it) }

    /**
     * Byte is signed, so values 0x80 and above are negative and print as ".", just like control
     * bytes other than CR and LF.
     */
    private fun ByteArray.toAsciiDebug(): String =
        joinToString("") { b ->
            when {
                b == '\r'.code.toByte() -> "\\r"
                b == '\n'.code.toByte() -> "\\n"
                b in 32..126 -> b.toInt().toChar().toString()
                else -> "."
            }
        }

    /**
     * Checks only the first configured locale. Any language other than English gets the German
     * text from localize.
     */
    private val isEnglish: Boolean
        get() = context.resources.configuration.locales[0].language == "en"

    private fun localize(en: String, de: String): String = if (isEnglish) en else de

    /**
     * Returned by selectSerialCharacteristics. The write and notify characteristic can be the same
     * object, and in the fallback the notify one may belong to another service.
     */
    data class SerialSelection(
        val service: BluetoothGattService,
        val writeCharacteristic: BluetoothGattCharacteristic,
        val notifyCharacteristic: BluetoothGattCharacteristic
    )
}
