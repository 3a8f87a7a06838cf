package com.dradavia.coodiag.core.upload

import android.content.Context
import com.dradavia.coodiag.core.logging.DiagnosticRawLogger
import java.io.File
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.servers.Servers

@RunWith(RobolectricTestRunner::class)
class QdtDiagnosticLogUploaderTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Servers.start()
        // The logger outlives a test: switching sharing off drops what an earlier test left in it.
        DiagnosticRawLogger.initialize(context, false)
    }

    // What a diagnosis task does: its start and finish events, then the upload of its log.
    private fun runDiagnosisTask(sessionId: String) {
        DiagnosticRawLogger.logEvent("QUICK_DIAGNOSIS_STARTED", "upload_session_id=$sessionId")
        DiagnosticRawLogger.logEvent("QUICK_DIAGNOSIS_FINISHED", "done")
        QdtDiagnosticLogUploader.uploadCurrentLog(context, "QUICK_DIAGNOSIS", sessionId)
    }

    private fun posted(sessionId: String) = Servers.upload.uploads().filter { it.params["session_id"] == sessionId }

    // Uploads run on the uploader's own thread.
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    @Test
    fun finishedDiagnosisTaskIsPostedWhenSharingIsOn() {
        DiagnosticRawLogger.initialize(context, true)
        val sessionId = UUID.randomUUID().toString()
        runDiagnosisTask(sessionId)

        waitFor("the upload") { posted(sessionId).isNotEmpty() }
        val upload = posted(sessionId).single()
        assertEquals("QUICK_DIAGNOSIS", upload.params["reason"])
        assertTrue(upload.params["file_name"]!!.startsWith("QDT_REMOTE_"))
        assertTrue(upload.body.startsWith("timestamp\ttype\tprofile\t"))
        assertTrue(upload.body.contains("\tQUICK_DIAGNOSIS_FINISHED\t"))
    }

    @Test
    fun sharingOffPostsNothingAndClearsPendingUploads() {
        val pending = File(context.filesDir, "diagnostic_pending_uploads")
        val refusedId = UUID.randomUUID().toString()
        // A log that the server does not take (no upload service at this base) stays pending.
        System.setProperty("qdt.server.base", System.getProperty("qdt.server.base").replace("/qdt/", "/gone/"))
        DiagnosticRawLogger.initialize(context, true)
        runDiagnosisTask(refusedId)
        waitFor("the pending log") { pending.list()?.any { it.endsWith(".tsv") } == true }

        // Sharing off, as the settings screen switches it.
        DiagnosticRawLogger.initialize(context, false)
        QdtDiagnosticLogUploader.clearPendingUploads(context)
        waitFor("the pending logs to be cleared") { !pending.exists() }

        Servers.start()
        val offId = UUID.randomUUID().toString()
        QdtDiagnosticLogUploader.retryPendingUploads(context)
        runDiagnosisTask(offId)
        Thread.sleep(500)
        assertEquals(emptyList<Any>(), posted(refusedId) + posted(offId))
    }
}
