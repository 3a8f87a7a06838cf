package com.dradavia.coodiag.core.ecuprofile.profiles.me17lc8c;

import unnamed.MappingFunction;

/**
 * Casts each element to UdsDtcEntry, so any other element type throws ClassCastException.
 */
public final class Me17Lc8cDtcEntryMapper implements MappingFunction {

    @Override
    public final Object invoke(Object obj) {
        return Me17Lc8cDiagnosticReader.statusHexLabel((Me17Lc8cDiagnosticReader.UdsDtcEntry) obj);
    }
}
