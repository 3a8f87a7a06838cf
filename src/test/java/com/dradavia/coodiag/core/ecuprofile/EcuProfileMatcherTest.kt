/*
 * Checks how EcuProfileMatcher picks an ECU family and variant. A calibration ID marker selects a
 * profile. Two families that score too close together fall back to the generic OBD family with one
 * reason. Data with no marker also falls back and sets matched to false.
 */
package com.dradavia.coodiag.core.ecuprofile

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EcuProfileMatcherTest {
    @Test
    fun identificationMatchesItsFamilyProfile() {
        val result = EcuProfileMatcher.match(EcuIdentificationData(vin = "ZAPMD3400M1234567", calibrationIds = listOf("00000000GP05V211")))
        assertEquals(EcuFamilyId.VESPA_GTS_125_BOSCH_EMS, result.familyId)
        assertEquals(EcuVariantId.VESPA_GTS_125_GP05_BOSCH_EMS, result.variantId)
        assertTrue(result.matched)
    }

    @Test
    fun closeRivalsFallBackToGenericButAClearWinnerIsKept() {
        // Both calibration IDs point toward rival families, so neither wins and the single reason
        // names the match as ambiguous.
        val calids = listOf("8811CF27991A6KW7", "8814LX28502CLXMT")
        val tie = EcuProfileMatcher.match(EcuIdentificationData(calibrationIds = calids))
        assertEquals(EcuFamilyId.GENERIC_OBD, tie.familyId)
        assertTrue(tie.reasons.single().startsWith("Ambiguous ECU-family match"))
        // Adding a CVN to the same calibration IDs separates the rivals, so one family wins with
        // confidence 96.
        val clear = EcuProfileMatcher.match(EcuIdentificationData(calibrationIds = calids, cvns = listOf("4FD54AD7")))
        assertEquals(EcuFamilyId.CFMOTO_800NK_ME17_8_10, clear.familyId)
        assertEquals(96, clear.confidence)
    }

    @Test
    fun noMarkerFallsBackToGenericObd() {
        // Neither the VIN nor the ECU name carries a family marker, so the generic family is
        // returned and matched is false.
        val result = EcuProfileMatcher.match(EcuIdentificationData(vin = "VBKTR940001234567", ecuNames = listOf("ECM-EngineControl")))
        assertEquals(EcuFamilyId.GENERIC_OBD, result.familyId)
        assertFalse(result.matched)
    }
}
