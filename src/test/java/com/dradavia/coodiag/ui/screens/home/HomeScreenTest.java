package com.dradavia.coodiag.ui.screens.home;

import static com.dradavia.coodiag.ViewTree.clickable;
import static com.dradavia.coodiag.ViewTree.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dradavia.coodiag.core.state.ConnectionState;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import unnamed.ComposeView;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Test
    public void composedHomeShowsTheMenuAndAClickRunsItsCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        Function0<Unit> none = () -> Unit.INSTANCE;
        Function0<Unit> onSettings = () -> {
            clicks.add("settings");
            return Unit.INSTANCE;
        };
        ComposeView view = new ComposeView(activity);
        activity.setContentView(view);
        view.setContent((composer, changed) -> {
            HomeScreenKt.HomeScreen(new ConnectionState(), none, none, none, none, none, onSettings,
                    false, false, null, false, composer, 0, 0, 0x780);
            return Unit.INSTANCE;
        });

        List<String> texts = new ArrayList<>();
        collect(view, texts);
        for (String entry : new String[] {"Connect", "Diagnosis", "Live data", "Report", "Settings", "Not connected"}) {
            assertNotNull(entry + " in " + texts, find(view, entry));
        }
        clickable(find(view, "Settings")).performClick();
        assertEquals(List.of("settings"), clicks);
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
