/*
 * Holds two shared lazy-item bodies for the report screen, and both draw text using the color, 15
 * sp size and font taken from ReportScreenKt. One shows a fixed prepare-running message. The other
 * picks its message at draw time from ObdRuntimeSession: a still-reading notice while diagnosis is
 * running, and a no-data notice otherwise. The static block builds one TrackedLambda per body when
 * the class loads, and the getters return those instances.
 */
package com.dradavia.coodiag.ui.screens.report;

import com.dradavia.coodiag.R;
import com.dradavia.coodiag.core.session.ObdRuntimeSession;

import unnamed.Updater;
import unnamed.Composer;
import kotlin.Unit;
import unnamed.TrackedLambda;
import unnamed.ScopedContentLambda;
import unnamed.ComposerImpl;
import kotlin.jvm.functions.Function3;
import androidx.compose.foundation.lazy.LazyItemScope;
import unnamed.TextUnits;
import unnamed.TextKt;

public final class ComposableSingletons$ReportScreenKt {
    public static final ComposableSingletons$ReportScreenKt INSTANCE = new ComposableSingletons$ReportScreenKt();
    private static Function3 lambda$1187782112;
    private static Function3 lambda$591537737;

    static {
        // Tags 7 and 8 follow the 4 to 6 used by the live-data screen.
        ScopedContentLambda prepareRunningBody = new ScopedContentLambda(7);
        lambda$1187782112 = new TrackedLambda(1187782112, prepareRunningBody, false);
        ScopedContentLambda noDataBody = new ScopedContentLambda(8);
        lambda$591537737 = new TrackedLambda(591537737, noDataBody, false);
    }

    public static Unit prepareRunningContent(LazyItemScope scope, Composer composer, int i) {
        return lambda_1187782112$lambda$0(scope, composer, i);
    }

    public static Unit noDataContent(LazyItemScope scope, Composer composer, int i) {
        return lambda_591537737$lambda$1(scope, composer, i);
    }

    // Each body draws its content only when the composer does not skip the group.
    private static final Unit lambda_1187782112$lambda$0(LazyItemScope scope, Composer composer, int i) {
        // Same 0x11 test as the other lazy-item bodies: i = 16 skips, while i = 17 runs.
        boolean changed = (i & 0x11) != 16;
        int flags = i & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(flags, changed)) {
            // Unlike the plain labels on the other screens, this call sets the color, a 15 sp size
            // and the font. It also passes 12607872 and 261994 as its trailing ints, where the
            // plain labels pass 0 and 262142.
            TextKt.text(Updater.stringResource(R.string.report_prepare_running, composerImpl), null, ReportScreenKt.getTextGrey().getArgb(), TextUnits.sp(15), null,
                    ReportScreenKt.getAppFont(), 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 12607872, 0, 261994);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda_591537737$lambda$1(LazyItemScope scope, Composer composer, int i) {
        boolean changed = (i & 0x11) != 16;
        int flags = i & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(flags, changed)) {
            String message;
            // The session flag is read each time this body runs. On the skip path it is not read
            // at all.
            if (ObdRuntimeSession.INSTANCE.getDiagnosisRunning()) {
                // Each branch opens its own replace group with a distinct key (250017376 versus
                // 250142802) and closes it before the text call. This keeps the two string lookups
                // in separate groups, with the shared text call outside both.
                composerImpl.startReplaceGroup(250017376);
                message = Updater.stringResource(R.string.diagnosis_ecu_data_still_reading, composerImpl);
                composerImpl.end(false);
            } else {
                composerImpl.startReplaceGroup(250142802);
                message = Updater.stringResource(R.string.report_no_data, composerImpl);
                composerImpl.end(false);
            }
            // A single text call serves both branches, and only message differs. The styling
            // arguments and trailing ints match the prepare-running body.
            TextKt.text(message, null, ReportScreenKt.getTextGrey().getArgb(), TextUnits.sp(15), null, ReportScreenKt.getAppFont(), 0L, null, 0L, 0, false, 0,
                    0, null, composerImpl, 12607872, 0, 261994);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    public final Function3 getLambda$1187782112$app() {
        return lambda$1187782112;
    }

    public final Function3 getLambda$591537737$app() {
        return lambda$591537737;
    }
}
