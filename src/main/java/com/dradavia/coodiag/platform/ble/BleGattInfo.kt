/*
 * Describes one GATT characteristic by its service UUID, its own UUID and property names.
 */
package com.dradavia.coodiag.platform.ble

data class BleGattInfo(
    val serviceUuid: String,
    val characteristicUuid: String,
    val properties: List<String>
)
