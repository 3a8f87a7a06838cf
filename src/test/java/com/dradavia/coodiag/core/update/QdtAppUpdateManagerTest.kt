/*
 * Robolectric tests of the update flow against the stub servers: the update check, the APK
 * download into MediaStore Downloads, the uninstall request, and a download that the server
 * answers with 404. `Servers.start()` runs before each test, and `Servers.update.offer` sets the
 * version name and code that the server advertises. Results carry the installed version first and
 * the server's second. `readDownload` reads the stored file back by display name so its bytes can
 * be compared with the served APK.
 */
package com.dradavia.coodiag.core.update

import android.app.Application
import android.content.Intent
import android.provider.MediaStore
import com.dradavia.coodiag.core.update.QdtAppUpdateManager.CheckResult
import com.dradavia.coodiag.core.update.QdtAppUpdateManager.DownloadResult
import com.dradavia.coodiag.core.update.QdtAppUpdateManager.ErrorReason
import java.nio.file.Files
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.servers.Servers

@RunWith(RobolectricTestRunner::class)
class QdtAppUpdateManagerTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Before
    fun startServers() = Servers.start()

    /**
     * Returns null when the Downloads query gives no cursor or no row with that display name.
     */
    private fun readDownload(name: String): ByteArray? {
        val resolver = context.contentResolver
        val uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        // Only the first matching row's `_ID` is used, and the `?: return null` ends the whole
        // function when there is no row.
        val id = resolver.query(uri, arrayOf(MediaStore.MediaColumns._ID), "${MediaStore.MediaColumns.DISPLAY_NAME} = ?", arrayOf(name), null)
            ?.use { if (it.moveToFirst()) it.getLong(0) else null } ?: return null
        // The content URI of the row is the collection URI with its id appended, and the whole
        // stream is read into memory.
        return resolver.openInputStream(android.content.ContentUris.withAppendedId(uri, id))!!.use { it.readBytes() }
    }

    @Test
    fun newerServerVersionIsOfferedDownloadedToDownloadsAndTheAppUninstalled() {
        Servers.update.offer("1.1", 2)
        // The server offers 1.1 with code 2 while the installed app is 1.0 with code 1, so the
        // check reports an update.
        assertEquals(CheckResult.UpdateAvailable("1.0", 1, "1.1", 2), QdtAppUpdateManager.checkForUpdate(context))

        // The file name carries the requested version code: 2 gives `QDT_update_2.apk`.
        assertEquals(DownloadResult.Ready("1.1", 2, "QDT_update_2.apk"), QdtAppUpdateManager.downloadUpdateToDownloads(context, 2))
        // The stored download must equal the stub's APK byte for byte.
        assertArrayEquals(Files.readAllBytes(Servers.update.apk()), readDownload("QDT_update_2.apk"))

        QdtAppUpdateManager.uninstallCurrentApp(context)
        // Robolectric records the started activity instead of launching it, and
        // `nextStartedActivity` hands it back.
        val started = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_DELETE, started.action)
        // The data URI is `package:` followed by the app's own package name.
        assertEquals("package:com.dradavia.coodiag", started.dataString)
    }

    @Test
    fun serverVersionEqualToTheInstalledOneIsUpToDate() {
        Servers.update.offer("1.0", 1)
        // An equal name and code give `UpToDate`, which still reports both versions.
        assertEquals(CheckResult.UpToDate("1.0", 1, "1.0", 1), QdtAppUpdateManager.checkForUpdate(context))
    }

    @Test
    fun missingApkGivesTheHttpErrorWithItsCode() {
        // No APK is served at this base.
        System.setProperty("qdt.server.base", System.getProperty("qdt.server.base").replace("/qdt/", "/gone/"))
        // The download result wraps the check's error type, carrying the reason and the HTTP
        // status 404.
        assertEquals(
            DownloadResult.Error(CheckResult.Error(ErrorReason.DOWNLOAD_HTTP_ERROR, 404)),
            QdtAppUpdateManager.downloadUpdateToDownloads(context, 2)
        )
    }
}
