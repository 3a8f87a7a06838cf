package com.dradavia.coodiag.ui.screens.report;

import com.dradavia.coodiag.R;
import com.dradavia.coodiag.core.session.ObdRuntimeSession;

import unnamed.a70;
import unnamed.ah;
import unnamed.c21;
import unnamed.eg;
import unnamed.g1;
import unnamed.gh;
import unnamed.hv;
import unnamed.m30;
import unnamed.u70;
import unnamed.zy0;

/**
 * Two status bodies for the report screen, each built once in the static block.
 */
public final class ComposableSingletons$ReportScreenKt {
    public static final ComposableSingletons$ReportScreenKt INSTANCE = new ComposableSingletons$ReportScreenKt();
    private static hv lambda$1187782112;
    private static hv lambda$591537737;

    static {
        g1 prepareRunningBody = new g1(7);
        lambda$1187782112 = new eg(1187782112, prepareRunningBody, false);
        g1 noDataBody = new g1(8);
        lambda$591537737 = new eg(591537737, noDataBody, false);
    }

    public static c21 prepareRunningContent(m30 scope, ah composer, int i) {
        return lambda_1187782112$lambda$0(scope, composer, i);
    }

    public static c21 noDataContent(m30 scope, ah composer, int i) {
        return lambda_591537737$lambda$1(scope, composer, i);
    }

    // Each body draws its content only when the composer does not skip the group.
    private static final c21 lambda_1187782112$lambda$0(m30 scope, ah composer, int i) {
        boolean changed = (i & 0x11) != 16;
        int flags = i & 1;
        gh composerImpl = (gh) composer;
        if (composerImpl.O(flags, changed)) {
            // Unlike the plain labels, this passes TextGrey, size 15 and AppFont. Its trailing
            // ints are 12607872, 0, 261994 rather than 0, 0, 262142.
            zy0.b(a70.t(R.string.report_prepare_running, composerImpl), null, ReportScreenKt.TextGrey, u70.q(15), null,
                    ReportScreenKt.AppFont, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 12607872, 0, 261994);
        } else {
            com.dradavia.coodiag.R();
        }
        return c21.a;
    }

    private static final c21 lambda_591537737$lambda$1(m30 scope, ah composer, int i) {
        boolean changed = (i & 0x11) != 16;
        int flags = i & 1;
        gh composerImpl = (gh) composer;
        if (composerImpl.O(flags, changed)) {
            String message;
            // The session flag is read each time this body composes, so the message follows
            // whether diagnosis is still running.
            if (ObdRuntimeSession.INSTANCE.getDiagnosisRunning()) {
                // Each branch opens with its own key and closes with p(false). Keep every W
                // matched by p(false) within the same branch.
                composerImpl.W(250017376);
                message = a70.t(R.string.diagnosis_ecu_data_still_reading, composerImpl);
                composerImpl.p(false);
            } else {
                composerImpl.W(250142802);
                message = a70.t(R.string.report_no_data, composerImpl);
                composerImpl.p(false);
            }
            zy0.b(message, null, ReportScreenKt.TextGrey, u70.q(15), null, ReportScreenKt.AppFont, 0L, null, 0L, 0, false, 0,
                    0, null, composerImpl, 12607872, 0, 261994);
        } else {
            com.dradavia.coodiag.R();
        }
        return c21.a;
    }

    public final hv getLambda$1187782112$app() {
        return lambda$1187782112;
    }

    public final hv getLambda$591537737$app() {
        return lambda$591537737;
    }
}
