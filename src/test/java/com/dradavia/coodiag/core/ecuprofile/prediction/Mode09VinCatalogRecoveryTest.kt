/*
 * Checks Mode09VinCatalogRecovery. It must read a VIN from a multi-frame mode 09 reply and give
 * null for no-data or negative replies. It may fill an unreadable VIN character only when a
 * catalog snapshot holds a matching record.
 */
package com.dradavia.coodiag.core.ecuprofile.prediction

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class Mode09VinCatalogRecoveryTest {
    @Test
    fun multiFrameReplyGivesVin() {
        // Byte count 014 is 20 bytes: 3 for the 49 02 01 header plus 17 VIN characters, spread
        // over three numbered frames.
        val raw = "014\r0: 49 02 01 56 42 4B\r1: 54 52 39 34 30 30 30\r2: 31 32 33 34 35 36 37\r\r>"
        assertEquals("VBKTR940001234567", Mode09VinCatalogRecovery.resolve(null, raw)?.vin)
        assertNull(Mode09VinCatalogRecovery.resolve(null, "NO DATA\r>"))
        // 7F 09 12 is a negative response to service 09, so there is no VIN.
        assertNull(Mode09VinCatalogRecovery.resolve(null, "7F 09 12\r>"))
    }

    @Test
    fun unreadableCharacterIsRecoveredOnlyFromOneCatalogRecord() {
        val vin = "VBKTR940001234567"
        // The VIN's character codes, with position 9 replaced by '?' as the one unreadable
        // character.
        val payload = vin.map { it.code }.toMutableList().apply { this[9] = '?'.code }
        // The record carries the catalog hash of the full VIN, and the snapshot maps that hash to
        // the record.
        val record = VehicleEcuTrainingRecord(
            VehicleEcuPredictionCatalog.INSTANCE.vinSha256(vin), "VBKTR940", 2023, "KTM", "890 ADVENTURE",
            "High", "UDS on CAN 7E0/7E8", listOf("ME17_9_21"), emptyList(), emptyList(),
        )
        val found = Mode09VinCatalogRecovery.resolvePayloadAgainstSnapshot(
            payload, VehicleEcuCatalogSnapshot(listOf(record), mapOf(record.vinSha256 to record), emptyMap()),
        )
        assertEquals(vin, found?.vin)
        assertTrue(found!!.recoveredFromCatalog)
        // An empty snapshot has no record to recover from, so the result is null.
        assertNull(Mode09VinCatalogRecovery.resolvePayloadAgainstSnapshot(payload, VehicleEcuCatalogSnapshot(emptyList(), emptyMap(), emptyMap())))
    }
}
