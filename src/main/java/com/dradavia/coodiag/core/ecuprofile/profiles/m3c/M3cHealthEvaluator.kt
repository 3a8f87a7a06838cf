/*
 * Builds health summary entries from a list of raw ECU special values, which it reads only by
 * fixed keys. evaluate reads each reading once and decides whether the engine is running. The
 * inputs for that are OBD RPM, injection time, the engine state text, and a synchronized target
 * wheel together with KWP21 RPM. It then calls the add helpers in a fixed order, and each one
 * appends zero or more entries to one shared list. Text containing a marker phrase such as "not
 * available" counts as non-numeric, so that reading drops out instead of reading as zero.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.m3c

import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue
import com.dradavia.coodiag.core.report.ReportValueFormatter
import java.util.Locale
import kotlin.math.abs

/**
 * Holds no state, so each call to evaluate works only on its argument and a fresh list.
 */
object M3cHealthEvaluator {

    /**
     * The input list is never changed, and the output order is battery, hours, running state,
     * temperatures, TPS, lambda, status.
     */
    fun evaluate(values: List<EcuSpecialValue>): List<EcuSpecialValue> {
        val health = mutableListOf<EcuSpecialValue>()

        // A missing or non-numeric reading becomes 0.0 here, so it fails every "> 0.0" check and
        // counts as not running.
        val rpm = evaluateNumber(values, "kwp21_rpm") ?: 0.0
        val obdRpm = evaluateNumber(values, "m3c_obd_010c") ?: 0.0
        val injectionMs = evaluateNumber(values, "kwp21_injection_time") ?: 0.0
        val engineState = evaluateValue(values, "kwp21_engine_state")
        // Target text counts as synchronized when it starts with "active" or contains "true",
        // ignoring case. For example, "Active" with KWP21 RPM 0, no OBD RPM, no injection time and
        // no "running" state leaves the engine counted as not running.
        val target = evaluateValue(values, "kwp21_target_wheel_synchronize")
        // A synchronized target wheel only counts as running together with a KWP21 RPM reading
        val engineRunning = obdRpm > 0.0 || injectionMs > 0.0 || engineState.contains("running", ignoreCase = true) ||
            (target.startsWith("active", ignoreCase = true) || target.contains("true", ignoreCase = true)) && rpm > 0.0

        addBatteryHealth(
            health = health,
            kwpVoltage = evaluateNumber(values, "kwp21_battery_voltage"),
            kwpVoltageText = evaluateValue(values, "kwp21_battery_voltage"),
            elmVoltage = evaluateNumber(values, "m3c_elm_atrv_voltage"),
            elmVoltageText = evaluateValue(values, "m3c_elm_atrv_voltage"),
        )

        // The operating time is passed on as raw text and is never parsed as a number.
        addEngineHours(
            health = health,
            operatingHours = evaluateValue(values, "kwp21_operating_minutes"),
        )

        // Readings of zero are turned into null so the running report leaves them out. synced is
        // worked out again here without the RPM condition.
        addEngineRunningHealth(
            health = health,
            engineRunning = engineRunning,
            obdRpm = obdRpm.takeIf { it > 0.0 },
            kwpRpm = rpm.takeIf { it > 0.0 },
            injectionMs = injectionMs.takeIf { it > 0.0 },
            engineState = engineState,
            synced = target.startsWith("active", ignoreCase = true) || target.contains("true", ignoreCase = true),
        )

        addTemperatureHealth(
            health = health,
            coolant = evaluateNumber(values, "kwp21_coolant_temperature"),
            iat = evaluateNumber(values, "kwp21_intake_air_temperature"),
        )

        addTpsHealth(
            health = health,
            tps1 = evaluateNumber(values, "kwp21_tps_voltage_1"),
            tps2 = evaluateNumber(values, "kwp21_tps_voltage_2"),
            tps2Text = evaluateValue(values, "kwp21_tps_voltage_2"),
            init = evaluateValue(values, "kwp21_tps_to_be_initialized"),
            adaptationCountdown = evaluateNumber(values, "kwp21_driving_cycles_until_adaptation_error"),
            engineRunning = engineRunning,
        )

        addLambdaHealth(
            health = health,
            lambda1 = evaluateNumber(values, "kwp21_lambda_voltage_1"),
            lambda2 = evaluateNumber(values, "kwp21_lambda_voltage_2"),
            engineRunning = engineRunning,
        )

        addStatusHealth(
            health = health,
            mil = evaluateValue(values, "kwp21_mil_status"),
            crash = evaluateValue(values, "kwp21_vehicle_crashed"),
            tempTransport = evaluateValue(values, "kwp21_transport_bit_temporary"),
            finalTransport = evaluateValue(values, "kwp21_transport_bit_final"),
        )

        return health
    }

    /**
     * When a key repeats, the first entry wins; a missing key or null value gives an empty string.
     */
    private fun evaluateValue(values: List<EcuSpecialValue>, key: String): String {
        return values.firstOrNull { it.key == key }?.value.orEmpty()
    }

    /**
     * Takes the first signed decimal found in the text. For example, "12.6 V" gives 12.6 and "-5
     * °C" gives -5.0. Marker text or text with no digits gives null.
     */
    private fun evaluateNumber(values: List<EcuSpecialValue>, key: String): Double? {
        val raw = evaluateValue(values, key)
        if (!isNumericValue(raw)) return null
        return Regex("-?\\d+(?:\\.\\d+)?").find(raw)?.value?.toDoubleOrNull()
    }

    /**
     * Blank text is never numeric, and the phrase checks ignore case because the text is
     * lowercased with Locale.US first.
     */
    private fun isNumericValue(value: String): Boolean {
        val trimmed = value.trim().lowercase(Locale.US)
        return trimmed.isNotEmpty() &&
            !trimmed.contains("not available") &&
            !trimmed.contains("not active") &&
            !trimmed.contains("not fitted") &&
            !trimmed.contains("unsupported") &&
            !trimmed.contains("invalid sentinel") &&
            !trimmed.contains("negative response") &&
            !trimmed.contains("no usable data")
    }

    /**
     * Always appends exactly one entry under the key m3c_health_battery.
     */
    private fun addBatteryHealth(
        health: MutableList<EcuSpecialValue>,
        kwpVoltage: Double?,
        kwpVoltageText: String,
        elmVoltage: Double?,
        elmVoltageText: String,
    ) {
        // The ELM reading is preferred whenever it is above 0.01 V. The KWP21 reading is used only
        // when ELM is missing or near zero.
        val voltage = if (elmVoltage != null && elmVoltage > 0.01) {
            elmVoltage
        } else {
            kwpVoltage?.takeIf { it > 0.01 && isNumericValue(kwpVoltageText) }
        }

        // With no usable voltage, the message shows the raw KWP21 text if there is any, and
        // otherwise a generic "not available" note.
        if (voltage == null) {
            addHealth(
                health = health,
                key = "m3c_health_battery",
                labelEn = "Battery system plausibility",
                labelDe = "Batteriesystem Plausibilität",
                value = if (kwpVoltageText.isNotBlank()) "KWP21 CAN_VBR not available on this variant ($kwpVoltageText)" else "Battery voltage not available",
            )
            return
        }

        // The bounds are checked from low to high. For example, 9.8 gives CRITICAL, 11.0 gives
        // LOW, 15.0 gives OK and 15.1 gives HIGH.
        val status = when {
            voltage < 10.0 -> "CRITICAL / battery voltage too low"
            voltage < 11.5 -> "LOW / charge battery before service functions"
            voltage <= 15.0 -> "OK / normal supply voltage"
            else -> "HIGH / charging system or measurement plausibility check"
        }

        // The source is chosen with the same test as the voltage, so the label always matches the
        // number used. The raw reading text is what gets shown.
        val source = if (elmVoltage != null && elmVoltage > 0.01) "ELM ATRV" else "KWP21 CAN_VBR"
        val value = if (source == "ELM ATRV") elmVoltageText else kwpVoltageText
        addHealth(health, "m3c_health_battery", "Battery system plausibility", "Batteriesystem Plausibilität", "$status ($value / $source)")
    }

    /**
     * Always appends one entry, whose details are joined into newline-separated lines.
     */
    private fun addEngineRunningHealth(
        health: MutableList<EcuSpecialValue>,
        engineRunning: Boolean,
        obdRpm: Double?,
        kwpRpm: Double?,
        injectionMs: Double?,
        engineState: String,
        synced: Boolean,
    ) {
        val details = mutableListOf<String>()
        // The RPM and injection lines appear only for readings above zero, because evaluate passes
        // zero as null.
        if (engineRunning) {
            details += if (synced) "Status: running / synchronized" else "Status: running"
            if (obdRpm != null) details += "OBD RPM: ${fmt(obdRpm, 0)} rpm"
            if (kwpRpm != null) details += "KWP21 RPM candidate: ${fmt(kwpRpm, 0)} rpm"
            if (injectionMs != null) details += "Injection time: ${fmt(injectionMs, 3)} ms"
            if (engineState.isNotBlank()) details += "Engine state: ${ReportValueFormatter.cleanDisplayText(engineState)}"
        } else {
            details += "Status: not running"
            if (engineState.isNotBlank()) details += "Engine state: ${ReportValueFormatter.cleanDisplayText(engineState)}"
        }

        addHealth(health, "m3c_health_engine_running", "Engine running state", "Motorlaufstatus", details.joinToString("\n"))
    }

    private fun addEngineHours(health: MutableList<EcuSpecialValue>, operatingHours: String) {
        if (operatingHours.isBlank()) return
        addHealth(health, "m3c_health_hours", "Engine operating hours", "Motor-Betriebsstunden", operatingHours)
    }

    /**
     * Each temperature gets its own entry, and only when its reading is numeric. For coolant, 50.0
     * and 105.0 give OK, 110 gives HIGH and 116 gives CRITICAL.
     */
    private fun addTemperatureHealth(health: MutableList<EcuSpecialValue>, coolant: Double?, iat: Double?) {
        if (coolant != null) {
            val status = when {
                coolant < -20.0 -> "UNPLAUSIBLE LOW / check coolant sensor or wiring"
                coolant < 50.0 -> "COLD / warm-up not completed"
                coolant <= 105.0 -> "OK / normal operating range candidate"
                coolant <= 115.0 -> "HIGH / monitor cooling system"
                else -> "CRITICAL / overtemperature candidate"
            }
            addHealth(health, "m3c_health_coolant", "Coolant temperature plausibility", "Kühlmitteltemperatur Plausibilität", "$status (${fmt(coolant)} °C)")
        }

        // Both bounds count as OK here, so -30.0 and 90.0 are plausible while 90.5 is HIGH.
        if (iat != null) {
            val status = when {
                iat < -30.0 -> "UNPLAUSIBLE LOW"
                iat > 90.0 -> "HIGH / sensor or heat-soak check"
                else -> "OK / plausible"
            }
            addHealth(health, "m3c_health_iat", "Intake air temperature plausibility", "Ansauglufttemperatur Plausibilität", "$status (${fmt(iat)} °C)")
        }
    }

    private fun addTpsHealth(
        health: MutableList<EcuSpecialValue>,
        tps1: Double?,
        tps2: Double?,
        tps2Text: String,
        init: String,
        adaptationCountdown: Double?,
        engineRunning: Boolean,
    ) {
        // When none of the four TPS inputs is present, no TPS entry is added at all.
        if (tps1 == null && tps2 == null && init.isBlank() && adaptationCountdown == null) return

        val details = mutableListOf<String>()

        if (!engineRunning) {
            details += "not evaluated as fault / engine not running"
        }

        if (tps1 != null) {
            details += "TPS1: ${fmt(tps1, 3)} V"
        }

        // TPS2 counts as absent when its text says "not fitted" or "not available", or when its
        // reading is 0.001 V or less. A null reading still counts as present but prints no line.
        val tps2Present = !tps2Text.contains("not fitted", ignoreCase = true) &&
            !tps2Text.contains("not available", ignoreCase = true) &&
            (tps2 == null || tps2 > 0.001)

        if (!tps2Present) {
            details += "TPS2: optional / not fitted"
        } else if (tps2 != null) {
            details += "TPS2: ${fmt(tps2, 3)} V"
        }

        // The correlation is checked only while running and with both sensors present. For
        // example, 0.520 V and 0.600 V give a delta of 0.080, which is plausible, while 0.5 V and
        // 0.7 V give 0.200, so check.
        if (engineRunning && tps1 != null && tps2 != null && tps2Present) {
            val delta = abs(tps1 - tps2)
            details += "delta ${fmt(delta, 3)} V"
            details += if (delta <= 0.15) "plausible delta" else "check TPS correlation"
        }

        // The flag counts as active for the exact trimmed text "active" (any case), the text "1",
        // or any text containing "true".
        if (init.trim().equals("active", ignoreCase = true) || init.trim() == "1" || init.contains("true", ignoreCase = true)) {
            details += "TPS adaptation/init flag active"
        }

        // While running, the counter is shown only between 1 and 254, so 255 prints nothing. The
        // value is cut to an Int, so 3.7 shows as 3.
        if (engineRunning && adaptationCountdown != null && adaptationCountdown > 0.0 && adaptationCountdown < 255.0) {
            details += "Adaptation error counter: ${adaptationCountdown.toInt()}"
        } else if (!engineRunning && adaptationCountdown != null && adaptationCountdown > 0.0) {
            details += "Adaptation counter: not evaluated; engine not running (${adaptationCountdown.toInt()})"
        }

        // details can still be empty here, for example when running with only an inactive init
        // text present, and then no entry is added.
        if (details.isNotEmpty()) {
            addHealth(health, "m3c_health_tps", "TPS / throttle plausibility", "TPS / Drosselklappe Plausibilität", details.joinToString("\n"))
        }
    }

    private fun addLambdaHealth(health: MutableList<EcuSpecialValue>, lambda1: Double?, lambda2: Double?, engineRunning: Boolean) {
        // With the engine stopped, any lambda reading gives one shared "not evaluated" entry
        // instead of one per sensor. With no readings at all, nothing is added.
        if (!engineRunning && (lambda1 != null || lambda2 != null)) {
            addHealth(health, "m3c_health_lambda", "Lambda plausibility", "Lambda Plausibilität", "not evaluated / engine not running")
            return
        }

        listOf("1" to lambda1, "2" to lambda2).forEach { (label, value) ->
            if (value == null) return@forEach

            // The range 0 to 5 V is OK, bounds included. For example, 0.450 is OK, -0.1 is low and
            // 5.2 is high, each under its own key ending in _1 or _2.
            val details = when {
                value < 0.0 -> listOf("Electrical range: low", "Check signal", "Voltage: ${fmt(value, 3)} V")
                value <= 5.0 -> listOf("Electrical range: OK", "Mixture control: not evaluated", "State: warm-up / open loop", "Voltage: ${fmt(value, 3)} V")
                else -> listOf("Electrical range: high", "Check signal", "Voltage: ${fmt(value, 3)} V")
            }

            addHealth(health, "m3c_health_lambda_$label", "Lambda voltage $label plausibility", "Lambda Spannung $label Plausibilität", details.joinToString("\n"))
        }
    }

    /**
     * The MIL, crash and transport texts are shown as they were read, and only when they are not
     * blank.
     */
    private fun addStatusHealth(
        health: MutableList<EcuSpecialValue>,
        mil: String,
        crash: String,
        tempTransport: String,
        finalTransport: String,
    ) {
        if (mil.isNotBlank()) {
            addHealth(health, "m3c_health_mil", "MIL status", "MIL Status", mil)
        }

        if (crash.isNotBlank()) {
            addHealth(health, "m3c_health_crash", "Crash flag", "Crash Flag", crash)
        }

        // Both transport bits share one entry, and a blank part is left out of its lines.
        if (tempTransport.isNotBlank() || finalTransport.isNotBlank()) {
            val details = listOfNotNull(
                tempTransport.takeIf { it.isNotBlank() }?.let { "temporary: $it" },
                finalTransport.takeIf { it.isNotBlank() }?.let { "final: $it" },
            )
            addHealth(health, "m3c_health_transport", "Transport mode bits", "Transportmodus Bits", details.joinToString("\n"))
        }
    }

    /**
     * Every entry gets the same English group and the health summary flag. Labels and value go
     * through ReportValueFormatter first.
     */
    private fun addHealth(
        health: MutableList<EcuSpecialValue>,
        key: String,
        labelEn: String,
        labelDe: String,
        value: String,
    ) {
        health += EcuSpecialValue(
            key = key,
            labelEn = ReportValueFormatter.cleanLabel(labelEn),
            labelDe = ReportValueFormatter.cleanLabel(labelDe),
            value = ReportValueFormatter.cleanDisplayText(value),
            groupEn = "M3C Health Summary",
            isHealthSummary = true,
        )
    }

    /**
     * Locale.US keeps "." as the decimal separator whatever the device locale. The default is one
     * digit, so fmt(1234.6, 0) gives "1235".
     */
    private fun fmt(value: Double, digits: Int = 1): String {
        return "%.${digits}f".format(Locale.US, value)
    }
}
