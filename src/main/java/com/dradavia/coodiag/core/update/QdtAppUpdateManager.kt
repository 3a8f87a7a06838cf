package com.dradavia.coodiag.core.update

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import com.dradavia.coodiag.core.network.QdtServerConfig
import java.io.File
import java.net.HttpURLConnection
import java.net.URI
import org.json.JSONObject

/**
 * App update from the QDT server.
 *
 * The check reads APK_UPDATE_URL, which answers with the version the server offers as plain JSON:
 * {"versionName": "1.2.0", "versionCode": 12}. The APK itself comes from APK_PUBLIC_URL. It is
 * downloaded into the cache, checked with PackageManager as an APK of this app with a higher
 * version code, and then saved to Downloads as QDT_update_<versionCode>.apk. The user installs it
 * from there after uninstalling the current app.
 */
object QdtAppUpdateManager {
    private const val TAG = "QDT_UPDATE"
    private const val UPDATE_CACHE_DIR = "qdt_update"
    private const val DOWNLOAD_FILE_PREFIX = "QDT_update_"
    private const val DOWNLOAD_FILE_SUFFIX = ".apk"
    private const val APK_MIME_TYPE = "application/vnd.android.package-archive"
    private const val MAX_APK_BYTES = 200L * 1024L * 1024L
    private const val CONNECT_TIMEOUT_MS = 15_000
    private const val READ_TIMEOUT_MS = 30_000

    enum class ErrorReason {
        INSTALLED_VERSION_UNAVAILABLE,
        UPDATE_CACHE_UNAVAILABLE,
        DOWNLOAD_HTTP_ERROR,
        DOWNLOAD_TOO_LARGE,
        DOWNLOAD_EMPTY,
        DOWNLOAD_FAILED,
        DOWNLOAD_SAVE_FAILED,
        INVALID_APK,
        DIFFERENT_APPLICATION,
        UPDATE_NOT_NEWER
    }

    sealed class CheckResult {
        data class UpdateAvailable(
            val currentVersionName: String,
            val currentVersionCode: Long,
            val newVersionName: String,
            val newVersionCode: Long
        ) : CheckResult()

        data class UpToDate(
            val currentVersionName: String,
            val currentVersionCode: Long,
            val serverVersionName: String,
            val serverVersionCode: Long
        ) : CheckResult()

        /**
         * httpStatus is set only for DOWNLOAD_HTTP_ERROR.
         */
        data class Error(
            val reason: ErrorReason,
            val httpStatus: Int? = null
        ) : CheckResult()
    }

    sealed class DownloadResult {
        data class Ready(
            val versionName: String,
            val versionCode: Long,
            val fileName: String
        ) : DownloadResult()

        data class Error(val error: CheckResult.Error) : DownloadResult()
    }

    /**
     * Blocking network call; callers run it off the main thread. A server version code above the
     * installed one offers the update, an equal or lower one is up to date.
     */
    fun checkForUpdate(context: Context): CheckResult {
        val installed = installedVersion(context)
            ?: return CheckResult.Error(ErrorReason.INSTALLED_VERSION_UNAVAILABLE)
        var connection: HttpURLConnection? = null
        return try {
            connection = openConnection(QdtServerConfig.resolve(QdtServerConfig.APK_UPDATE_URL))
            val code = connection.responseCode
            if (code !in 200..299) return CheckResult.Error(ErrorReason.DOWNLOAD_HTTP_ERROR, code)
            val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            val serverVersionName = json.getString("versionName")
            val serverVersionCode = json.getLong("versionCode")
            if (serverVersionCode > installed.versionCode) {
                CheckResult.UpdateAvailable(installed.versionName, installed.versionCode, serverVersionName, serverVersionCode)
            } else {
                CheckResult.UpToDate(installed.versionName, installed.versionCode, serverVersionName, serverVersionCode)
            }
        } catch (e: Exception) {
            Log.w(TAG, "Update check failed", e)
            CheckResult.Error(ErrorReason.DOWNLOAD_FAILED)
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Blocking; callers run it off the main thread. versionCode is the one the check offered; it
     * names the file in the cache. The file saved to Downloads is named after the version the APK itself
     * carries.
     */
    fun downloadUpdateToDownloads(context: Context, versionCode: Long): DownloadResult {
        val installed = installedVersion(context)
            ?: return DownloadResult.Error(CheckResult.Error(ErrorReason.INSTALLED_VERSION_UNAVAILABLE))
        val cacheDir = File(context.cacheDir, UPDATE_CACHE_DIR)
        if (!cacheDir.isDirectory && !cacheDir.mkdirs()) {
            return DownloadResult.Error(CheckResult.Error(ErrorReason.UPDATE_CACHE_UNAVAILABLE))
        }
        // A fresh file for every attempt, so no earlier download's file is read in its place.
        val apkFile = try {
            File.createTempFile("update-$versionCode-", DOWNLOAD_FILE_SUFFIX, cacheDir)
        } catch (e: Exception) {
            return DownloadResult.Error(CheckResult.Error(ErrorReason.UPDATE_CACHE_UNAVAILABLE))
        }
        download(apkFile)?.let { failure ->
            apkFile.delete()
            return DownloadResult.Error(failure)
        }
        // The downloaded file must be an APK of this app with a higher version code than installed.
        val archive = context.packageManager.getPackageArchiveInfo(apkFile.absolutePath, 0)
        val rejected = when {
            archive == null -> ErrorReason.INVALID_APK
            archive.packageName != context.packageName -> ErrorReason.DIFFERENT_APPLICATION
            archive.longVersionCode <= installed.versionCode -> ErrorReason.UPDATE_NOT_NEWER
            else -> null
        }
        if (archive == null || rejected != null) {
            apkFile.delete()
            return DownloadResult.Error(CheckResult.Error(rejected ?: ErrorReason.INVALID_APK))
        }
        val fileName = "$DOWNLOAD_FILE_PREFIX${archive.longVersionCode}$DOWNLOAD_FILE_SUFFIX"
        // An earlier download of the same version is replaced, so the saved file keeps its name.
        deleteDownloadedUpdates(context) { code -> code == archive.longVersionCode }
        if (!saveToDownloads(context, apkFile, fileName)) {
            return DownloadResult.Error(CheckResult.Error(ErrorReason.DOWNLOAD_SAVE_FAILED))
        }
        Log.i(TAG, "Update ${archive.versionName} (${archive.longVersionCode}) saved to Downloads as $fileName")
        return DownloadResult.Ready(archive.versionName.orEmpty(), archive.longVersionCode, fileName)
    }

    /**
     * Opens the system uninstall dialog for this app. Throws when no activity handles it.
     */
    fun uninstallCurrentApp(context: Context) {
        val intent = Intent(Intent.ACTION_DELETE, Uri.parse("package:${context.packageName}"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun clearCachedUpdateFiles(context: Context) {
        File(context.cacheDir, UPDATE_CACHE_DIR).deleteRecursively()
    }

    /**
     * Deletes the update APKs in Downloads whose version is installed already or older.
     */
    fun clearInstalledOrOlderDownloadedUpdateApks(context: Context) {
        val installed = installedVersion(context) ?: return
        deleteDownloadedUpdates(context) { code -> code <= installed.versionCode }
    }

    private data class InstalledVersion(val versionName: String, val versionCode: Long)

    // Null when the package manager has no entry for this app.
    private fun installedVersion(context: Context): InstalledVersion? = try {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        InstalledVersion(info.versionName.orEmpty(), info.longVersionCode)
    } catch (e: Exception) {
        Log.w(TAG, "Installed version unavailable", e)
        null
    }

    private fun openConnection(url: String): HttpURLConnection =
        (URI.create(url).toURL().openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = CONNECT_TIMEOUT_MS
            readTimeout = READ_TIMEOUT_MS
            useCaches = false
        }

    // Returns null when the APK landed complete in target.
    private fun download(target: File): CheckResult.Error? {
        var connection: HttpURLConnection? = null
        return try {
            connection = openConnection(QdtServerConfig.resolve(QdtServerConfig.APK_PUBLIC_URL))
            val code = connection.responseCode
            if (code !in 200..299) return CheckResult.Error(ErrorReason.DOWNLOAD_HTTP_ERROR, code)
            if (connection.contentLengthLong > MAX_APK_BYTES) return CheckResult.Error(ErrorReason.DOWNLOAD_TOO_LARGE)
            var total = 0L
            connection.inputStream.use { input ->
                target.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        total += read
                        // The length header may be missing, so the size is checked while reading too.
                        if (total > MAX_APK_BYTES) return CheckResult.Error(ErrorReason.DOWNLOAD_TOO_LARGE)
                        output.write(buffer, 0, read)
                    }
                }
            }
            if (total == 0L) CheckResult.Error(ErrorReason.DOWNLOAD_EMPTY) else null
        } catch (e: Exception) {
            Log.w(TAG, "Update download failed", e)
            CheckResult.Error(ErrorReason.DOWNLOAD_FAILED)
        } finally {
            connection?.disconnect()
        }
    }

    private fun saveToDownloads(context: Context, source: File, fileName: String): Boolean = try {
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, APK_MIME_TYPE)
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
        }
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
        val output = uri?.let { resolver.openOutputStream(it) }
        if (output == null) {
            false
        } else {
            try {
                output.use { out -> source.inputStream().use { it.copyTo(out) } }
            } catch (e: Exception) {
                uri?.let { resolver.delete(it, null, null) }
                throw e
            }
            true
        }
    } catch (e: Exception) {
        Log.w(TAG, "Saving the update to Downloads failed", e)
        false
    }

    /**
     * Deletes this app's update APKs in Downloads (QDT_update_<versionCode>.apk) whose version code
     * matches [shouldDelete]. Other files are never touched.
     */
    private fun deleteDownloadedUpdates(context: Context, shouldDelete: (Long) -> Boolean) {
        try {
            val resolver = context.contentResolver
            val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
            val projection = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME)
            val selection = "${MediaStore.MediaColumns.DISPLAY_NAME} LIKE ?"
            val selectionArgs = arrayOf("$DOWNLOAD_FILE_PREFIX%$DOWNLOAD_FILE_SUFFIX")
            resolver.query(collection, projection, selection, selectionArgs, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    val name = cursor.getString(1) ?: continue
                    val code = name.removePrefix(DOWNLOAD_FILE_PREFIX).removeSuffix(DOWNLOAD_FILE_SUFFIX).toLongOrNull() ?: continue
                    if (shouldDelete(code)) {
                        resolver.delete(ContentUris.withAppendedId(collection, cursor.getLong(0)), null, null)
                        Log.i(TAG, "Deleted downloaded update $name")
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Cleaning downloaded updates failed", e)
        }
    }
}
