package com.dradavia.coodiag.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start: runs the app in Robolectric from the command line (see README). Arguments: [--vehicle FILE].
 * Commands come from standard input, one a line: tap TEXT, back, wait MS, screen, files, drop.
 */
public final class AppStart {
    public static void main(String[] args) {
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("--vehicle")) System.setProperty("app.start.vehicle", args[i + 1]);
        }
        Result result = JUnitCore.runClasses(AppSession.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
