package com.dradavia.coodiag.core.ecuprofile.profiles.mse8;

import unnamed.UnaryFunction;

/**
 * Input must be an UdsDtcEntry, or the cast throws ClassCastException.
 */
public final class UdsDtcEntryMapper implements UnaryFunction {
    @Override
    public final Object invoke(Object obj) {
        return Mse8DiagnosticReader.mapUdsDtcEntry((Mse8DiagnosticReader.UdsDtcEntry) obj);
    }
}
