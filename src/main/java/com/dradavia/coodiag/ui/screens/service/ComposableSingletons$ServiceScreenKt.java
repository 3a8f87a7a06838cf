package com.dradavia.coodiag.ui.screens.service;

import com.dradavia.coodiag.R;

import unnamed.a70;
import unnamed.ah;
import unnamed.c21;
import unnamed.eg;
import unnamed.ey0;
import unnamed.g1;
import unnamed.gh;
import unnamed.gv;
import unnamed.hv;
import unnamed.iu;
import unnamed.yo0;
import unnamed.ze;
import unnamed.zy0;

/**
 * Six bodies for the service screen, built once in the static block. The getters always return
 * those same instances.
 */
public final class ComposableSingletons$ServiceScreenKt {
    public static final ComposableSingletons$ServiceScreenKt INSTANCE = new ComposableSingletons$ServiceScreenKt();
    private static gv _lambda$_157004471;
    private static hv lambda$1944860586;
    private static hv lambda$1826504923;
    private static hv _lambda$_282220138;
    private static hv _lambda$_1650680748;
    private static gv lambda$1189854895;

    static {
        ze emptyBody = new ze(6);
        _lambda$_157004471 = new eg(-157004471, emptyBody, false);
        // The three cancel bodies draw the same cancel string, but each has its own g1 argument
        // and eg number, so they stay separate fields.
        g1 firstCancelBody = new g1(9);
        lambda$1944860586 = new eg(1944860586, firstCancelBody, false);
        g1 secondCancelBody = new g1(10);
        lambda$1826504923 = new eg(1826504923, secondCancelBody, false);
        g1 confirmRunBody = new g1(11);
        _lambda$_282220138 = new eg(-282220138, confirmRunBody, false);
        g1 thirdCancelBody = new g1(12);
        _lambda$_1650680748 = new eg(-1650680748, thirdCancelBody, false);
        ze confirmTitleBody = new ze(7);
        lambda$1189854895 = new eg(1189854895, confirmTitleBody, false);
    }

    public static c21 secondCancelButtonContent(yo0 scope, ah composer, int i) {
        return lambda_1826504923$lambda$2(scope, composer, i);
    }

    public static c21 confirmTitleContent(ah composer, int i) {
        return lambda_1189854895$lambda$5(composer, i);
    }

    /**
     * emptyContent is the only body here that draws nothing.
     */
    public static c21 emptyContent(ah composer, int i) {
        return lambda__157004471$lambda$0(composer, i);
    }

    public static c21 confirmRunButtonContent(yo0 scope, ah composer, int i) {
        return lambda__282220138$lambda$3(scope, composer, i);
    }

    public static c21 thirdCancelButtonContent(yo0 scope, ah composer, int i) {
        return lambda__1650680748$lambda$4(scope, composer, i);
    }

    public static c21 firstCancelButtonContent(yo0 scope, ah composer, int i) {
        return lambda_1944860586$lambda$1(scope, composer, i);
    }

    // Each body draws its content only when the composer does not skip the group.
    private static final c21 lambda_1189854895$lambda$5(ah composer, int i) {
        // Scope-less bodies mask 3: i = 2 gives false and i = 3 gives true.
        boolean changed = (i & 3) != 2;
        int flags = i & 1;
        gh composerImpl = (gh) composer;
        if (composerImpl.O(flags, changed)) {
            String title = a70.t(R.string.service_confirm_title, composerImpl);
            ey0 font = ServiceScreenKt.AppFont;
            // The title passes iu.g and AppFont, so its trailing ints are 14155776, 0, 261950
            // instead of the plain 0, 0, 262142.
            zy0.b(title, null, 0L, 0L, iu.g, font, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 14155776, 0, 261950);
        } else {
            com.dradavia.coodiag.R();
        }
        return c21.a;
    }

    private static final c21 lambda_1826504923$lambda$2(yo0 scope, ah composer, int i) {
        // Button bodies mask 0x11: i = 16 gives false and i = 17 gives true. Only bit 0 is passed
        // as flags.
        boolean changed = (i & 0x11) != 16;
        int flags = i & 1;
        gh composerImpl = (gh) composer;
        if (composerImpl.O(flags, changed)) {
            zy0.b(a70.t(R.string.cancel, composerImpl), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                    composerImpl, 0, 0, 262142);
        } else {
            com.dradavia.coodiag.R();
        }
        return c21.a;
    }

    private static final c21 lambda_1944860586$lambda$1(yo0 scope, ah composer, int i) {
        boolean changed = (i & 0x11) != 16;
        int flags = i & 1;
        gh composerImpl = (gh) composer;
        if (composerImpl.O(flags, changed)) {
            zy0.b(a70.t(R.string.cancel, composerImpl), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                    composerImpl, 0, 0, 262142);
        } else {
            com.dradavia.coodiag.R();
        }
        return c21.a;
    }

    private static final c21 lambda__157004471$lambda$0(ah composer, int i) {
        boolean changed = (i & 3) != 2;
        int flags = i & 1;
        gh composerImpl = (gh) composer;
        // Only the else path does any work. When O returns true the body returns without drawing
        // anything.
        if (!composerImpl.O(flags, changed)) {
            com.dradavia.coodiag.R();
        }
        return c21.a;
    }

    private static final c21 lambda__1650680748$lambda$4(yo0 scope, ah composer, int i) {
        boolean changed = (i & 0x11) != 16;
        int flags = i & 1;
        gh composerImpl = (gh) composer;
        if (composerImpl.O(flags, changed)) {
            zy0.b(a70.t(R.string.cancel, composerImpl), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                    composerImpl, 0, 0, 262142);
        } else {
            com.dradavia.coodiag.R();
        }
        return c21.a;
    }

    private static final c21 lambda__282220138$lambda$3(yo0 scope, ah composer, int i) {
        boolean changed = (i & 0x11) != 16;
        int flags = i & 1;
        gh composerImpl = (gh) composer;
        if (composerImpl.O(flags, changed)) {
            zy0.b(a70.t(R.string.service_confirm_run, composerImpl), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                    null, composerImpl, 0, 0, 262142);
        } else {
            com.dradavia.coodiag.R();
        }
        return c21.a;
    }

    public final gv getLambda$_157004471$app() {
        return _lambda$_157004471;
    }

    public final hv getLambda$_1650680748$app() {
        return _lambda$_1650680748;
    }

    public final hv getLambda$_282220138$app() {
        return _lambda$_282220138;
    }

    public final gv getLambda$1189854895$app() {
        return lambda$1189854895;
    }

    public final hv getLambda$1826504923$app() {
        return lambda$1826504923;
    }

    public final hv getLambda$1944860586$app() {
        return lambda$1944860586;
    }
}
