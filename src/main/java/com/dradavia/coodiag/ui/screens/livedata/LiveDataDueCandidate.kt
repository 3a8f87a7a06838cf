package com.dradavia.coodiag.ui.screens.livedata

/**
 * Equality and hashing compare all five fields.
 */
internal data class LiveDataDueCandidate(
    val pid: String,
    val index: Int,
    val priority: Int,
    val overdueRatio: Double,
    val lastPoll: Long
)
