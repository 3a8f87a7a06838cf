/*
 * Drives the app by hand as a single JUnit test, so Robolectric builds the Android environment
 * around it. It starts the stub servers, attaches the vehicle file named by the
 * `app.start.vehicle` property, creates `MainActivity`, and then reads commands from standard
 * input until the input ends. After a command that changes the screen, `settle` runs the main
 * looper in real time and prints any started intents. `show` then prints the screen as text
 * through `ScreenText` and saves a PNG of it.
 */
package com.dradavia.coodiag.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.dradavia.coodiag.MainActivity;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import stubs.device.Device;
import stubs.device.RfcommDeviceShadow;
import stubs.device.RfcommSocketShadow;
import stubs.device.UsbConnectionShadow;
import stubs.pdf.PdfDocumentShadow;
import stubs.servers.Servers;

/** The app's session for the start: MainActivity created and resumed, then the typed commands. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp", shadows = {RfcommDeviceShadow.class, RfcommSocketShadow.class, UsbConnectionShadow.class,
        PdfDocumentShadow.class})
public class AppSession {
    private ActivityController<MainActivity> controller;
    private Device device;
    // Counts saved pictures, so the files are `screen-1.png`, `screen-2.png` and so on.
    private int shots;

    @Test
    public void run() throws Exception {
        Servers.start();
        // Falls back to `Device.GENERIC` when the property is not set.
        device = Device.attachAll(System.getProperty("app.start.vehicle", Device.GENERIC));
        // `setup()` creates, starts and resumes the activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(300);
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // `readLine` returns null at the end of input, which ends the session.
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            // The argument is everything after the first space, trimmed, so "wait  500" gives
            // "500", and a command without a space gets an empty argument.
            String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
            // A bare "tap" has no trailing space after trimming, so it falls through to the usage
            // line.
            if (line.startsWith("tap ")) {
                View target = ScreenText.find(activity().getWindow().getDecorView(), arg);
                if (target == null) {
                    System.out.println("no control shows \"" + arg + "\"");
                } else if (click(target, arg)) {
                    settle(500);
                    show();
                }
            } else if (line.equals("back")) {
                // The screen's own Back control where it shows one, else the system back press.
                View back = ScreenText.find(activity().getWindow().getDecorView(), activity().getString(com.dradavia.coodiag.R.string.back));
                // When the screen shows no Back control, the system back press is used instead.
                if (back == null) activity().onBackPressed();
                else if (!click(back, "back")) continue;
                settle(300);
                show();
            } else if (line.equals("drop")) {
                // No settle or show follows, so the effect appears at the next `wait` or `screen`.
                device.drop();
            } else if (line.startsWith("wait ")) {
                // A non-numeric argument throws `NumberFormatException`, which ends the run as a
                // failure.
                settle(Long.parseLong(arg));
            } else if (line.equals("screen")) {
                show();
            } else if (line.equals("files")) {
                ScreenText.listFiles(activity());
                // After the files, prints the parameters of each upload the stub server has
                // received.
                Servers.upload.uploads().forEach(upload -> System.out.println("upload server: " + upload.params));
            } else {
                System.out.println("commands: tap TEXT, back, wait MS, screen, files, drop");
            }
        }
    }

    /** Clicks the control that shows [target], unless the screen set it disabled. */
    private static boolean click(View target, String label) {
        // Either the target itself or its nearest clickable ancestor, as `ScreenText.clickable`
        // resolves it.
        View control = ScreenText.clickable(target);
        if (!control.isEnabled()) {
            System.out.println("\"" + label + "\" is disabled");
            return false;
        }
        control.performClick();
        return true;
    }

    private Activity activity() {
        return controller.get();
    }

    /** Runs the main looper for [ms] milliseconds of real time, so that background work can post back. */
    private void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // The do-while runs at least once, so even "wait 0" advances the looper by 10 ms.
        do {
            // The looper's clock goes with real time, so that delayed posts (the BLE scan's timers) run.
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        // Runs whatever is due at the current clock without advancing it further.
        ShadowLooper.idleMainLooper();
        Intent intent;
        // `getNextStartedActivity` removes each intent as it returns it, so the loop prints every
        // started intent once and stops at null.
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("intent: " + ScreenText.describe(intent));
        }
    }

    private void show() {
        View root = activity().getWindow().getDecorView();
        System.out.println("---- screen");
        System.out.print(ScreenText.of(root));
        System.out.println("----");
        try {
            View content = activity().findViewById(android.R.id.content);
            // `createBitmap` rejects a zero size, so an unlaid-out view still gets a 1 by 1
            // bitmap.
            int width = Math.max(content.getWidth(), 1);
            int height = Math.max(content.getHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            content.draw(new Canvas(bitmap));
            // The counter is incremented before use, so the first picture is `screen-1.png`,
            // written under `target` relative to the working directory.
            File out = new File("target/screen-" + (++shots) + ".png");
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("saved " + out.getPath());
        } catch (Throwable e) {
            System.out.println("no picture: " + e);
        }
    }
}
