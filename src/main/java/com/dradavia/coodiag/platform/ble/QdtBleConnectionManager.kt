/*
 * Connects a chosen BLE OBD adapter, initialises its ELM327 interpreter and publishes the live
 * link into the shared runtime session. connectAndTest first drops any existing session and picks
 * a profile from the adapter name. It then opens GATT through BleElm327Connector, wraps the
 * connector's streams in an Elm327Session and stores both in ObdRuntimeSession before
 * initialisation starts. The connection is marked established and the adapter remembered only once
 * an init reply is accepted; otherwise the session is disconnected again. Each step appends a line
 * to the returned log, in English or German depending on the device's first locale.
 */
package com.dradavia.coodiag.platform.ble

import android.content.Context
import com.dradavia.coodiag.core.adapter.AdapterCandidate
import com.dradavia.coodiag.core.elm327.Elm327Session
import com.dradavia.coodiag.core.session.LastAdapterStore
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import kotlinx.coroutines.delay

class QdtBleConnectionManager(
    private val context: Context
) {

    /**
     * Read on every access, so a locale change applies to later log lines; any language other than
     * "en" gets the German text.
     */
    @Suppress("DEPRECATION")
    private val isEnglish: Boolean
        get() = context.resources.configuration.locales[0].language == "en"

    private fun t(en: String, de: String): String =
        if (isEnglish) en else de

    suspend fun connectAndTest(
        candidate: AdapterCandidate
    ): QdtBleConnectionResult {

        // Runs before the null-device check, so even a call that fails at once has already dropped
        // the previous connection.
        ObdRuntimeSession.INSTANCE.disconnect()

        val device = candidate.bleDevice
        val rawName = candidate.originalName.orEmpty()
        val name = rawName.uppercase()

        // Matching uses the uppercased name: "v011-a" matches through contains, but LONAUTO must
        // match exactly, so "LONAUTO2" falls through to Generic BLE.
        val useQdtProfile =
            name.contains("V011") || name == "LONAUTO"

        // The profile name only labels log lines; KONNWEI gets its own label but not the QDT write
        // mode.
        val profileName = when {
            name.contains("V011") -> "V011 BLE"
            name == "LONAUTO" -> "LONAUTO BLE"
            name.contains("KONNWEI") -> "KONNWEI BLE"
            else -> "Generic BLE"
        }

        val log = mutableListOf<String>()

        // Returns before any log line is added, so this result's log holds only this message.
        if (device == null) {
            return QdtBleConnectionResult(
                success = false,
                log = listOf(
                    t("BLE device not available.", "BLE-Gerät nicht verfügbar.")
                )
            )
        }

        log.add(t("Establishing BLE connection...", "BLE-Verbindung wird hergestellt..."))
        log.add("Adapter: ${candidate.displayName}")
        log.add("Name: ${candidate.originalName ?: "-"}")
        log.add(t("Address: ${candidate.address ?: "-"}", "Adresse: ${candidate.address ?: "-"}"))
        log.add(t("Profile: $profileName", "Profil: $profileName"))

        val connector = BleElm327Connector(context)

        val connect = connector.connect(device)

        log.add(connect.message)

        // On GATT failure only the connector is closed; the runtime session has not been filled
        // yet.
        if (!connect.connected) {
            connector.disconnect()

            return QdtBleConnectionResult(
                success = false,
                log = log
            )
        }

        log.add("Service: ${connect.serviceUuid}")
        log.add("Write: ${connect.writeUuid}")
        log.add("Notify: ${connect.notifyUuid}")

        // Only V011 and LONAUTO adapters get write-with-response; all others keep the connector's
        // no-response or automatic mode, as the next log line reports.
        connector.setForceWriteWithResponse(useQdtProfile)

        log.add(
            t(
                "BLE write profile: ${
                    if (useQdtProfile) "WRITE_TYPE_DEFAULT" else "WRITE_NO_RESPONSE/AUTO"
                }",
                "BLE-Write-Profil: ${
                    if (useQdtProfile) "WRITE_TYPE_DEFAULT" else "WRITE_NO_RESPONSE/AUTO"
                }"
            )
        )

        val elmSession = Elm327Session(
            connector.getInputStream(),
            connector.getOutputStream()
        )

        // The session is published with connected set before initialisation.
        // markConnectionEstablished further down is the separate step that counts the link as
        // complete.
        ObdRuntimeSession.INSTANCE.elm327Session = elmSession
        ObdRuntimeSession.INSTANCE.bleConnector = connector
        ObdRuntimeSession.INSTANCE.adapterName = candidate.displayName
        ObdRuntimeSession.INSTANCE.adapterAddress = candidate.address.orEmpty()
        ObdRuntimeSession.INSTANCE.connected = true

        // All three branches wait the same 250 ms after GATT connect and differ only in their log
        // text.
        if (useQdtProfile) {
            log.add(
                t(
                    "QDT BLE settling time after GATT connect...",
                    "QDT BLE Ruhezeit nach GATT Connect..."
                )
            )
            delay(250)
        } else if (name.contains("KONNWEI")) {
            log.add(
                t(
                    "KONNWEI BLE settling time after GATT connect...",
                    "KONNWEI BLE Ruhezeit nach GATT Connect..."
                )
            )
            delay(250)
        } else {
            log.add(
                t(
                    "BLE settling time after GATT connect...",
                    "BLE Ruhezeit nach GATT Connect..."
                )
            )
            delay(250)
        }

        log.add(t("ELM327 initialization ($profileName)...", "ELM327 Initialisierung ($profileName)..."))

        // Only the QDT profile uses initializeBleQdt; KONNWEI and generic adapters both run
        // initializeBleKonnwei.
        val initResponses =
            if (useQdtProfile) {
                elmSession.initializeBleQdt()
            } else if (name.contains("KONNWEI")) {
                elmSession.initializeBleKonnwei()
            } else {
                elmSession.initializeBleKonnwei()
            }

        initResponses.forEach { response ->
            val cmd = response.command
            // Falls back from the clean reply to the raw reply to "-", so every command gets a log
            // line even when nothing came back.
            val res = response.cleanResponse.ifBlank { response.rawResponse.ifBlank { "-" } }
            log.add("$cmd -> $res")
        }

        // One accepted reply is enough. If the first command answers "OK" and every later one
        // answers "?", initialisation still counts as successful.
        val hasSuccessfulElm =
            initResponses.any {
                it.success &&
                        it.cleanResponse.isNotBlank() &&
                        !it.cleanResponse.contains("?", ignoreCase = true)
            }

        if (useQdtProfile && hasSuccessfulElm) {
            log.add(
                t(
                    "QDT BLE protocol already configured by the initialization sequence.",
                    "QDT BLE Protokoll wurde bereits durch die Initialisierungssequenz gesetzt."
                )
            )
        }

        if (!hasSuccessfulElm) {
            log.add(
                t(
                    "ELM327 initialization failed.",
                    "ELM327 Initialisierung fehlgeschlagen."
                )
            )

            // Undoes the publication above with the same disconnect call used at the start of the
            // method.
            ObdRuntimeSession.INSTANCE.disconnect()

            return QdtBleConnectionResult(
                success = false,
                log = log
            )
        }

        log.add(
            t(
                "Adapter ready. Vehicle protocol test is deferred to diagnosis.",
                "Adapter bereit. Fahrzeug-Protokolltest erfolgt erst in der Diagnose."
            )
        )

        // Erst jetzt gilt BLE wirklich als vollständig verbunden
        ObdRuntimeSession.INSTANCE.markConnectionEstablished()

        // Reached only after successful initialisation, so a failed attempt is never saved as the
        // last adapter here.
        LastAdapterStore.INSTANCE.save(candidate)

        log.add(t("BLE OBD connection successful.", "BLE OBD Verbindung erfolgreich."))

        return QdtBleConnectionResult(
            success = true,
            log = log
        )
    }
}
