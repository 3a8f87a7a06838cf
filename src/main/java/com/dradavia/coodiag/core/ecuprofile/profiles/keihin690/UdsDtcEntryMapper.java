package com.dradavia.coodiag.core.ecuprofile.profiles.keihin690;

import unnamed.UnaryFunction;

/** Maps a UDS DTC entry through Keihin690701DiagnosticReader. */
public final class UdsDtcEntryMapper implements UnaryFunction {

    @Override
    public final Object invoke(Object obj) {
        // Any element that is not a UdsDtcEntry throws ClassCastException here.
        return Keihin690701DiagnosticReader.formatDtcEntry((Keihin690701DiagnosticReader.UdsDtcEntry) obj);
    }
}
