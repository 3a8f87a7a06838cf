/*
 * Adapts describeDtc to a Function1 by casting its argument to ReportDtcPresentation; any other
 * type throws ClassCastException.
 */
package com.dradavia.coodiag.ui.screens.report;

import kotlin.jvm.functions.Function1;

public final class ReportDtcAdapter implements Function1<Object, Object> {
    @Override
    public final Object invoke(Object presentation) {
        return ReportScreenKt.describeDtc((ReportDtcPresentation) presentation);
    }
}
