/*
 * Describes one adapter command, with a default 2.5-second timeout and one retry.
 */
package com.dradavia.coodiag.core.elm327

data class Elm327Command(
    val command: String,
    val description: String = "",
    val timeoutMs: Long = 2_500L,
    val retries: Int = 1,
)
