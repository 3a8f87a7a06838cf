/*
 * Robolectric tests that start MainActivity, look up views by their string-resource text, click
 * them, and check what the screen shows or which intent it starts.
 */
package com.dradavia.coodiag;

import static com.dradavia.coodiag.ViewTree.clickable;
import static com.dradavia.coodiag.ViewTree.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsToTheHomeScreen() {
        // setup() moves the activity through create, start and resume, so the first screen exists
        // before the assertions run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.findViewById(android.R.id.content);
        assertNotNull(find(root, activity.getString(R.string.menu_connect)));
        assertNotNull(find(root, activity.getString(R.string.status_not_connected)));
    }

    @Test
    public void footerLinkStartsAViewIntentWithItsAddress() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickable(find(activity.findViewById(android.R.id.content), activity.getString(R.string.footer_dradavia))).performClick();
        // Robolectric records started activities instead of launching them, so the click's intent
        // is read back from the shadow.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.maker-europe.example", started.getDataString());
    }

    @Test
    public void menuOpensTheConnectScreenAndBackReturnsHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickable(find(activity.findViewById(android.R.id.content), activity.getString(R.string.menu_connect))).performClick();
        // The navigation from the click shows up only after the main looper runs its queued work,
        // so the looper is idled before the view tree is searched again.
        ShadowLooper.idleMainLooper();
        View root = activity.findViewById(android.R.id.content);
        assertNotNull(find(root, activity.getString(R.string.connect_bt)));
        // The diagnosis menu entry being absent shows that the connect screen replaced home.
        assertNull(find(root, activity.getString(R.string.menu_diagnosis)));

        clickable(find(root, activity.getString(R.string.back))).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(find(activity.findViewById(android.R.id.content), activity.getString(R.string.menu_diagnosis)));
    }
}
