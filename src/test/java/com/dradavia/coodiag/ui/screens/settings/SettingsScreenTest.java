/*
 * One Robolectric test: with German stored as the app language, MainActivity is started, Settings
 * is opened by its German label and the English row is tapped. After that the activity must have
 * been recreated, and its screen must show the English labels Connect through Settings. Texts are
 * located with ViewTree's find and tapped through their clickable views.
 */
package com.dradavia.coodiag.ui.screens.settings;

import static com.dradavia.coodiag.ViewTree.clickable;
import static com.dradavia.coodiag.ViewTree.find;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.view.View;
import com.dradavia.coodiag.MainActivity;
import com.dradavia.coodiag.core.settings.AppLanguage;
import com.dradavia.coodiag.core.settings.SettingsData;
import com.dradavia.coodiag.core.settings.SettingsStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    @Test
    public void choosingEnglishRecreatesTheActivityInEnglish() {
        View home = chooseLanguage(AppLanguage.DE, "Einstellungen", "Englisch");
        for (String text : new String[] {"Connect", "Diagnosis", "Live data", "Report", "Settings"}) {
            assertNotNull(text, find(home, text));
        }
    }

    /** Starts in [stored], opens Settings by its [settingsLabel], taps [languageRow]; returns the recreated activity's screen. */
    private static View chooseLanguage(AppLanguage stored, String settingsLabel, String languageRow) {
        // Saving before the activity is built makes the first instance start in the stored
        // language.
        SettingsStore.INSTANCE.save(RuntimeEnvironment.getApplication(), new SettingsData(stored, true, true));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity first = controller.get();
        clickable(find(first.findViewById(android.R.id.content), settingsLabel)).performClick();
        ShadowLooper.idleMainLooper();
        clickable(find(first.findViewById(android.R.id.content), languageRow)).performClick();
        ShadowLooper.idleMainLooper();
        // A different instance from the controller shows that choosing the language recreated the
        // activity.
        assertNotSame(first, controller.get());
        return controller.get().findViewById(android.R.id.content);
    }
}
