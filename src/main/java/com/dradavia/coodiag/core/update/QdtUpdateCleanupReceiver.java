/*
 * Broadcast receiver that runs after the app's own package has been replaced. It asks the update
 * manager singleton to delete cached update files, then to delete downloaded update APKs that are
 * installed or older, and logs once both steps finish.
 */
package com.dradavia.coodiag.core.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import unnamed.ListUtils;

public final class QdtUpdateCleanupReceiver extends BroadcastReceiver {
    public static final int $stable = 8;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent gives a null action, which fails the comparison below, so nothing is
        // cleared.
        String action = intent != null ? intent.getAction() : null;
        if (ListUtils.areEqual(action, "android.intent.action.MY_PACKAGE_REPLACED")) {
            QdtAppUpdateManager manager = QdtAppUpdateManager.INSTANCE;
            manager.clearCachedUpdateFiles(context);
            manager.clearInstalledOrOlderDownloadedUpdateApks(context);
            Log.i("QDT_UPDATE", "POST-INSTALL update APK cleanup complete");
        }
    }
}
