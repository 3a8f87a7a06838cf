/*
 * Carries one BLE connect outcome: success flag, status message, and service, write and notify
 * UUIDs.
 */
package com.dradavia.coodiag.platform.ble

data class BleConnectResult(
    val connected: Boolean,
    val message: String,
    val serviceUuid: String = "",
    val writeUuid: String = "",
    val notifyUuid: String = ""
)
