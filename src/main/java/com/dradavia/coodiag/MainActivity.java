/*
 * Prepares the activity's context, background services and window. attachBaseContext wraps the
 * incoming context in the language stored in settings. onCreate then loads settings again, starts
 * the diagnostic logger, retries pending log uploads and clears update files on a separate thread.
 * It then sets up edge-to-edge system bars through a hidden helper view and shows the Compose
 * content, reusing a ComposeView already in the content frame if there is one.
 */
package com.dradavia.coodiag;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dradavia.coodiag.core.language.AppLanguageManager;
import com.dradavia.coodiag.core.logging.DiagnosticRawLogger;
import com.dradavia.coodiag.core.settings.SettingsData;
import com.dradavia.coodiag.core.settings.SettingsStore;
import com.dradavia.coodiag.core.update.QdtAppUpdateManager;
import com.dradavia.coodiag.core.upload.QdtDiagnosticLogUploader;

import unnamed.ComposableLambda;
import unnamed.ComposeActivity;
import unnamed.ComposeLayoutParamsHolder;
import unnamed.ComposeView;
import unnamed.DarkThemeDetector;
import unnamed.EdgeToEdgeDefaults;
import unnamed.EdgeToEdgeImpl;
import unnamed.EdgeToEdgeImplApi35;
import unnamed.EdgeToEdgeSetupRunnable;
import unnamed.EdgeToEdgeSetupView;
import unnamed.EdgeToEdgeTag;
import unnamed.SystemBarStyle;
import unnamed.ViewTreeLifecycleOwnerKt;
import unnamed.ViewTreeSavedStateRegistryOwnerKt;
import unnamed.ViewTreeViewModelStoreOwnerKt;

public final class MainActivity extends ComposeActivity {
    /**
     * Runs on the thread started in onCreate, so the update-file work stays off the main thread.
     */
    private static final void clearUpdateFiles(MainActivity mainActivity) {
        QdtAppUpdateManager qdtAppUpdateManager = QdtAppUpdateManager.INSTANCE;
        qdtAppUpdateManager.clearCachedUpdateFiles(mainActivity);
        qdtAppUpdateManager.clearInstalledOrOlderDownloadedUpdateApks(mainActivity);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Settings are read from newBase because the activity's own context is not attached yet at
        // this point.
        SettingsData data = SettingsStore.INSTANCE.load(newBase);
        super.attachBaseContext(AppLanguageManager.INSTANCE.wrapContext(newBase, data.getLanguage()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded again because the settings read in attachBaseContext were kept only in a local
        // there.
        SettingsData data = SettingsStore.INSTANCE.load(this);
        DiagnosticRawLogger.INSTANCE.initialize(this, data.getShareDiagnosticLogsWithQdt());
        QdtDiagnosticLogUploader.INSTANCE.retryPendingUploads(this);
        // The thread is neither joined nor tracked, so onCreate goes on at once while files are
        // still being cleared.
        new Thread(() -> clearUpdateFiles(this)).start();

        // Edge-to-edge: system bar styles for status and navigation bar
        DarkThemeDetector statusBarDetector = new DarkThemeDetector(11);
        // The status bar style gets zero for both scrims, while the navigation bar below uses the
        // default light and dark scrims.
        SystemBarStyle statusBarStyle = new SystemBarStyle(0, 0, statusBarDetector);
        int lightScrim = EdgeToEdgeDefaults.lightScrim;
        int darkScrim = EdgeToEdgeDefaults.darkScrim;
        DarkThemeDetector navigationBarDetector = new DarkThemeDetector(11);
        SystemBarStyle navigationBarStyle = new SystemBarStyle(lightScrim, darkScrim, navigationBarDetector);
        View decorView = getWindow().getDecorView();
        // The implementation is cached in a static field, so it is chosen once, by SDK level, and
        // reused on later calls.
        EdgeToEdgeImpl impl = EdgeToEdgeDefaults.impl;
        if (impl == null) {
            if (Build.VERSION.SDK_INT >= 35) {
                impl = new EdgeToEdgeImplApi35();
            } else {
                impl = new EdgeToEdgeImpl();
            }
            EdgeToEdgeDefaults.impl = impl;
        }
        EdgeToEdgeSetupRunnable setupRunnable = new EdgeToEdgeSetupRunnable(impl, statusBarStyle, navigationBarStyle, this, decorView, 1);
        // Add a hidden helper view to the decor view unless one is already tagged there
        ViewGroup group = (ViewGroup) decorView;
        // Scans the decor's children for one tagged with EdgeToEdgeTag and adds the helper only
        // when none is found; with one untagged child, i goes 0 to 1, the loop reaches the end of
        // the children and the helper is added.
        int i = 0;
        while (true) {
            if (i >= group.getChildCount()) {
                Context context = group.getContext();
                View view = new EdgeToEdgeSetupView(setupRunnable, context);
                view.setTag(impl);
                // GONE and willNotDraw keep the helper from taking space or drawing.
                view.setVisibility(View.GONE);
                view.setWillNotDraw(true);
                group.addView(view);
                break;
            }
            int next = i + 1;
            View child = group.getChildAt(i);
            if (child == null) {
                throw new IndexOutOfBoundsException();
            }
            if (child.getTag() instanceof EdgeToEdgeTag) {
                break;
            }
            i = next;
        }
        // The setup is applied right away as well as being handed to the helper view.
        setupRunnable.run();
        Window window = getWindow();
        impl.setUpWindow(window);

        ComposableLambda content = ComposableSingletons$MainActivityKt.INSTANCE.getLambda$_448774263$app();
        View existing = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ComposeView existingComposeView;
        if (existing instanceof ComposeView) {
            existingComposeView = (ComposeView) existing;
        } else {
            existingComposeView = null;
        }
        // An existing ComposeView only gets new content, which skips owner registration and
        // setContentView.
        if (existingComposeView != null) {
            existingComposeView.setParentCompositionContext(null);
            existingComposeView.setContent(content);
            return;
        }
        ComposeView composeView = new ComposeView(this);
        composeView.setParentCompositionContext(null);
        composeView.setContent(content);
        // Register this activity as lifecycle, view model store and saved state owner of the view tree
        View rootView = getWindow().getDecorView();
        // Each owner tag is set only when no owner is already found, so owners that are already
        // registered are kept.
        if (ViewTreeLifecycleOwnerKt.get(rootView) == null) {
            rootView.setTag(2131034228, this);
        }
        if (ViewTreeViewModelStoreOwnerKt.get(rootView) == null) {
            rootView.setTag(2131034232, this);
        }
        if (ViewTreeSavedStateRegistryOwnerKt.get(rootView) == null) {
            rootView.setTag(2131034231, this);
        }
        // Owners are registered before this call attaches the new ComposeView.
        setContentView(composeView, ComposeLayoutParamsHolder.defaultLayoutParams);
    }
}
