/*
 * Adapts Mse6DiagnosticReader.describe to a Kotlin Function1; each argument is cast to
 * UdsDtcEntry, so any other type throws ClassCastException.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.mse6;

import kotlin.jvm.functions.Function1;

public final class Mse6UdsDtcEntryMapper implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return Mse6DiagnosticReader.describe((Mse6DiagnosticReader.UdsDtcEntry) obj);
    }
}
