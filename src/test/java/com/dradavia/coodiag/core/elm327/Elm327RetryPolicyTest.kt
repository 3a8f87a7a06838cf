/*
 * Checks Elm327RetryPolicy: which failed replies are retried, and which reason is given when a
 * retry is suppressed.
 */
package com.dradavia.coodiag.core.elm327

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class Elm327RetryPolicyTest {
    /**
     * Builds a failed result for 22F190 that holds only the raw reply and the adapter buffer-full
     * flag.
     */
    private fun failed(raw: String, bufferFull: Boolean = false) =
        Elm327CommandResult("22F190", false, raw, "", adapterBufferFull = bufferFull)

    @Test
    fun finalNegativeResponseIsNotRetriedButBusyOrPendingIs() {
        // A final negative reply of 7F 22 31 stops retries. The command is accepted with or
        // without spaces.
        assertFalse(Elm327RetryPolicy.shouldRetry("22 F1 90", failed("7F 22 31\r>")))
        // When 78 is followed by 31, the final 31 is the one named as the reason.
        assertEquals("negative response 7F 22 31", Elm327RetryPolicy.suppressionReason("22F190", failed("7F 22 78\r7F 22 31\r>")))
        // The UDS codes 78 (response pending) and 21 (busy, repeat request) allow a retry.
        assertTrue(Elm327RetryPolicy.shouldRetry("22F190", failed("7F 22 78\r>")))
        assertTrue(Elm327RetryPolicy.shouldRetry("22F190", failed("7F 22 21\r>")))
    }

    @Test
    fun silenceIsRetriedButDefiniteAdapterAnswersAreNot() {
        // An empty reply is silence and is retried. NO DATA, ? and BUFFER FULL are definite
        // answers and are not retried, and neither is a result flagged as buffer full.
        assertTrue(Elm327RetryPolicy.shouldRetry("22F190", failed("")))
        assertFalse(Elm327RetryPolicy.shouldRetry("22F190", failed("NO DATA\r>")))
        assertFalse(Elm327RetryPolicy.shouldRetry("22F190", failed("?\r>")))
        assertFalse(Elm327RetryPolicy.shouldRetry("22F190", failed("BUFFER FULL\r>")))
        assertFalse(Elm327RetryPolicy.shouldRetry("22F190", failed("", bufferFull = true)))
    }
}
