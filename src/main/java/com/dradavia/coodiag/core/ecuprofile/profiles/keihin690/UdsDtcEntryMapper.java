/*
 * Function adapter that casts its argument to UdsDtcEntry and returns
 * Keihin690701DiagnosticReader.formatDtcEntry of it; any other argument type throws
 * ClassCastException.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.keihin690;

import kotlin.jvm.functions.Function1;

/** Maps a UDS DTC entry through Keihin690701DiagnosticReader. */
public final class UdsDtcEntryMapper implements Function1 {

    @Override
    public final Object invoke(Object obj) {
        return Keihin690701DiagnosticReader.formatDtcEntry((Keihin690701DiagnosticReader.UdsDtcEntry) obj);
    }
}
