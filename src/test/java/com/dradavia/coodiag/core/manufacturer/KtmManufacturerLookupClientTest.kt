/*
 * Checks that the manufacturer lookup client retries once after a 503 answer and records why it
 * retried.
 */
package com.dradavia.coodiag.core.manufacturer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.servers.Servers

@RunWith(RobolectricTestRunner::class)
class KtmManufacturerLookupClientTest {
    private val vin = "VBKEXF4R0RM123456"

    @Before
    fun startServers() = Servers.start()

    @Test
    fun unavailableServerIsAskedOnceMore() {
        // The lookup server answers the next request with 503, so the first attempt fails.
        Servers.lookup.failNext(503)
        val result = KtmManufacturerLookupClient().lookup(vin)
        assertEquals(ManufacturerLookupStatus.SUCCESS, result.status)
        // Two attempts are counted: the failed one and the retry that succeeds. The retry reason
        // mentions 503.
        assertEquals(2, result.attempts)
        assertTrue(result.retryReason, result.retryReason.contains("503"))
    }
}
