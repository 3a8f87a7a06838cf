/*
 * Opens a Bluetooth link to an OBD adapter, initializes an ELM327 session over its streams, runs a
 * 0100 quick test and publishes the connection into the shared ObdRuntimeSession singleton.
 * connectAndTest first clears any existing runtime connection, then picks an init profile from the
 * adapter's original name. The new session is stored in ObdRuntimeSession before initialization,
 * so a failed init has to be undone through that singleton. A failed quick test still counts as a
 * successful connection. Successful candidates are saved to LastAdapterStore, which
 * reconnectLastKnown reads back, and every step adds a localized line to the returned log.
 */
package com.dradavia.coodiag.platform.bluetooth

import com.dradavia.coodiag.core.adapter.AdapterCandidate
import com.dradavia.coodiag.core.elm327.Elm327Command
import com.dradavia.coodiag.core.elm327.Elm327CommandResult
import com.dradavia.coodiag.core.elm327.Elm327Session
import com.dradavia.coodiag.core.session.LastAdapterStore
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.util.Locale

class QdtBtConnectionManager {

    private fun isEnglish(): Boolean = Locale.getDefault().language == "en"

    /**
     * Returns English only when the default locale's language is "en"; every other language gets
     * the German text. The locale is read on each call, so changing it during a run can mix
     * languages in one log.
     */
    private fun t(en: String, de: String): String =
        if (isEnglish()) en else de

    /**
     * Blocks the calling thread until initialization and the quick test finish, because that work
     * runs inside runBlocking.
     */
    fun connectAndTest(candidate: AdapterCandidate): QdtBtConnectionResult {
        // Drops whatever the shared runtime session holds before any check, so even the early
        // failure returns below leave no previous connection open.
        ObdRuntimeSession.INSTANCE.disconnect()

        val device = candidate.bluetoothDevice
            ?: return QdtBtConnectionResult(
                success = false,
                log = listOf(
                    t("Bluetooth device not available.", "Bluetooth-Gerät nicht verfügbar.")
                )
            )

        val log = mutableListOf<String>()
        // A null name becomes empty, so neither profile flag matches and the generic
        // initialization is used.
        val originalName = candidate.originalName ?: ""

        // V011 is tested before KONNWEI in both when blocks, so a name such as "KONNWEI V011" gets
        // the V011 profile.
        val isV011Bt = originalName.contains("V011", ignoreCase = true)
        val isKonnweiBt = originalName.contains("KONNWEI", ignoreCase = true)

        log.add(t("Establishing Bluetooth connection...", "Bluetooth-Verbindung wird hergestellt..."))
        log.add("Adapter: ${candidate.displayName}")
        log.add("Name: ${candidate.originalName ?: "-"}")
        log.add(t("Address: ${candidate.address ?: "-"}", "Adresse: ${candidate.address ?: "-"}"))
        log.add(
            t(
                "Internal BT profile: ${
                    when {
                        isV011Bt -> "V011_BT"
                        isKonnweiBt -> "KONNWEI_BT"
                        else -> "GENERIC_BT"
                    }
                }",
                "Internes BT Profil: ${
                    when {
                        isV011Bt -> "V011_BT"
                        isKonnweiBt -> "KONNWEI_BT"
                        else -> "GENERIC_BT"
                    }
                }"
            )
        )

        // A new connector is created for each attempt; on success, ownership passes to
        // ObdRuntimeSession.
        val connector = BluetoothClassicConnector()
        val btResult = connector.connect(device)

        log.add(btResult.message)
        log.add(t("Method: ${btResult.method}", "Methode: ${btResult.method}"))

        // On these early failures the runtime session has not been filled yet, so only the local
        // connector is closed.
        if (!btResult.connected) {
            connector.disconnect()
            return QdtBtConnectionResult(
                success = false,
                log = log
            )
        }

        val input = connector.getInputStream()
        val output = connector.getOutputStream()

        if (input == null || output == null) {
            log.add(
                t(
                    "Bluetooth stream not available.",
                    "Bluetooth-Stream nicht verfügbar."
                )
            )
            connector.disconnect()
            return QdtBtConnectionResult(
                success = false,
                log = log
            )
        }

        val session =
            Elm327Session(input = input, output = output)

        // From here on, the runtime session owns the connector and session, which is why the
        // init-failure path disconnects through ObdRuntimeSession and not through the connector.
        ObdRuntimeSession.INSTANCE.elm327Session = session
        ObdRuntimeSession.INSTANCE.bluetoothConnector = connector
        ObdRuntimeSession.INSTANCE.adapterName = candidate.displayName
        ObdRuntimeSession.INSTANCE.adapterAddress = candidate.address.orEmpty()
        ObdRuntimeSession.INSTANCE.connected = true

        var elmOk = false
        var obdOk = false

        // elmOk and obdOk are written inside this block and read after it returns.
        runBlocking(Dispatchers.IO) {
            log.add(t("ELM327 initialization...", "ELM327 Initialisierung..."))

            val initResults: List<Elm327CommandResult> =
                when {
                    isV011Bt -> {
                        log.add(
                            t(
                                "ELM327 initialization V011 BT with ISO15765 ATSP6...",
                                "ELM327 Initialisierung V011 BT mit ISO15765 ATSP6..."
                            )
                        )
                        session.initializeBtV011()
                    }

                    isKonnweiBt -> {
                        log.add(
                            t(
                                "ELM327 initialization KONNWEI BT...",
                                "ELM327 Initialisierung KONNWEI BT..."
                            )
                        )
                        session.initializeBtKonnwei()
                    }

                    else -> {
                        log.add(
                            t(
                                "ELM327 initialization Generic BT...",
                                "ELM327 Initialisierung Generic BT..."
                            )
                        )
                        session.initialize()
                    }
                }

            initResults.forEach {
                // Falls back to the raw response when the cleaned text is blank, so the log still
                // shows what the adapter sent.
                val cleanText =
                    it.cleanResponse.ifBlank { it.rawResponse }

                log.add("${it.command} -> $cleanText")
            }

            // Initialization counts as successful if at least one command succeeded
            elmOk = initResults.any { it.success }

            if (!elmOk) {
                log.add(
                    t(
                        "ELM327 initialization failed.",
                        "ELM327 Initialisierung fehlgeschlagen."
                    )
                )
                // Leaves only the runBlocking block; the failure result is built after it, and the
                // quick test is skipped.
                return@runBlocking
            }

            log.add(t("OBD quick test...", "OBD Schnelltest..."))

            // V011 adapters get one 10 s attempt with no retries; all others get 5 s with retries
            // set to 1.
            val quickTest = Elm327Command(
                command = "0100",
                description = "Supported PIDs",
                timeoutMs = if (isV011Bt) 10_000L else 5_000L,
                retries = if (isV011Bt) 0 else 1
            )

            val quickResult = session.send(quickTest)

            log.add(
                "0100 -> ${
                    quickResult.cleanResponse.ifBlank {
                        quickResult.rawResponse
                    }
                }"
            )

            obdOk = quickResult.success
        }

        // Closing through the runtime session also releases the connector and session stored
        // above.
        if (!elmOk) {
            log.add(
                t(
                    "ELM327 initialization failed. Closing connection.",
                    "ELM327 Initialisierung fehlgeschlagen. Verbindung wird geschlossen."
                )
            )

            ObdRuntimeSession.INSTANCE.disconnect()

            return QdtBtConnectionResult(
                success = false,
                log = log
            )
        }

        // A missing ECU answer is only logged; the adapter stays connected and the method still
        // reports success.
        if (!obdOk) {
            log.add(
                t(
                    "OBD quick test without valid ECU response. Adapter remains connected.",
                    "OBD Schnelltest ohne gültige ECU-Antwort. Adapter bleibt verbunden."
                )
            )
        } else {
            log.add(
                t(
                    "OBD quick test successful.",
                    "OBD Schnelltest erfolgreich."
                )
            )
        }

        // Reached only after initialization succeeded, whatever the quick test returned.
        ObdRuntimeSession.INSTANCE.markConnectionEstablished()

        // The candidate is saved only on this success path, so reconnectLastKnown only ever
        // retries an adapter that once initialized.
        LastAdapterStore.INSTANCE.save(candidate)

        log.add(
            t(
                "Bluetooth OBD connection successful.",
                "Bluetooth OBD Verbindung erfolgreich."
            )
        )

        return QdtBtConnectionResult(
            success = true,
            log = log
        )
    }

    /**
     * The connector is owned by ObdRuntimeSession, so disconnecting goes through it.
     */
    fun disconnect() {
        ObdRuntimeSession.INSTANCE.disconnect()
    }

    fun reconnectLastKnown(): QdtBtConnectionResult {
        val last = LastAdapterStore.INSTANCE.get()

        // With no saved adapter, the current connection is left untouched; otherwise
        // connectAndTest first drops it.
        return if (last == null) {
            QdtBtConnectionResult(
                success = false,
                log = listOf(
                    t(
                        "No last adapter available for reconnect.",
                        "Kein letzter Adapter für Reconnect vorhanden."
                    )
                )
            )
        } else {
            connectAndTest(last)
        }
    }
}
