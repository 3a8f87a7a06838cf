/*
 * Pairs a FastWakeUp support level and its reason with default transport labels.
 */
package com.dradavia.coodiag.core.kwp

data class KwpFastWakeupCapability(
    val supportLevel: KwpFastWakeupSupportLevel,
    val reason: String,
    val preferredTransport: String = "QDT USB / J2534",
    val fallbackTransport: String = "QDT BT/BLE only if K-Line FastWakeUp is validated",
)
