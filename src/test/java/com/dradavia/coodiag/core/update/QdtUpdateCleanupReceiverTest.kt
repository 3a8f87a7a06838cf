/*
 * Checks that installing a downloaded update clears what the download left behind. The test first
 * downloads version 2, which puts a row in MediaStore Downloads and files under the `qdt_update`
 * cache directory. It then raises the installed version code to 2 and sends
 * `ACTION_MY_PACKAGE_REPLACED`. After the main looper runs, both the Downloads row and the cache
 * directory must be gone.
 */
package com.dradavia.coodiag.core.update

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.servers.Servers

@RunWith(RobolectricTestRunner::class)
class QdtUpdateCleanupReceiverTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * Lists the display name of every Downloads row, or an empty list when the query gives no
     * cursor. The sequence ends at the first null, which happens once `moveToNext` returns false.
     */
    private fun downloadedUpdates(): List<String> =
        context.contentResolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)
            ?.use { cursor -> generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList() }
            .orEmpty()

    @Test
    fun packageReplacedClearsTheUpdateFiles() {
        Servers.start()
        Servers.update.offer("1.1", 2)
        QdtAppUpdateManager.downloadUpdateToDownloads(context, 2)
        // The download also writes here, as the assertion two lines down requires.
        val cache = File(context.cacheDir, "qdt_update")
        assertEquals(listOf("QDT_update_2.apk"), downloadedUpdates())
        assertTrue(cache.list()!!.isNotEmpty())

        // The downloaded version is installed, which replaces the package.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).longVersionCode = 2
        context.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        // The broadcast reaches its receiver through the main looper, so without this idle the
        // assertions would run before the cleanup.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(emptyList<String>(), downloadedUpdates())
        // The whole directory is removed, not just emptied.
        assertFalse(cache.exists())
    }
}
