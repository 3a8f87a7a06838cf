package com.dradavia.coodiag.ui.screens.report;

import unnamed.cv;

public final class ReportDtcAdapter implements cv {
    @Override
    public final Object invoke(Object presentation) {
        // A non-null argument that is not a ReportDtcPresentation throws ClassCastException.
        return ReportScreenKt.describeDtc((ReportDtcPresentation) presentation);
    }
}
