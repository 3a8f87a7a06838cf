package com.dradavia.coodiag.core.obd

/**
 * negativeCode defaults to empty, so frames that are not negative can leave it out.
 */
data class ObdFrame(
    val rawHex: String,
    val serviceId: String,
    val isNegative: Boolean,
    val negativeCode: String = ""
)
