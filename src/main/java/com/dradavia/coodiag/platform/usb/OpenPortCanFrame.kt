/*
 * Holds one CAN frame's identifier and payload, stamped by default with the time the object is
 * created.
 */
package com.dradavia.coodiag.platform.usb

data class OpenPortCanFrame(
    val canId: Int,
    val data: ByteArray,
    val timestampMs: Long = System.currentTimeMillis()
)
