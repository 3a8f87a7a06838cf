/*
 * Holds six shared composable bodies for the service screen: one that draws nothing, three
 * row-scoped cancel labels, a confirm-run label, and a bold confirmation title in the screen's
 * font. The static block builds one TrackedLambda per body when the class loads, and the getters
 * return those instances, so every call site receives the same object for its slot. The public
 * static methods forward to the private bodies. Each body decodes a change flag and bit 0 from its
 * int and asks the composer whether to run; if not, it skips to the group end.
 */
package com.dradavia.coodiag.ui.screens.service;

import com.dradavia.coodiag.R;

import unnamed.Updater;
import unnamed.Composer;
import kotlin.Unit;
import unnamed.TrackedLambda;
import androidx.compose.ui.text.font.FontFamily;
import unnamed.ScopedContentLambda;
import unnamed.ComposerImpl;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.foundation.layout.RowScope;
import unnamed.ContentLambda;
import unnamed.TextKt;

public final class ComposableSingletons$ServiceScreenKt {
    public static final ComposableSingletons$ServiceScreenKt INSTANCE = new ComposableSingletons$ServiceScreenKt();
    private static Function2 _lambda$_157004471;
    private static Function3 lambda$1944860586;
    private static Function3 lambda$1826504923;
    private static Function3 _lambda$_282220138;
    private static Function3 _lambda$_1650680748;
    private static Function2 lambda$1189854895;

    static {
        // ContentLambda tag 6 follows the 3 used on the live-data screen; 4 and 5 are not used on
        // the shown screens.
        ContentLambda emptyBody = new ContentLambda(6);
        _lambda$_157004471 = new TrackedLambda(-157004471, emptyBody, false);
        // The three cancel bodies draw the same cancel string, but each has its own ScopedContentLambda tag
        // and TrackedLambda number, so they stay separate fields.
        ScopedContentLambda firstCancelBody = new ScopedContentLambda(9);
        lambda$1944860586 = new TrackedLambda(1944860586, firstCancelBody, false);
        ScopedContentLambda secondCancelBody = new ScopedContentLambda(10);
        lambda$1826504923 = new TrackedLambda(1826504923, secondCancelBody, false);
        // Tags 9 to 12 follow the report screen's 7 and 8. The confirm-run body takes tag 11,
        // between the second and third cancel bodies.
        ScopedContentLambda confirmRunBody = new ScopedContentLambda(11);
        _lambda$_282220138 = new TrackedLambda(-282220138, confirmRunBody, false);
        ScopedContentLambda thirdCancelBody = new ScopedContentLambda(12);
        _lambda$_1650680748 = new TrackedLambda(-1650680748, thirdCancelBody, false);
        ContentLambda confirmTitleBody = new ContentLambda(7);
        lambda$1189854895 = new TrackedLambda(1189854895, confirmTitleBody, false);
    }

    public static Unit secondCancelButtonContent(RowScope scope, Composer composer, int i) {
        return lambda_1826504923$lambda$2(scope, composer, i);
    }

    public static Unit confirmTitleContent(Composer composer, int i) {
        return lambda_1189854895$lambda$5(composer, i);
    }

    /**
     * Forwards to the body that emits nothing on either path and always returns Unit.
     */
    public static Unit emptyContent(Composer composer, int i) {
        return lambda__157004471$lambda$0(composer, i);
    }

    public static Unit confirmRunButtonContent(RowScope scope, Composer composer, int i) {
        return lambda__282220138$lambda$3(scope, composer, i);
    }

    public static Unit thirdCancelButtonContent(RowScope scope, Composer composer, int i) {
        return lambda__1650680748$lambda$4(scope, composer, i);
    }

    public static Unit firstCancelButtonContent(RowScope scope, Composer composer, int i) {
        return lambda_1944860586$lambda$1(scope, composer, i);
    }

    // Each body draws its content only when the composer does not skip the group.
    private static final Unit lambda_1189854895$lambda$5(Composer composer, int i) {
        // No-scope mask: i = 2 gives changed false, while i = 3 gives true with flags 1.
        boolean changed = (i & 3) != 2;
        int flags = i & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(flags, changed)) {
            // The title is the only label in this file that sets a font weight and family. It uses
            // FontWeight.Bold and reads the font from the static field ServiceScreenKt.AppFont.
            String title = Updater.stringResource(R.string.service_confirm_title, composerImpl);
            FontFamily font = ServiceScreenKt.AppFont;
            // Besides the weight and font, the trailing ints 14155776 and 261950 differ from the 0
            // and 262142 passed by the plain labels.
            TextKt.text(title, null, 0L, 0L, FontWeight.Bold, font, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 14155776, 0, 261950);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda_1826504923$lambda$2(RowScope scope, Composer composer, int i) {
        // Row-scoped mask 0x11, the same as the other cancel bodies: i = 16 skips, while i = 17
        // runs.
        boolean changed = (i & 0x11) != 16;
        int flags = i & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(flags, changed)) {
            TextKt.text(Updater.stringResource(R.string.cancel, composerImpl), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                    composerImpl, 0, 0, 262142);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * This first cancel body is identical to the second and third; only its number, tag and getter
     * differ.
     */
    private static final Unit lambda_1944860586$lambda$1(RowScope scope, Composer composer, int i) {
        boolean changed = (i & 0x11) != 16;
        int flags = i & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(flags, changed)) {
            TextKt.text(Updater.stringResource(R.string.cancel, composerImpl), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                    composerImpl, 0, 0, 262142);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda__157004471$lambda$0(Composer composer, int i) {
        boolean changed = (i & 3) != 2;
        int flags = i & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        // Inverted test: when the composer says to run, nothing happens and the body falls through
        // to return. Only the skip path calls the composer.
        if (!composerImpl.shouldExecute(flags, changed)) {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda__1650680748$lambda$4(RowScope scope, Composer composer, int i) {
        boolean changed = (i & 0x11) != 16;
        int flags = i & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(flags, changed)) {
            TextKt.text(Updater.stringResource(R.string.cancel, composerImpl), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                    composerImpl, 0, 0, 262142);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda__282220138$lambda$3(RowScope scope, Composer composer, int i) {
        boolean changed = (i & 0x11) != 16;
        int flags = i & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(flags, changed)) {
            // The confirm-run label is plain text of service_confirm_run with every styling
            // argument at its default.
            TextKt.text(Updater.stringResource(R.string.service_confirm_run, composerImpl), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                    null, composerImpl, 0, 0, 262142);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Getters return the fields set in the static block. Each of the three cancel slots has its
     * own getter (_1650680748, 1826504923 and 1944860586), so a call site chooses its cancel
     * instance by name.
     */
    public final Function2 getLambda$_157004471$app() {
        return _lambda$_157004471;
    }

    public final Function3 getLambda$_1650680748$app() {
        return _lambda$_1650680748;
    }

    public final Function3 getLambda$_282220138$app() {
        return _lambda$_282220138;
    }

    public final Function2 getLambda$1189854895$app() {
        return lambda$1189854895;
    }

    public final Function3 getLambda$1826504923$app() {
        return lambda$1826504923;
    }

    public final Function3 getLambda$1944860586$app() {
        return lambda$1944860586;
    }
}
