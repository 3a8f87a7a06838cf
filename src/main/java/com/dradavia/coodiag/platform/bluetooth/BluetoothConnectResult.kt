/*
 * Describes the outcome of a Bluetooth connect attempt: whether it connected, by which method, and
 * a message for the log.
 */
package com.dradavia.coodiag.platform.bluetooth

data class BluetoothConnectResult(
    val connected: Boolean,
    val method: String,
    val message: String
)
