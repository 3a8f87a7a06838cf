/*
 * Adapts Mse8DiagnosticReader.mapUdsDtcEntry to a Kotlin Function1, casting each argument to
 * UdsDtcEntry.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.mse8;

import kotlin.jvm.functions.Function1;

public final class UdsDtcEntryMapper implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return Mse8DiagnosticReader.mapUdsDtcEntry((Mse8DiagnosticReader.UdsDtcEntry) obj);
    }
}
