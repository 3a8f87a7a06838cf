/*
 * Renders the settings page, where the user picks the app language, sets two report and logging
 * options and checks for an app update. Settings are loaded once into Compose state, and every
 * change goes through the local update function, which saves them, applies the logging choice and
 * recreates the activity on a language change. The update flow is a chain of remembered states. A
 * check fills updateResult, which picks one of three dialogs; a successful download replaces it
 * with downloadedUpdate; a failed uninstall shows uninstallError. The private composables at the
 * end draw the rows, titles and dividers in shared colours.
 */
package com.dradavia.coodiag.ui.screens.settings

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dradavia.coodiag.R
import com.dradavia.coodiag.core.language.AppLanguageManager
import com.dradavia.coodiag.core.logging.DiagnosticRawLogger
import com.dradavia.coodiag.core.settings.AppLanguage
import com.dradavia.coodiag.core.settings.SettingsData
import com.dradavia.coodiag.core.settings.SettingsStore
import com.dradavia.coodiag.core.update.QdtAppUpdateManager
import com.dradavia.coodiag.core.upload.QdtDiagnosticLogUploader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * onBack is called only from the Back button at the bottom of the page.
 */
@Composable
fun SettingsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // True while a check runs; it blocks a second check and swaps the button label.
    var updateChecking by remember { mutableStateOf(false) }
    // Null means no dialog; any other value selects one branch of the when below. Download
    // failures are stored here as well, as the error's CheckResult.
    var updateResult by remember { mutableStateOf<QdtAppUpdateManager.CheckResult?>(null) }
    // Non-null shows the downloaded-update dialog with the uninstall offer.
    var downloadedUpdate by remember { mutableStateOf<QdtAppUpdateManager.DownloadResult.Ready?>(null) }
    var updateDownloading by remember { mutableStateOf(false) }
    // Holds finished text rather than a resource id, because it is set from a click callback
    // through context.getString.
    var uninstallError by remember { mutableStateOf<String?>(null) }
    // Loaded once when the screen enters composition. Later edits build on this in-memory copy,
    // not on a fresh load.
    var settings by remember { mutableStateOf(SettingsStore.INSTANCE.load(context)) }
    val scope = rememberCoroutineScope()

    // Downloads the offered update in the background; the offer dialog stays open until the download finishes.
    fun downloadUpdate(available: QdtAppUpdateManager.CheckResult.UpdateAvailable) {
        // Guards against double taps; the confirm button is also disabled while this flag is set.
        if (updateDownloading) return
        updateDownloading = true
        uninstallError = null
        scope.launch {
            // The download runs on the IO dispatcher. The coroutine belongs to the screen's scope,
            // so it is cancelled if the screen leaves composition.
            val downloaded = withContext(Dispatchers.IO) { QdtAppUpdateManager.downloadUpdateToDownloads(context, available.newVersionCode) }
            when (downloaded) {
                is QdtAppUpdateManager.DownloadResult.Ready -> {
                    // Clearing the check result first closes the offer dialog, so only the
                    // downloaded dialog is shown.
                    updateResult = null
                    downloadedUpdate = downloaded
                }
                is QdtAppUpdateManager.DownloadResult.Error -> updateResult = downloaded.error
            }
            // Reset after both branches. On error the offer dialog has already been replaced by
            // the error dialog, which reuses updateResult.
            updateDownloading = false
        }
    }

    // Binding to result gives each branch a smart-cast value to read version fields from.
    when (val result = updateResult) {
        is QdtAppUpdateManager.CheckResult.UpdateAvailable -> AlertDialog(
            onDismissRequest = { if (!updateDownloading) updateResult = null },
            title = { Text(stringResource(R.string.settings_update_available_title)) },
            text = { Text(stringResource(R.string.settings_update_available_message, result.currentVersionName, result.currentVersionCode.toString(), result.newVersionName, result.newVersionCode.toString())) },
            confirmButton = { TextButton(onClick = { downloadUpdate(result) }, enabled = !updateDownloading) { Text(stringResource(if (updateDownloading) R.string.settings_update_downloading else R.string.settings_update_download)) } },
            dismissButton = { TextButton(onClick = { updateResult = null }, enabled = !updateDownloading) { Text(stringResource(R.string.back)) } },
        )
        is QdtAppUpdateManager.CheckResult.UpToDate -> AlertDialog(
            onDismissRequest = { updateResult = null },
            title = { Text(stringResource(R.string.settings_update_current_title)) },
            text = { Text(stringResource(R.string.settings_update_current_message, result.currentVersionName, result.currentVersionCode.toString(), result.serverVersionName, result.serverVersionCode.toString())) },
            confirmButton = { TextButton(onClick = { updateResult = null }) { Text(stringResource(R.string.back)) } },
        )
        is QdtAppUpdateManager.CheckResult.Error -> {
            // This when is an expression with no else branch, so it must cover every ErrorReason;
            // a new reason needs its own branch here.
            val message = when (result.reason) {
                QdtAppUpdateManager.ErrorReason.INSTALLED_VERSION_UNAVAILABLE -> stringResource(R.string.settings_update_error_installed_version)
                QdtAppUpdateManager.ErrorReason.UPDATE_CACHE_UNAVAILABLE -> stringResource(R.string.settings_update_error_cache)
                // A missing HTTP status is passed as an empty string, so the message is still
                // formatted.
                QdtAppUpdateManager.ErrorReason.DOWNLOAD_HTTP_ERROR -> stringResource(R.string.settings_update_error_http, result.httpStatus?.toString() ?: "")
                QdtAppUpdateManager.ErrorReason.DOWNLOAD_TOO_LARGE -> stringResource(R.string.settings_update_error_too_large)
                QdtAppUpdateManager.ErrorReason.DOWNLOAD_EMPTY -> stringResource(R.string.settings_update_error_empty)
                QdtAppUpdateManager.ErrorReason.DOWNLOAD_FAILED -> stringResource(R.string.settings_update_error_download)
                QdtAppUpdateManager.ErrorReason.DOWNLOAD_SAVE_FAILED -> stringResource(R.string.settings_update_error_save)
                QdtAppUpdateManager.ErrorReason.INVALID_APK -> stringResource(R.string.settings_update_error_invalid_apk)
                QdtAppUpdateManager.ErrorReason.DIFFERENT_APPLICATION -> stringResource(R.string.settings_update_error_different_app)
                QdtAppUpdateManager.ErrorReason.UPDATE_NOT_NEWER -> stringResource(R.string.settings_update_error_not_newer)
            }
            // The mapped reason text is placed inside a general error message string.
            AlertDialog(
                onDismissRequest = { updateResult = null },
                title = { Text(stringResource(R.string.settings_update_error_title)) },
                text = { Text(stringResource(R.string.settings_update_error_message, message)) },
                confirmButton = { TextButton(onClick = { updateResult = null }) { Text(stringResource(R.string.back)) } },
            )
        }
        // No pending result, so no dialog is shown.
        null -> Unit
    }

    // The confirm button closes this dialog before calling uninstallCurrentApp. Any exception from
    // that call is caught by runCatching and becomes uninstallError.
    downloadedUpdate?.let { update -> AlertDialog(
        onDismissRequest = { downloadedUpdate = null },
        title = { Text(stringResource(R.string.settings_update_downloaded_title)) },
        text = { Text(stringResource(R.string.settings_update_downloaded_message, update.versionName, update.versionCode.toString(), update.fileName)) },
        confirmButton = { TextButton(onClick = { downloadedUpdate = null; runCatching { QdtAppUpdateManager.uninstallCurrentApp(context) }.onFailure { uninstallError = context.getString(R.string.settings_update_uninstall_error) } }) { Text(stringResource(R.string.settings_update_uninstall)) } },
        dismissButton = { TextButton(onClick = { downloadedUpdate = null }) { Text(stringResource(R.string.back)) } },
    ) }

    // Shows the uninstall failure using the download error title. Back or dismissing clears it.
    uninstallError?.let { message -> AlertDialog(onDismissRequest = { uninstallError = null }, title = { Text(stringResource(R.string.settings_update_download_error_title)) }, text = { Text(message) }, confirmButton = { TextButton(onClick = { uninstallError = null }) { Text(stringResource(R.string.back)) } }) }

    // Persists the settings, applies the remote logging choice and recreates the activity when the language changed.
    fun update(data: SettingsData) {
        // Captured before settings is overwritten, so the language comparison below sees the
        // previous value.
        val oldLanguage = settings.language
        settings = data
        // The new settings are saved before logging and uploads react to them.
        SettingsStore.INSTANCE.save(context, data)
        // The logger is initialised again on every change, not only when the sharing flag flips.
        DiagnosticRawLogger.initialize(context, data.shareDiagnosticLogsWithQdt)
        // Turning sharing off also discards uploads that are still queued.
        if (!data.shareDiagnosticLogsWithQdt) QdtDiagnosticLogUploader.clearPendingUploads(context)
        // For language EN with sharing off, the details read
        // language=EN;vehicle_profile=AUTO;remote_logging=false. The vehicle profile is always the
        // literal AUTO.
        DiagnosticRawLogger.logAppEvent("SETTINGS_UPDATED", "QDT settings saved", "language=${data.language.name};vehicle_profile=AUTO;remote_logging=${data.shareDiagnosticLogsWithQdt}")
        // Tapping the language that is already active still saves and logs, but skips the
        // recreate.
        if (oldLanguage != data.language) {
            AppLanguageManager.wrapContext(context, data.language)
            (context as? Activity)?.recreate()
        }
    }

    // The red bars overlay the top and bottom edges. The column's 78dp top spacer and 72dp bottom
    // spacer keep content clear of them.
    Box(modifier = Modifier.fillMaxSize().background(Color.White)) {
        Box(modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth().height(48.dp).background(QdtRed))
        Box(modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(48.dp).background(QdtRed))
        Column(modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp)) {
            Spacer(modifier = Modifier.height(78.dp))
            Text(stringResource(R.string.settings_title), color = TextBlack, fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = AppFont)
            Spacer(modifier = Modifier.height(28.dp))
            // weight(1f) gives the scrolling part the leftover height, so the Back button stays
            // pinned below it.
            Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                SectionTitle(stringResource(R.string.settings_language))
                // Copying the current settings keeps the other fields unchanged while only the
                // language is replaced.
                LanguageRow(stringResource(R.string.language_de), settings.language == AppLanguage.DE) { update(settings.copy(language = AppLanguage.DE)) }
                DividerLine()
                LanguageRow(stringResource(R.string.language_en), settings.language == AppLanguage.EN) { update(settings.copy(language = AppLanguage.EN)) }
                DividerLine()
                Spacer(modifier = Modifier.height(28.dp))
                SectionTitle(stringResource(R.string.settings_report))
                // The row passes the new checked value, and update saves it at once.
                CheckRow(stringResource(R.string.settings_raw_obd_log_in_report), settings.includeRawLogInReport) { update(settings.copy(includeRawLogInReport = it)) }
                DividerLine()
                CheckRow(stringResource(R.string.settings_share_diagnostic_logs), settings.shareDiagnosticLogsWithQdt) { update(settings.copy(shareDiagnosticLogsWithQdt = it)) }
                // Hint text shown under the sharing option.
                Text(stringResource(R.string.settings_share_diagnostic_logs_hint), modifier = Modifier.padding(bottom = 8.dp), color = TextGrey, fontSize = 12.sp, fontFamily = AppFont)
                DividerLine()
                Spacer(modifier = Modifier.height(28.dp))
                SectionTitle(stringResource(R.string.settings_app_update))
                // Shows the checking label while a check is in progress; taps during that time do
                // nothing.
                TextActionButton(if (updateChecking) stringResource(R.string.settings_update_checking) else stringResource(R.string.settings_update_check), color = QdtRed) {
                    if (!updateChecking) {
                        updateChecking = true
                        // Stale dialogs from an earlier check or uninstall are closed before the
                        // new check starts.
                        updateResult = null
                        uninstallError = null
                        scope.launch {
                            // The check runs on IO, and its result is assigned back in the
                            // composition scope, which opens the matching dialog.
                            updateResult = withContext(Dispatchers.IO) { QdtAppUpdateManager.checkForUpdate(context) }
                            updateChecking = false
                        }
                    }
                }
                // Hint text shown under the update button.
                Text(stringResource(R.string.settings_update_hint), modifier = Modifier.padding(bottom = 8.dp), color = TextGrey, fontSize = 12.sp, fontFamily = AppFont)
                DividerLine()
                Spacer(modifier = Modifier.height(24.dp))
            }
            DividerLine()
            // The Back button sits outside the scrolling column, so it is always visible.
            TextActionButton(stringResource(R.string.back), color = TextBlack, onClick = onBack)
            DividerLine()
            Spacer(modifier = Modifier.height(72.dp))
        }
    }
}

/**
 * Adds a 12dp gap below every section title.
 */
@Composable private fun SectionTitle(title: String) { Text(title, color = TextBlack, fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = AppFont); Spacer(modifier = Modifier.height(12.dp)) }
/**
 * The whole 52dp row is clickable. Only the selected row shows the active marker in red; other
 * rows show empty text.
 */
@Composable private fun LanguageRow(label: String, selected: Boolean, onClick: () -> Unit) { Row(modifier = Modifier.fillMaxWidth().height(52.dp).clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) { Text(label, color = TextBlack, fontSize = 14.sp, modifier = Modifier.weight(1f), fontFamily = AppFont); Text(if (selected) stringResource(R.string.active) else "", color = if (selected) QdtRed else TextGrey, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = AppFont) } }
/**
 * Tapping the row passes the inverse of checked, and the checkbox reports its own new value, so
 * both targets toggle the same setting.
 */
@Composable private fun CheckRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) { Row(modifier = Modifier.fillMaxWidth().height(58.dp).clickable { onCheckedChange(!checked) }, verticalAlignment = Alignment.CenterVertically) { Text(label, color = TextBlack, fontSize = 14.sp, modifier = Modifier.weight(1f), fontFamily = AppFont); Checkbox(checked = checked, onCheckedChange = onCheckedChange) } }
/**
 * wrapContentHeight centres the text vertically inside the fixed 64dp clickable band.
 */
@Composable private fun TextActionButton(text: String, color: Color, onClick: () -> Unit) { Text(text, color = color, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.fillMaxWidth().height(64.dp).clickable(onClick = onClick).wrapContentHeight(), textAlign = androidx.compose.ui.text.style.TextAlign.Center, fontFamily = AppFont) }
/**
 * A one-pixel-high grey box used as a divider between rows.
 */
@Composable private fun DividerLine() { Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(LineGrey)) }

/**
 * Colours and the font shared by every composable in this file.
 */
private val QdtRed = Color(0xFFC90012); private val TextBlack = Color(0xFF050505); private val TextGrey = Color(0xFF6F6F6F); private val LineGrey = Color(0xFFD8D8D8); private val AppFont = FontFamily.SansSerif
