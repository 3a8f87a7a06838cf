/*
 * Reports whether a USB connection attempt succeeded, along with its collected log lines.
 */
package com.dradavia.coodiag.platform.usb

data class QdtUsbConnectionResult(
    val success: Boolean,
    val log: List<String>
)
