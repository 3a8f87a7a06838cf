/*
 * Runs the app's screen navigation as one composable. A remembered Screen holder picks which
 * screen composable is drawn, and small callbacks stored in the composer switch that holder. A
 * remembered ConnectionState is written by adapter selection and by the ObdConnectionMonitor
 * callbacks. The monitor is started when an adapter is chosen and stopped when the composable
 * leaves the composition. Each pass derives service-function access from that state, from the
 * ObdRuntimeSession singleton and from the ECU profile match in DiagnosticSessionStore. Navigation
 * and connection events go to DiagnosticRawLogger.
 */
package com.dradavia.coodiag.core.navigation

import com.dradavia.coodiag.core.adapter.QdtAdapterClass
import com.dradavia.coodiag.core.ecuprofile.EcuFamilyId
import com.dradavia.coodiag.core.ecuprofile.EcuProfileMatchResult
import com.dradavia.coodiag.core.logging.DiagnosticRawLogger
import com.dradavia.coodiag.core.session.DiagnosticSessionStore
import com.dradavia.coodiag.core.session.ObdConnectionMonitor
import com.dradavia.coodiag.core.session.ObdRuntimeSession
import com.dradavia.coodiag.core.state.ConnectionState
import com.dradavia.coodiag.ui.screens.connect.ConnectScreen
import com.dradavia.coodiag.ui.screens.diagnosis.DiagnosisScreen
import com.dradavia.coodiag.ui.screens.home.HomeScreenKt.HomeScreen
import com.dradavia.coodiag.ui.screens.livedata.LiveDataScreen
import com.dradavia.coodiag.ui.screens.report.ReportScreen
import com.dradavia.coodiag.ui.screens.service.ServiceScreen
import com.dradavia.coodiag.ui.screens.settings.SettingsScreen

import unnamed.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import unnamed.ComposerImpl
import androidx.compose.runtime.createCompositionCoroutineScope
import androidx.compose.runtime.mutableStateOf
import kotlin.coroutines.EmptyCoroutineContext
import androidx.compose.runtime.DisposableEffectResult
import unnamed.RecomposeFlags
import androidx.compose.runtime.DisposableEffectScope
import kotlinx.coroutines.CoroutineScope
import unnamed.ComposerCompanion

/**
 * Each composer.rememberedValue() call reads the next stored slot in turn, so reads and
 * updateRememberedValue calls must happen in the same order on every pass. Inserting, removing or
 * reordering one would hand a holder of the wrong type to one of the casts below. The restart
 * group opened here is closed by endRestartGroup at the end, and each replace group in the screen
 * branches is closed by its own composer.end call.
 */
fun AppNavigation(parentComposer: Composer, changed: Int) {
    val composer = parentComposer as ComposerImpl
    composer.startRestartGroup(-956965002)
    // When this check fails, the whole body is skipped and only composer.skipToGroupEnd() runs.
    if (composer.shouldExecute(changed and 1, changed != 0)) {
        val screen = composer.rememberedValue()
        val composerScope = ComposerCompanion.EMPTY

        val currentScreen: MutableState<Screen> = when (screen) {
            composerScope -> {
                // Navigation starts on HOME. The holder is created only when the read returns
                // ComposerCompanion.EMPTY; on later passes the stored holder is reused instead of being reset.
                val created = mutableStateOf(Screen.HOME)
                composer.updateRememberedValue(created)
                created
            }
            else -> screen as MutableState<Screen>
        }

        // The coroutine scope is created once and reused, so the connection monitor started from
        // selectAdapter always receives the same scope instance. That identity is also what
        // composer.changedInstance(scope) compares in the CONNECT branch.
        val coroutineScope = composer.rememberedValue()
        val scope: CoroutineScope = when (coroutineScope) {
            composerScope -> {
                val created = createCompositionCoroutineScope(EmptyCoroutineContext, composer)
                composer.updateRememberedValue(created)
                created
            }
            else -> coroutineScope as CoroutineScope
        }

        // Starts as a default ConnectionState. Afterwards it is written only by selectAdapter,
        // onReconnected and onDisconnected, each through copy, so fields they do not name keep
        // their previous values.
        val connectionState = composer.rememberedValue()
        val connection: MutableState<ConnectionState> = when (connectionState) {
            composerScope -> {
                val created = mutableStateOf(ConnectionState())
                composer.updateRememberedValue(created)
                created
            }
            else -> connectionState as MutableState<ConnectionState>
        }

        // Stops the connection monitor when this composable leaves the composition.
        val callbackHolder = composer.rememberedValue()
        val onAdapterDismissed: (DisposableEffectScope) -> DisposableEffectResult = when (callbackHolder) {
            composerScope -> {
                val created: (DisposableEffectScope) -> DisposableEffectResult = { disposableScope ->
                    createConnectionMonitorDisposable(disposableScope)
                }
                composer.updateRememberedValue(created)
                created
            }
            else -> callbackHolder as (DisposableEffectScope) -> DisposableEffectResult
        }

        // Because the key is Unit, the effect is set up once on entry and not again on later
        // passes. Its dispose runs only when AppNavigation leaves the composition.
        DisposableEffect(Unit, onAdapterDismissed)

        // The profile match is read again on every pass and is not remembered. A null result makes
        // profileMatched and profileIsTpiOrTbi false and turns the log and status strings below
        // into empty text.
        val ecuProfile =
            DiagnosticSessionStore.currentProfileMatchForActiveConnection()

        val bleConnection = connection.value
        val snapshot = ObdRuntimeSession.INSTANCE
        // All four conditions must hold. The safe calls compared with true make a missing
        // connector or ELM327 session count as inactive. For example, a connection through an
        // adapter class other than QDT_BLE gives false even when both connections report
        // connected.
        val bleActive = bleConnection.connected &&
                bleConnection.connectedAdapterClass == QdtAdapterClass.QDT_BLE &&
                snapshot.bleConnector?.isConnected == true &&
                snapshot.elm327Session?.isConnected == true

        val profileMatched = ecuProfile?.matched == true
        // A null profile yields a null familyId, which is not in the set, so the result is false.
        val profileIsTpiOrTbi =
            ecuProfile?.familyId in setOf(EcuFamilyId.M3C, EcuFamilyId.M4C)

        val canAccessServiceFunctions =
            bleActive && profileMatched && profileIsTpiOrTbi

        // Example: the adapter is BLE-active and the profile is a matched M3C, but liveDataRunning
        // is true. Then canAccessServiceFunctions is true and canOpenServiceFunctions is false.
        // HomeScreen receives both flags.
        val canOpenServiceFunctions =
            canAccessServiceFunctions && !(snapshot.diagnosisRunning || snapshot.liveDataRunning)

        // Reading both state holders during composition registers this pass as a reader, so a
        // later write from any callback reruns AppNavigation and can switch the branch below.
        val screenValue = currentScreen.value
        val isConnected = connection.value.connected

        // Logs a screen view whenever the screen, the connection or the ECU profile changes.
        LaunchedEffect(
            *arrayOf(
                screenValue,
                isConnected,
                ecuProfile?.familyId,
                ecuProfile?.variantId
            ),
            block = run {
                // The log block captures ecuProfile, so it is rebuilt when composer.changedInstance(ecuProfile)
                // is true or nothing is stored yet. Screen name and connection are read from their
                // holders when the block runs, so they need no rebuild.
                val profileChanged = composer.changedInstance(ecuProfile)
                val homeScreenKey = composer.rememberedValue()
                if (profileChanged || homeScreenKey === composerScope) {
                    // Only the first time the effect runs, or after a change of any of its four
                    // keys, does this block actually log a screen view.
                    val created: suspend CoroutineScope.() -> Unit = {
                        val screenName = currentScreen.value.name
                        val connectionState = connection.value
                        val profileData =
                            "connected=${connectionState.connected};" +
                                    "adapter=${connectionState.connectedAdapterName};" +
                                    "profile=${ecuProfile?.profileDisplayName ?: ""};" +
                                    "variant=${ecuProfile?.variantDisplayName ?: ""}"
                        DiagnosticRawLogger.logAppEvent(
                            "SCREEN_VIEW",
                            screenName,
                            profileData
                        )
                    }
                    composer.updateRememberedValue(created)
                    created
                } else {
                    homeScreenKey as suspend CoroutineScope.() -> Unit
                }
            }
        )

        val tag = currentScreen.value
        // Each branch opens a replace group with its own key. This keeps the remembered slots of
        // one screen apart from those of another when the screen changes.
        when (tag) {
            Screen.HOME -> {
                composer.startReplaceGroup(-520250170)

                val stateValue = connection.value
                val connectAction = composer.rememberedValue()
                // Actions that capture only the currentScreen holder are built once and never
                // rebuilt, because that holder's identity does not change between passes.
                val singleConnectAction = if (connectAction === composerScope) {
                    val created: () -> Unit = { openConnectScreen(currentScreen) }
                    composer.updateRememberedValue(created)
                    created
                } else {
                    connectAction as () -> Unit
                }

                val diagnosisAction = composer.rememberedValue()
                val singleDiagnosisAction = if (diagnosisAction === composerScope) {
                    val created: () -> Unit = { openDiagnosisScreen(currentScreen) }
                    composer.updateRememberedValue(created)
                    created
                } else {
                    diagnosisAction as () -> Unit
                }

                val reportAction = composer.rememberedValue()
                val singleReportAction = if (reportAction === composerScope) {
                    val created: () -> Unit = { openReportScreen(currentScreen) }
                    composer.updateRememberedValue(created)
                    created
                } else {
                    reportAction as () -> Unit
                }

                // The live-data action captures ecuProfile for its log details and gate, so it is
                // rebuilt whenever the profile instance changes.
                val liveDataChanged = composer.changedInstance(ecuProfile)
                val liveDataHolder = composer.rememberedValue()
                val singleLiveDataAction = if (liveDataChanged || liveDataHolder === composerScope) {
                    val created: () -> Unit = {
                        openLiveDataScreen(ecuProfile, connection, currentScreen)
                    }
                    composer.updateRememberedValue(created)
                    created
                } else {
                    liveDataHolder as () -> Unit
                }

                // Using `or` evaluates both change checks on every pass, so each one uses its own
                // comparison slot whatever the first check returns. The rebuilt action captures
                // canOpenServiceFunctions as the gate, so opening SERVICE also requires that no
                // diagnosis or live-data task was running when the action was last rebuilt.
                val serviceChanged = composer.changedBoolean(canOpenServiceFunctions) or composer.changedInstance(ecuProfile)
                val serviceHolder = composer.rememberedValue()
                val singleServiceAction = if (serviceChanged || serviceHolder === composerScope) {
                    val created: () -> Unit = {
                        openServiceScreen(canOpenServiceFunctions, ecuProfile, currentScreen)
                    }
                    composer.updateRememberedValue(created)
                    created
                } else {
                    serviceHolder as () -> Unit
                }

                val settingsAction = composer.rememberedValue()
                val singleSettingsAction = if (settingsAction === composerScope) {
                    val created: () -> Unit = { openSettingsScreen(currentScreen) }
                    composer.updateRememberedValue(created)
                    created
                } else {
                    settingsAction as () -> Unit
                }

                // Example: variantDisplayName is blank, so takeIf drops it and profileDisplayName
                // is shown. With no profile at all the status is an empty string.
                val homeStatus = ecuProfile
                    ?.variantDisplayName
                    ?.takeIf { it.isNotBlank() }
                    ?: ecuProfile?.profileDisplayName
                    ?: ""

                // True only while connected and while neither a diagnosis run nor a live-data run
                // is active on the session.
                val homeLoading = connection.value.connected &&
                        !ObdRuntimeSession.INSTANCE.diagnosisRunning &&
                        !ObdRuntimeSession.INSTANCE.liveDataRunning

                HomeScreen(
                    stateValue,
                    singleConnectAction,
                    singleDiagnosisAction,
                    singleReportAction,
                    singleLiveDataAction,
                    singleServiceAction,
                    singleSettingsAction,
                    canAccessServiceFunctions,
                    canOpenServiceFunctions,
                    homeStatus,
                    homeLoading,
                    composer,
                    0x180DB0,
                    0,
                    0
                )
                composer.end(false)
            }

            Screen.CONNECT -> {
                composer.startReplaceGroup(-520164258)
                val connectionSnapshot = connection.value
                // The adapter callback captures scope, so it is rebuilt if the remembered scope
                // instance differs from the one seen last time. The back action needs no such
                // check.
                val connectScreenEvent = composer.changedInstance(scope)
                val adapterSelectedAction = composer.rememberedValue()
                val onAdapterSelected =
                    if (connectScreenEvent || adapterSelectedAction === composerScope) {
                        val created: (QdtAdapterClass) -> Unit = { adapterClass ->
                            selectAdapter(connection, currentScreen, scope, adapterClass)
                        }
                        composer.updateRememberedValue(created)
                        created
                    } else {
                        adapterSelectedAction as (QdtAdapterClass) -> Unit
                    }

                val backAction = composer.rememberedValue()
                val singleBackAction = if (backAction === composerScope) {
                    val created: () -> Unit = { returnHomeFromConnect(currentScreen) }
                    composer.updateRememberedValue(created)
                    created
                } else {
                    backAction as () -> Unit
                }

                ConnectScreen(
                    connectionState = connectionSnapshot,
                    onAdapterSelected = onAdapterSelected,
                    onBackClick = singleBackAction
                )
                composer.end(false)
            }

            Screen.DIAGNOSIS -> {
                composer.startReplaceGroup(-520126131)
                val diagnosisBackAction = composer.rememberedValue()
                val singleDiagnosisBackAction = if (diagnosisBackAction === composerScope) {
                    val created: () -> Unit = { returnHomeOnTap(currentScreen) }
                    composer.updateRememberedValue(created)
                    created
                } else {
                    diagnosisBackAction as () -> Unit
                }

                val diagnosisDetailAction = composer.rememberedValue()
                val singleDiagnosisDetailAction = if (diagnosisDetailAction === composerScope) {
                    // The detail action of the diagnosis screen leads to REPORT through
                    // goToReport, which writes no log entry.
                    val created: () -> Unit = { goToReport(currentScreen) }
                    composer.updateRememberedValue(created)
                    created
                } else {
                    diagnosisDetailAction as () -> Unit
                }

                DiagnosisScreen(
                    onBackClick = singleDiagnosisBackAction,
                    onOpenDtcDetail = singleDiagnosisDetailAction
                )
                composer.end(false)
            }

            Screen.REPORT -> {
                composer.startReplaceGroup(-520118487)
                val reportBackAction = composer.rememberedValue()
                val singleReportBackAction = if (reportBackAction === composerScope) {
                    val created: () -> Unit = { returnHomeFromReport(currentScreen) }
                    composer.updateRememberedValue(created)
                    created
                } else {
                    reportBackAction as () -> Unit
                }

                ReportScreen(
                    singleReportBackAction,
                    composer,
                    0x06
                )
                composer.end(false)
            }

            Screen.LIVE_DATA -> {
                composer.startReplaceGroup(-520113845)
                val liveDataBackAction = composer.rememberedValue()
                val singleLiveDataBackAction = if (liveDataBackAction === composerScope) {
                    val created: () -> Unit = { returnHomeFromLiveData(currentScreen) }
                    composer.updateRememberedValue(created)
                    created
                } else {
                    liveDataBackAction as () -> Unit
                }

                LiveDataScreen(
                    onBack = singleLiveDataBackAction
                )
                composer.end(false)
            }

            Screen.SERVICE -> {
                composer.startReplaceGroup(-520109206)
                val serviceBackAction = composer.rememberedValue()
                val singleServiceBackAction = if (serviceBackAction === composerScope) {
                    val created: () -> Unit = { returnHomeFromService(currentScreen) }
                    composer.updateRememberedValue(created)
                    created
                } else {
                    serviceBackAction as () -> Unit
                }

                ServiceScreen(
                    onBack = singleServiceBackAction
                )
                composer.end(false)
            }

            Screen.SETTINGS -> {
                composer.startReplaceGroup(-520104565)
                val settingsBackAction = composer.rememberedValue()
                val singleSettingsBackAction = if (settingsBackAction === composerScope) {
                    val created: () -> Unit = { returnHomeFromSettings(currentScreen) }
                    composer.updateRememberedValue(created)
                    created
                } else {
                    settingsBackAction as () -> Unit
                }

                SettingsScreen(
                    onBack = singleSettingsBackAction
                )
                composer.end(false)
            }
        }
    } else {
        composer.skipToGroupEnd()
    }

    // When composer.endRestartGroup() returns null, no rerun callback is registered.
    val annotation = composer.endRestartGroup() ?: return
    // The stored block calls AppNavigation again with the flags this pass received. This lets the
    // composer rerun just this function when state it read has changed.
    annotation.block = { nextComposer: Composer, changed2: Int ->
        rerunAppNavigation(changed, nextComposer, changed2)
    }
}

/**
 * Sets the lowest bit of the saved flags before passing them through
 * RecomposeFlags.updateChangedFlags.
 */
private fun rerunAppNavigation(changed: Int, composer: Composer, changed2: Int) {
    AppNavigation(composer, RecomposeFlags.updateChangedFlags(changed or 1))
}

/**
 * Writing the screen holder triggers recomposition, and the next pass draws the CONNECT branch.
 */
private fun openConnectScreen(screen: MutableState<Screen>) {
    DiagnosticRawLogger.logAppEvent("BUTTON_CONNECT", "Open adapter selection")
    screen.value = Screen.CONNECT
}

/**
 * If either ECU task is running, a blocked event is logged and the screen holder is left
 * unchanged, so the user stays on the current screen.
 */
private fun openDiagnosisScreen(screen: MutableState<Screen>) {
    val snapshot = ObdRuntimeSession.INSTANCE

    if (snapshot.diagnosisRunning || snapshot.liveDataRunning) {
        DiagnosticRawLogger.logAppEvent(
            "BUTTON_DIAGNOSIS_BLOCKED",
            "Another ECU task is still active"
        )
        return
    }

    DiagnosticRawLogger.logAppEvent("BUTTON_DIAGNOSIS", "Open DTC diagnosis")
    screen.value = Screen.DIAGNOSIS
}

private fun openReportScreen(screen: MutableState<Screen>) {
    DiagnosticRawLogger.logAppEvent("BUTTON_REPORT", "Open report")
    screen.value = Screen.REPORT
}

private fun openLiveDataScreen(
    ecuProfile: EcuProfileMatchResult?,
    connection: MutableState<ConnectionState>,
    screen: MutableState<Screen>
) {
    // The log entry is written before the gate below, so it appears even when navigation is
    // refused. Its details are, for example, "profile=;recognized=false" when no profile matched.
    DiagnosticRawLogger.logAppEvent(
        "BUTTON_LIVE_DATA",
        "Open universal OBD LiveData",
        "profile=${ecuProfile?.familyId?.stableId ?: ""};recognized=${ecuProfile?.matched == true}"
    )
    // Navigation happens only while connected and while no diagnosis or live-data task is running.
    // Otherwise the current screen stays.
    if (connection.value.connected && !ObdRuntimeSession.INSTANCE.diagnosisRunning && !ObdRuntimeSession.INSTANCE.liveDataRunning) {
        screen.value = Screen.LIVE_DATA
    }
}

/**
 * HOME passes canOpenServiceFunctions into the canAccessServiceFunctions parameter. The same flag
 * picks the log message and decides whether SERVICE opens.
 */
private fun openServiceScreen(
    canAccessServiceFunctions: Boolean,
    ecuProfile: EcuProfileMatchResult?,
    screen: MutableState<Screen>
) {
    DiagnosticRawLogger.logAppEvent(
        event = "BUTTON_SERVICE",
        message = if (canAccessServiceFunctions) {
            "Open retained TPI/TBI special functions"
        } else {
            "Special functions blocked"
        },
        details = "enabled=$canAccessServiceFunctions;profile=${ecuProfile?.familyId?.stableId ?: ""}"
    )

    if (canAccessServiceFunctions) {
        screen.value = Screen.SERVICE
    }
}

private fun openSettingsScreen(screen: MutableState<Screen>) {
    DiagnosticRawLogger.logAppEvent("BUTTON_SETTINGS", "Open settings")
    screen.value = Screen.SETTINGS
}

/**
 * Runs after the user picks an adapter class on ConnectScreen. It marks the connection as
 * established from the ObdRuntimeSession adapter fields, starts the monitor with the remembered
 * scope, and returns to HOME.
 */
private fun selectAdapter(
    connection: MutableState<ConnectionState>,
    screen: MutableState<Screen>,
    scope: CoroutineScope,
    adapterClass: QdtAdapterClass
) {
    DiagnosticRawLogger.logAppEvent(
        "ADAPTER_SELECTED",
        adapterClass.displayName,
        "adapter_name=${ObdRuntimeSession.INSTANCE.adapterName};" +
                "address=${ObdRuntimeSession.INSTANCE.adapterAddress};" +
                "transport=${ObdRuntimeSession.INSTANCE.currentTransportKey()}"
    )

    // A blank adapterName falls back to the class display name. Any earlier disconnect message is
    // cleared, and connecting is reset to false.
    connection.value = connection.value.copy(
        connected = true,
        connectedAdapterClass = adapterClass,
        connectedAdapterName = ObdRuntimeSession.INSTANCE.adapterName.ifBlank {
            adapterClass.displayName
        },
        connectedAdapterAddress = ObdRuntimeSession.INSTANCE.adapterAddress,
        statusMessage = "Verbunden",
        connecting = false,
        lastError = ""
    )

    // The connected state is already written when the monitor starts. Any later disconnect or
    // reconnect write from the monitor's callbacks therefore replaces it rather than being
    // replaced by it.
    startConnectionMonitor(scope, connection, screen)
    screen.value = Screen.HOME
}

private fun goToReport(screen: MutableState<Screen>) {
    screen.value = Screen.REPORT
}

/**
 * This and the other return-home functions below make the same single write to HOME with no log
 * entry. Only the screen that calls them differs.
 */
private fun returnHomeFromService(screen: MutableState<Screen>) {
    screen.value = Screen.HOME
}

private fun returnHomeFromLiveData(screen: MutableState<Screen>) {
    screen.value = Screen.HOME
}

private fun returnHomeFromReport(screen: MutableState<Screen>) {
    screen.value = Screen.HOME
}

private fun returnHomeFromSettings(screen: MutableState<Screen>) {
    screen.value = Screen.HOME
}

private fun returnHomeFromConnect(screen: MutableState<Screen>) {
    screen.value = Screen.HOME
}

private fun returnHomeOnTap(screen: MutableState<Screen>) {
    screen.value = Screen.HOME
}

/**
 * The callbacks capture the same MutableState holders that AppNavigation reads. Writes from the
 * monitor therefore reach the UI through normal recomposition.
 */
private fun startConnectionMonitor(
    scope: CoroutineScope,
    connection: MutableState<ConnectionState>,
    screen: MutableState<Screen>
) {
    ObdConnectionMonitor.start(
        scope = scope,
        onReconnected = { onReconnected(connection) },
        onDisconnected = { onDisconnected(screen, connection) }
    )
}

/**
 * Unlike selectAdapter, the adapter name is copied with no blank fallback. Because copy leaves
 * connectedAdapterClass and connecting untouched, they keep the values they had before the
 * reconnect.
 */
private fun onReconnected(connection: MutableState<ConnectionState>) {
    DiagnosticRawLogger.logAppEvent(
        "CONNECTION_RECONNECTED",
        ObdRuntimeSession.INSTANCE.adapterName,
        "transport=${ObdRuntimeSession.INSTANCE.currentTransportKey()}"
    )

    connection.value = connection.value.copy(
        connected = true,
        connectedAdapterName = ObdRuntimeSession.INSTANCE.adapterName,
        connectedAdapterAddress = ObdRuntimeSession.INSTANCE.adapterAddress,
        statusMessage = "Verbindung wiederhergestellt",
        lastError = ""
    )
}

private fun onDisconnected(
    screen: MutableState<Screen>,
    connection: MutableState<ConnectionState>
) {
    // The event is logged before the screen is reset, so its details record the screen the user
    // was on when the connection dropped.
    DiagnosticRawLogger.logAppEvent(
        event = "CONNECTION_LOST",
        message = "Connection monitor reported disconnect",
        details = "screen=${screen.value.name}"
    )

    // connectedAdapterClass is kept by copy. Since bleActive checks connected first, the kept
    // class cannot enable service functions while disconnected.
    connection.value = connection.value.copy(
        connected = false,
        connectedAdapterName = "",
        connectedAdapterAddress = "",
        statusMessage = "Verbindung getrennt",
        lastError = "OBD Verbindung wurde getrennt"
    )
    screen.value = Screen.HOME
}

/**
 * Returns the result that DisposableEffect in AppNavigation stores. Its dispose stops the monitor
 * when the composable leaves the composition.
 */
private fun createConnectionMonitorDisposable(
    scope: DisposableEffectScope
): DisposableEffectResult {
    return object : DisposableEffectResult {
        override fun dispose() {
            ObdConnectionMonitor.stop()
        }
    }
}
