/*
 * Sets adapter defaults: a 2.5-second timeout, up to 80 read loops 40 ms apart, and '>' as the
 * ready prompt.
 */
package com.dradavia.coodiag.core.elm327

data class Elm327Config(
    val defaultTimeoutMs: Long = 2_500L,
    val readSleepMs: Long = 40L,
    val maxReadLoops: Int = 80,
    val defaultRetries: Int = 1,
    val promptChar: Char = '>',
)
