/*
 * Wraps Me17Lc8cDiagnosticReader.statusByteLabel as a Kotlin Function1, turning each UdsDtcEntry
 * argument into its status label.
 */
package com.dradavia.coodiag.core.ecuprofile.profiles.me17lc8c;

import kotlin.jvm.functions.Function1;

public final class Me17Lc8cDtcEntryMapper implements Function1 {

    @Override
    public final Object invoke(Object obj) {
        return Me17Lc8cDiagnosticReader.INSTANCE.statusByteLabel((Me17Lc8cDiagnosticReader.UdsDtcEntry) obj);
    }
}
