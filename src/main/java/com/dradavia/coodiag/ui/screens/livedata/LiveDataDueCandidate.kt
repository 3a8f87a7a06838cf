package com.dradavia.coodiag.ui.screens.livedata

/**
 * Visible only in this file; equality and hashing compare all five fields.
 */
private data class LiveDataDueCandidate(
    val pid: String,
    val index: Int,
    val priority: Int,
    val overdueRatio: Double,
    val lastPoll: Long
)
