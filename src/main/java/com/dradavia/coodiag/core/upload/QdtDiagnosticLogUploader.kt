package com.dradavia.coodiag.core.upload

import android.content.Context
import android.util.Log
import com.dradavia.coodiag.core.logging.DiagnosticRawLogger
import com.dradavia.coodiag.core.network.QdtServerConfig
import java.io.File
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLEncoder
import java.util.Properties
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Sends the raw diagnostic logs of DiagnosticRawLogger to DIAGNOSTIC_LOG_UPLOAD_URL.
 *
 * Each log is first kept in filesDir/diagnostic_pending_uploads (the TSV file plus a .properties
 * file with its metadata) and deleted there once the server took it, so a log that could not be
 * sent is sent again by retryPendingUploads. One upload is a POST of the raw TSV file as the body
 * (text/tab-separated-values), with the metadata as query parameters: file_name, reason,
 * session_id, group_session_id, task_session_id, app_version, transport, adapter_type. Any 2xx
 * answer counts as sent.
 *
 * Nothing is sent while sharing is off in the settings: the logger is then disabled and hands out
 * no log.
 */
object QdtDiagnosticLogUploader {
    private const val TAG = "QDT_LOG_UPLOAD"
    private const val PENDING_DIR = "diagnostic_pending_uploads"
    private const val METADATA_SUFFIX = ".properties"
    private const val CONNECT_TIMEOUT_MS = 15_000
    private const val READ_TIMEOUT_MS = 30_000

    /**
     * A single thread does all file and network work in submission order, never the caller's
     * thread.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Takes the logger's current log (the oldest finished task log, else a copy of the running
     * one), keeps it as pending and sends it.
     */
    fun uploadCurrentLog(context: Context, reason: String, sessionId: String) {
        val appContext = context.applicationContext ?: context
        DiagnosticRawLogger.captureCurrentLogSnapshot { snapshot ->
            if (snapshot != null) {
                executor.execute {
                    val metadataFile = keepPending(appContext, snapshot, reason, sessionId)
                    if (metadataFile != null) send(metadataFile)
                }
            }
        }
    }

    fun retryPendingUploads(context: Context) {
        if (!DiagnosticRawLogger.isEnabled()) return
        val appContext = context.applicationContext ?: context
        executor.execute {
            pendingDir(appContext).listFiles { file -> file.name.endsWith(METADATA_SUFFIX) }
                ?.sortedBy { it.name }
                ?.forEach { send(it) }
        }
    }

    fun clearPendingUploads(context: Context) {
        val appContext = context.applicationContext ?: context
        executor.execute { pendingDir(appContext).deleteRecursively() }
    }

    private fun pendingDir(context: Context): File = File(context.filesDir, PENDING_DIR)

    /**
     * Moves the snapshot's file into the pending directory and writes its metadata beside it.
     * Returns the metadata file, or null when the log could not be kept.
     */
    private fun keepPending(
        context: Context,
        snapshot: DiagnosticRawLogger.DiagnosticLogSnapshot,
        reason: String,
        sessionId: String
    ): File? = try {
        val dir = pendingDir(context)
        if (!dir.isDirectory && !dir.mkdirs()) throw IllegalStateException("Unable to create $dir")
        val source = File(snapshot.filePath)
        val logFile = File(dir, snapshot.fileName)
        source.copyTo(logFile, overwrite = true)
        source.delete()
        val metadata = Properties().apply {
            setProperty("file_name", snapshot.fileName)
            setProperty("reason", reason)
            setProperty("session_id", sessionId)
            setProperty("group_session_id", snapshot.groupSessionId)
            setProperty("task_session_id", snapshot.taskSessionId)
            setProperty("app_version", snapshot.appVersion)
            setProperty("transport", snapshot.transport)
            setProperty("adapter_type", snapshot.adapterType)
        }
        val metadataFile = File(dir, snapshot.fileName + METADATA_SUFFIX)
        metadataFile.outputStream().use { metadata.store(it, null) }
        metadataFile
    } catch (e: Exception) {
        Log.e(TAG, "Unable to keep diagnostic log ${snapshot.fileName} for upload", e)
        null
    }

    /**
     * Posts one pending log; on a 2xx answer both of its files are deleted, otherwise they stay
     * for the next retry.
     */
    private fun send(metadataFile: File) {
        var connection: HttpURLConnection? = null
        try {
            val metadata = Properties().apply { metadataFile.inputStream().use { load(it) } }
            val logFile = File(metadataFile.parentFile, metadata.getProperty("file_name").orEmpty())
            if (!logFile.isFile) {
                metadataFile.delete()
                return
            }
            val query = metadata.stringPropertyNames().sorted().joinToString("&") { key ->
                "$key=" + URLEncoder.encode(metadata.getProperty(key), Charsets.UTF_8.name())
            }
            val url = QdtServerConfig.resolve(QdtServerConfig.DIAGNOSTIC_LOG_UPLOAD_URL) + "?" + query
            connection = (URI.create(url).toURL().openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = CONNECT_TIMEOUT_MS
                readTimeout = READ_TIMEOUT_MS
                useCaches = false
                doOutput = true
                setFixedLengthStreamingMode(logFile.length())
                setRequestProperty("Content-Type", "text/tab-separated-values; charset=utf-8")
            }
            connection.outputStream.use { output -> logFile.inputStream().use { it.copyTo(output) } }
            val code = connection.responseCode
            if (code in 200..299) {
                logFile.delete()
                metadataFile.delete()
                Log.i(TAG, "Diagnostic log ${logFile.name} uploaded")
            } else {
                Log.w(TAG, "Diagnostic log ${logFile.name} not accepted: HTTP $code; kept for retry")
            }
        } catch (e: Exception) {
            Log.w(TAG, "Diagnostic log upload failed; kept for retry", e)
        } finally {
            connection?.disconnect()
        }
    }
}
