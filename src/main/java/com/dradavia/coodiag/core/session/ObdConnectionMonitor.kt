/*
 * Polls the session's OBD transport every five seconds in a coroutine and tries to restore a
 * dropped classic Bluetooth link. When that link is lost, it disconnects the session, reconnects
 * the last known adapter on the IO dispatcher, and keeps watching on success. Any other loss ends
 * the loop, disconnects the session and calls onDisconnected. start cancels the previous job
 * first, so one job is kept.
 */
package com.dradavia.coodiag.core.session

import com.dradavia.coodiag.platform.bluetooth.QdtBtConnectionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ObdConnectionMonitor {
    private var monitorJob: Job? = null

    fun start(
        scope: CoroutineScope,
        onReconnected: () -> Unit,
        onDisconnected: () -> Unit
    ) {
        stop()

        monitorJob = scope.launch {
            while (true) {
                delay(5000L)

                if (isTransportConnected()) continue

                val hasBle = ObdRuntimeSession.INSTANCE.bleConnector != null
                val hasBt = ObdRuntimeSession.INSTANCE.bluetoothConnector != null
                // USB counts as present when either the flag is set or a diagnostic transport
                // exists; a lost USB link is never retried.
                val hasUsb = ObdRuntimeSession.INSTANCE.usbConnected || ObdRuntimeSession.INSTANCE.diagnosticTransport != null

                if (!hasUsb) {
                    // Only a classic Bluetooth link is reconnected automatically
                    if (hasBle || !hasBt) break

                    // Tears down the stale session before the reconnect attempt.
                    ObdRuntimeSession.INSTANCE.disconnect()

                    val reconnectResult = withContext(Dispatchers.IO) {
                        QdtBtConnectionManager().reconnectLastKnown()
                    }

                    if (!reconnectResult.success) {
                        break
                    }

                    onReconnected()
                    continue
                }

                break
            }

            ObdRuntimeSession.INSTANCE.disconnect()
            onDisconnected()
            // Clears the field only if it still holds this coroutine's job, so a newer job from
            // start is not forgotten.
            if (monitorJob === coroutineContext[Job]) monitorJob = null
        }
    }

    /**
     * Cancelling ends the loop at its next suspension, so onDisconnected is not called.
     */
    fun stop() {
        monitorJob?.cancel()
        monitorJob = null
    }

    /**
     * The first non-null transport decides, in order: diagnostic, BLE, classic Bluetooth;
     * otherwise both ELM327 and session flags must hold.
     */
    private fun isTransportConnected(): Boolean {
        ObdRuntimeSession.INSTANCE.diagnosticTransport?.let {
            return it.isOpen
        }

        ObdRuntimeSession.INSTANCE.bleConnector?.let {
            return it.isConnected
        }

        ObdRuntimeSession.INSTANCE.bluetoothConnector?.let {
            return it.isConnected()
        }

        return ObdRuntimeSession.INSTANCE.elm327Session?.isConnected == true &&
                ObdRuntimeSession.INSTANCE.connected
    }
}
