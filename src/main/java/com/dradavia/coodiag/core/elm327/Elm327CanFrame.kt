/*
 * Holds one CAN frame: its identifier, payload bytes and the adapter text it came from.
 */
package com.dradavia.coodiag.core.elm327

data class Elm327CanFrame(
    val canId: Int,
    val data: ByteArray,
    val rawResponse: String,
)
