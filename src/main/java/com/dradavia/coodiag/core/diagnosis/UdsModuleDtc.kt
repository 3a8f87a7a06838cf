/*
 * Models one DTC read from a UDS module, with its code forms, the raw status byte and eight status
 * flags that can be turned into text labels.
 */
package com.dradavia.coodiag.core.diagnosis

data class UdsModuleDtc(
    val rawCode: String,
    val baseCode: String,
    val displayCode: String,
    val statusByte: Int,
    val testFailed: Boolean = false,
    val testFailedThisOperationCycle: Boolean = false,
    val pending: Boolean = false,
    val confirmed: Boolean = false,
    val testNotCompletedSinceLastClear: Boolean = false,
    val testFailedSinceLastClear: Boolean = false,
    val testNotCompletedThisOperationCycle: Boolean = false,
    val warningIndicatorRequested: Boolean = false
) {
    /**
     * Adds one label per set flag, in the fixed UDS status-bit order, so pending plus confirmed
     * gives [pendingDTC, confirmedDTC], and all-false flags give an empty list.
     */
    fun activeStatusLabels(): List<String> = buildList {
        if (testFailed) add("testFailed")
        if (testFailedThisOperationCycle) add("testFailedThisOperationCycle")
        if (pending) add("pendingDTC")
        if (confirmed) add("confirmedDTC")
        if (testNotCompletedSinceLastClear) add("testNotCompletedSinceLastClear")
        if (testFailedSinceLastClear) add("testFailedSinceLastClear")
        if (testNotCompletedThisOperationCycle) add("testNotCompletedThisOperationCycle")
        if (warningIndicatorRequested) add("warningIndicatorRequested")
    }
}
