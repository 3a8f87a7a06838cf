/*
 * Checks that M3cHealthEvaluator does not report the engine as running when RPM is nonzero but
 * target-wheel sync is inactive.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m3c

import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue
import org.junit.Assert.assertEquals
import org.junit.Test

class M3cHealthEvaluatorTest {
    @Test
    fun anInactiveTargetWheelIsNotSynchronizedAndDoesNotCountAsRunning() {
        val values = listOf(
            EcuSpecialValue(key = "kwp21_rpm", nameEn = "RPM", nameDe = "Drehzahl", value = "1480 rpm", unit = ""),
            EcuSpecialValue(key = "kwp21_target_wheel_synchronize", nameEn = "Sync", nameDe = "Sync", value = "inactive / false", unit = ""),
        )
        // The evaluator returns several entries, so the running check is picked by its key.
        val running = M3cHealthEvaluator.evaluate(values).first { it.key == "m3c_health_engine_running" }
        // Despite 1480 rpm, the inactive sync value makes the status read not running.
        assertEquals("Status: not running", running.displayValue)
    }
}
