/*
 * Holds four shared composable bodies for the diagnosis screen: two row-scoped button labels that
 * show the delete and cancel strings, and two texts with no scope that show the clear-title and
 * clear-text strings. The static block wraps each body in a TrackedLambda once, when the class
 * loads, and the getters hand out those same instances on every call. The public static methods
 * only forward to the private bodies, which do the drawing. Each body reads a change flag and bit
 * 0 from its int argument and asks the composer whether to run; otherwise it skips to the group
 * end.
 */
package com.dradavia.coodiag.ui.screens.diagnosis;

import com.dradavia.coodiag.R;

import unnamed.Updater;
import unnamed.Composer;
import kotlin.Unit;
import unnamed.TrackedLambda;
import unnamed.ScopedContentLambda;
import unnamed.ComposerImpl;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import androidx.compose.foundation.layout.RowScope;
import unnamed.ContentLambda;
import unnamed.TextKt;

public final class ComposableSingletons$DiagnosisScreenKt {
    public static final ComposableSingletons$DiagnosisScreenKt INSTANCE = new ComposableSingletons$DiagnosisScreenKt();
    /**
     * This field and the other three are set only in the static block and are read only through
     * the getters, so every caller receives one shared object per slot.
     */
    private static Function3 _lambda$_1454056451;
    private static Function3 _lambda$_1610036993;
    private static Function2 lambda$479938052;
    private static Function2 lambda$401947781;

    static {
        // Across the shown screens, the ScopedContentLambda tags run from 2 to 12 and the
        // ContentLambda tags are 1, 2, 3, 6 and 7, and no tag repeats; this file uses 2 and 3 for
        // the row-scoped bodies.
        ScopedContentLambda deleteBody = new ScopedContentLambda(2);
        // The number passed to TrackedLambda matches the field name. Each body keeps its own number, so don't
        // reuse one across fields.
        _lambda$_1454056451 = new TrackedLambda(-1454056451, deleteBody, false);
        ScopedContentLambda cancelBody = new ScopedContentLambda(3);
        _lambda$_1610036993 = new TrackedLambda(-1610036993, cancelBody, false);
        // ContentLambda feeds the Function2 fields, whose bodies take only a composer and an int.
        // ScopedContentLambda feeds the Function3 fields, whose bodies also take a RowScope.
        ContentLambda clearTitleBody = new ContentLambda(1);
        lambda$479938052 = new TrackedLambda(479938052, clearTitleBody, false);
        ContentLambda clearTextBody = new ContentLambda(2);
        lambda$401947781 = new TrackedLambda(401947781, clearTextBody, false);
    }

    /**
     * Forwards only, so the actual text drawing for clear-text lives in lambda_401947781$lambda$3.
     */
    public static Unit clearTextContent(Composer composer, int i) {
        return lambda_401947781$lambda$3(composer, i);
    }

    /**
     * The RowScope is passed through to the body, but the body never reads it.
     */
    public static Unit deleteButtonContent(RowScope scope, Composer composer, int i) {
        return lambda__1454056451$lambda$0(scope, composer, i);
    }

    public static Unit clearTitleContent(Composer composer, int i) {
        return lambda_479938052$lambda$2(composer, i);
    }

    public static Unit cancelButtonContent(RowScope scope, Composer composer, int i) {
        return lambda__1610036993$lambda$1(scope, composer, i);
    }

    // Each body draws its content only when the composer does not skip the group.
    private static final Unit lambda_401947781$lambda$3(Composer composer, int i) {
        // changed is false only when the low two bits of i are exactly binary 10. For example, i =
        // 2 or 6 gives false, while i = 0, 1 or 3 gives true.
        boolean changed = (i & 3) != 2;
        // Bit 0 of i goes to shouldExecute together with changed. For i = 3, flags is 1 and
        // changed is true.
        int flags = i & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(flags, changed)) {
            // Only the resource string is supplied; every styling argument stays at its null, zero
            // or false default.
            TextKt.text(Updater.stringResource(R.string.diagnosis_clear_text, composerImpl), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                    null, composerImpl, 0, 0, 262142);
        } else {
            // On this path there is no string lookup and no text call, so the body returns Unit
            // without emitting anything.
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda_479938052$lambda$2(Composer composer, int i) {
        boolean changed = (i & 3) != 2;
        int flags = i & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(flags, changed)) {
            TextKt.text(Updater.stringResource(R.string.diagnosis_clear_title, composerImpl), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                    null, composerImpl, 0, 0, 262142);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda__1454056451$lambda$0(RowScope scope, Composer composer, int i) {
        // Row-scoped bodies mask with 0x11, which reads bits 0 and 4 instead of bits 0 and 1. For
        // example, i = 16 gives changed false, while i = 17 or i = 0 gives true.
        boolean changed = (i & 0x11) != 16;
        int flags = i & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(flags, changed)) {
            TextKt.text(Updater.stringResource(R.string.delete, composerImpl), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                    composerImpl, 0, 0, 262142);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda__1610036993$lambda$1(RowScope scope, Composer composer, int i) {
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
     * Each getter returns the static field that carries the same number. The two Function3 getters
     * pair with the RowScope bodies, and the two Function2 getters pair with the bodies that take
     * no scope.
     */
    public final Function3 getLambda$_1454056451$app() {
        return _lambda$_1454056451;
    }

    public final Function3 getLambda$_1610036993$app() {
        return _lambda$_1610036993;
    }

    public final Function2 getLambda$401947781$app() {
        return lambda$401947781;
    }

    public final Function2 getLambda$479938052$app() {
        return lambda$479938052;
    }
}
