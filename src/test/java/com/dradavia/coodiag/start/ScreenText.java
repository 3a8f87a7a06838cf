/*
 * Text helpers for `AppSession`. `of` walks the visible view tree depth first and writes each
 * non-blank `TextView` text on its own line; checkboxes get an `[x]` or `[ ]` prefix, and texts
 * that take a click are wrapped in brackets. `find` searches the same tree for a control by the
 * text it shows, and `clickable` climbs from it to the view that takes the click. `describe` and
 * `listFiles` print intents and the files under the app's storage directories.
 */
package com.dradavia.coodiag.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import java.io.File;

/** Reads a view tree as text, finds a control by the text it shows, lists what the app wrote. */
final class ScreenText {
    private ScreenText() {
    }

    static String of(View root) {
        StringBuilder out = new StringBuilder();
        append(root, out);
        return out.toString();
    }

    private static void append(View view, StringBuilder out) {
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (view instanceof CheckBox) text = (((CheckBox) view).isChecked() ? "[x] " : "[ ] ") + text;
            // A text counts as clickable when it or any ancestor is, so a label inside a clickable
            // row prints as "[OK]".
            if (!text.trim().isEmpty()) out.append(isClickable(view) ? "[" + text + "]" : text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) append(group.getChildAt(i), out);
        }
    }

    private static boolean isClickable(View view) {
        return clickable(view).isClickable();
    }

    /** The view itself if it is clickable, else its nearest clickable ancestor (else the view). */
    static View clickable(View view) {
        // Climbs through parents while the parent is a `View`; the root's parent is not, which
        // ends the loop.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) return v;
        }
        // When nothing up the chain is clickable, the view itself comes back, so a non-null input
        // never gives null.
        return view;
    }

    /** The last view (topmost) whose text equals [text], else the last that contains it. */
    static View find(View root, String text) {
        // `found[0]` holds a case-insensitive exact match and `found[1]` a substring match; later
        // views overwrite earlier ones, so the last in tree order wins in each slot.
        View[] found = new View[2];
        search(root, text, found);
        // An exact match beats a containing one: searching "back" over "Back to list" and then
        // "Back" returns "Back", whichever comes last.
        return found[0] != null ? found[0] : found[1];
    }

    private static void search(View view, String text, View[] found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            // The shown text is trimmed before comparing; the query is not, and `AppSession` trims
            // it beforehand.
            String shown = ((TextView) view).getText().toString().trim();
            if (shown.equalsIgnoreCase(text)) found[0] = view;
            else if (shown.toLowerCase().contains(text.toLowerCase())) found[1] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) search(group.getChildAt(i), text, found);
        }
    }

    static String describe(Intent intent) {
        // An intent that wraps another in `EXTRA_INTENT`, such as a chooser, is described as
        // "outer -> inner", recursively.
        Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "");
        return target != null ? text + " -> " + describe(target) : text;
    }

    static void listFiles(Activity activity) {
        list(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        list(Environment.getExternalStorageDirectory());
        list(activity.getCacheDir());
        list(activity.getFilesDir());
    }

    private static void list(File dir) {
        // A null directory, or one that cannot be listed, gives null and is skipped.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Recurses into subdirectories and prints each file's path with its size.
            if (file.isDirectory()) list(file);
            else System.out.println(file.getPath() + " (" + file.length() + " bytes)");
        }
    }
}
