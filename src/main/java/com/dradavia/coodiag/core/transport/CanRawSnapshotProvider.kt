package com.dradavia.coodiag.core.transport

/**
 * Seam for raw CAN traffic capture.
 */
interface CanRawSnapshotProvider {
    /**
     * Implementations decide what an empty canIdFilter captures.
     */
    suspend fun captureCanFrames(
        durationMs: Long,
        canIdFilter: Set<Int> = emptySet(),
    ): List<CanRawFrame>
}
