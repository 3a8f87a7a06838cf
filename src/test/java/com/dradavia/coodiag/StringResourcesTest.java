package com.dradavia.coodiag;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Configuration;
import org.robolectric.RuntimeEnvironment;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringResourcesTest {
    @Test
    public void homeMenuStringResolvesInEnglishAndGerman() {
        Context context = RuntimeEnvironment.getApplication();
        String english = context.getString(R.string.menu_connect);
        assertEquals("Connect", english);

        Configuration german = new Configuration(context.getResources().getConfiguration());
        german.setLocale(Locale.GERMAN);
        String deutsch = context.createConfigurationContext(german).getString(R.string.menu_connect);
        assertEquals("Verbinden", deutsch);
    }
}
