package com.dradavia.coodiag.core.transport

/**
 * A single raw CAN frame captured through [CanRawSnapshotProvider].
 */
data class CanRawFrame(
    val timestampMs: Long,
    val canId: Int,
    val data: ByteArray,
    val extendedId: Boolean = false,
)
