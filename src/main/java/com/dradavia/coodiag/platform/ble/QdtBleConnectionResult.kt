/*
 * Reports whether a BLE connect-and-test run succeeded, with its log lines in order.
 */
package com.dradavia.coodiag.platform.ble

data class QdtBleConnectionResult(
    val success: Boolean,
    val log: List<String>
)
