/*
 * Holds four shared composable bodies for the live-data screen: a spacer of height 24 used as a
 * lazy-list item, apply and cancel labels inside a row, and a select title with no scope. The
 * static block builds one TrackedLambda per slot when the class loads, and the getters return
 * those same objects for the screen to pass as content. The public static methods forward to the
 * private bodies. Each body decodes a change flag and bit 0 from its int, asks the composer
 * whether to run, and skips to the group end when it should not.
 */
package com.dradavia.coodiag.ui.screens.livedata;

import com.dradavia.coodiag.R;

import unnamed.Updater;
import unnamed.Composer;
import kotlin.Unit;
import unnamed.TrackedLambda;
import unnamed.ScopedContentLambda;
import unnamed.ComposerImpl;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import androidx.compose.ui.Modifier;
import unnamed.Spacer;
import androidx.compose.foundation.lazy.LazyItemScope;
import unnamed.Sizes;
import androidx.compose.foundation.layout.RowScope;
import unnamed.ContentLambda;
import unnamed.TextKt;

public final class ComposableSingletons$LiveDataScreenKt {
    public static final ComposableSingletons$LiveDataScreenKt INSTANCE = new ComposableSingletons$LiveDataScreenKt();
    private static Function3 lambda$1696682919;
    private static Function3 lambda$1939313861;
    private static Function3 _lambda$_255915005;
    private static Function2 _lambda$_55600738;

    static {
        // Each field name embeds the number given to TrackedLambda. A negative number is spelled with a
        // leading underscore, as in _lambda$_255915005.
        ScopedContentLambda spacerBody = new ScopedContentLambda(4);
        lambda$1696682919 = new TrackedLambda(1696682919, spacerBody, false);
        ScopedContentLambda applyBody = new ScopedContentLambda(5);
        lambda$1939313861 = new TrackedLambda(1939313861, applyBody, false);
        ScopedContentLambda cancelBody = new ScopedContentLambda(6);
        _lambda$_255915005 = new TrackedLambda(-255915005, cancelBody, false);
        ContentLambda selectTitleBody = new ContentLambda(3);
        _lambda$_55600738 = new TrackedLambda(-55600738, selectTitleBody, false);
    }

    /**
     * Forwards to the apply label body; the RowScope argument is passed along but never read.
     */
    public static Unit applyButtonContent(RowScope scope, Composer composer, int i) {
        return lambda_1939313861$lambda$1(scope, composer, i);
    }

    public static Unit selectTitleContent(Composer composer, int i) {
        return lambda__55600738$lambda$3(composer, i);
    }

    /**
     * Forwards to the spacer body; the LazyItemScope argument is passed along but not read.
     */
    public static Unit spacerContent(LazyItemScope scope, Composer composer, int i) {
        return lambda_1696682919$lambda$0(scope, composer, i);
    }

    public static Unit cancelButtonContent(RowScope scope, Composer composer, int i) {
        return lambda__255915005$lambda$2(scope, composer, i);
    }

    // Each body draws its content only when the composer does not skip the group.
    private static final Unit lambda_1696682919$lambda$0(LazyItemScope scope, Composer composer, int i) {
        // The 0x11 mask reads bits 0 and 4, and changed is false only when they equal 16. For
        // example, i = 16 or 48 gives false, while i = 17 gives true with flags set to 1.
        boolean changed = (i & 0x11) != 16;
        int flags = i & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(flags, changed)) {
            // The Spacer gets a Modifier whose only setting is a height of 24.0F, so its size is
            // fixed and does not depend on any data.
            Spacer.emit(composerImpl, Sizes.height(Modifier.Companion, 24.0F));
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda_1939313861$lambda$1(RowScope scope, Composer composer, int i) {
        boolean changed = (i & 0x11) != 16;
        int flags = i & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(flags, changed)) {
            // The apply label is plain text: the resource string with every styling argument left
            // at its default.
            TextKt.text(Updater.stringResource(R.string.apply, composerImpl), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                    composerImpl, 0, 0, 262142);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda__255915005$lambda$2(RowScope scope, Composer composer, int i) {
        boolean changed = (i & 0x11) != 16;
        int flags = i & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(flags, changed)) {
            // Uses the same cancel string resource as the cancel body on the diagnosis screen,
            // drawn the same plain way.
            TextKt.text(Updater.stringResource(R.string.cancel, composerImpl), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                    composerImpl, 0, 0, 262142);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda__55600738$lambda$3(Composer composer, int i) {
        // The body with no scope masks with 3, so changed is false for i = 2, 6 or 10 and true for
        // any other pattern in the low two bits.
        boolean changed = (i & 3) != 2;
        int flags = i & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(flags, changed)) {
            TextKt.text(Updater.stringResource(R.string.live_data_select_title, composerImpl), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                    null, composerImpl, 0, 0, 262142);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Getters return the fields built in the static block. The three Function3 getters match the
     * spacer, apply and cancel bodies, and the Function2 getter matches the title.
     */
    public final Function3 getLambda$_255915005$app() {
        return _lambda$_255915005;
    }

    public final Function2 getLambda$_55600738$app() {
        return _lambda$_55600738;
    }

    public final Function3 getLambda$1696682919$app() {
        return lambda$1696682919;
    }

    public final Function3 getLambda$1939313861$app() {
        return lambda$1939313861;
    }
}
