package com.dradavia.coodiag.ui.screens.livedata;

import com.dradavia.coodiag.R;

import unnamed.a70;
import unnamed.ah;
import unnamed.c21;
import unnamed.eg;
import unnamed.g1;
import unnamed.gh;
import unnamed.gv;
import unnamed.hv;
import unnamed.ia0;
import unnamed.l80;
import unnamed.m30;
import unnamed.ou0;
import unnamed.yo0;
import unnamed.ze;
import unnamed.zy0;

/**
 * Four bodies for the live data screen, created once in the static block and returned unchanged by
 * the getters.
 */
public final class ComposableSingletons$LiveDataScreenKt {
    public static final ComposableSingletons$LiveDataScreenKt INSTANCE = new ComposableSingletons$LiveDataScreenKt();
    private static hv lambda$1696682919;
    private static hv lambda$1939313861;
    private static hv _lambda$_255915005;
    private static gv _lambda$_55600738;

    static {
        // Each field name embeds the number given to eg. A negative number is spelled with a
        // leading underscore, as in _lambda$_255915005.
        g1 spacerBody = new g1(4);
        lambda$1696682919 = new eg(1696682919, spacerBody, false);
        g1 applyBody = new g1(5);
        lambda$1939313861 = new eg(1939313861, applyBody, false);
        g1 cancelBody = new g1(6);
        _lambda$_255915005 = new eg(-255915005, cancelBody, false);
        ze selectTitleBody = new ze(3);
        _lambda$_55600738 = new eg(-55600738, selectTitleBody, false);
    }

    public static c21 applyButtonContent(yo0 scope, ah composer, int i) {
        return lambda_1939313861$lambda$1(scope, composer, i);
    }

    public static c21 selectTitleContent(ah composer, int i) {
        return lambda__55600738$lambda$3(composer, i);
    }

    /**
     * spacerContent draws no text, and it takes an m30 scope where the buttons take yo0.
     */
    public static c21 spacerContent(m30 scope, ah composer, int i) {
        return lambda_1696682919$lambda$0(scope, composer, i);
    }

    public static c21 cancelButtonContent(yo0 scope, ah composer, int i) {
        return lambda__255915005$lambda$2(scope, composer, i);
    }

    // Each body draws its content only when the composer does not skip the group.
    private static final c21 lambda_1696682919$lambda$0(m30 scope, ah composer, int i) {
        // With a scope parameter the test masks 0x11: i = 16 yields false and i = 17 yields true.
        boolean changed = (i & 0x11) != 16;
        int flags = i & 1;
        gh composerImpl = (gh) composer;
        if (composerImpl.O(flags, changed)) {
            // Draws through l80.b with a fixed 24.0F value applied to ia0.a and no string
            // resource.
            l80.b(composerImpl, ou0.b(ia0.a, 24.0F));
        } else {
            com.dradavia.coodiag.R();
        }
        return c21.a;
    }

    private static final c21 lambda_1939313861$lambda$1(yo0 scope, ah composer, int i) {
        boolean changed = (i & 0x11) != 16;
        int flags = i & 1;
        gh composerImpl = (gh) composer;
        if (composerImpl.O(flags, changed)) {
            zy0.b(a70.t(R.string.apply, composerImpl), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                    composerImpl, 0, 0, 262142);
        } else {
            com.dradavia.coodiag.R();
        }
        return c21.a;
    }

    private static final c21 lambda__255915005$lambda$2(yo0 scope, ah composer, int i) {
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

    private static final c21 lambda__55600738$lambda$3(ah composer, int i) {
        // The title body has no scope and masks 3 instead: i = 2 yields false and i = 3 yields
        // true.
        boolean changed = (i & 3) != 2;
        int flags = i & 1;
        gh composerImpl = (gh) composer;
        if (composerImpl.O(flags, changed)) {
            zy0.b(a70.t(R.string.live_data_select_title, composerImpl), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                    null, composerImpl, 0, 0, 262142);
        } else {
            com.dradavia.coodiag.R();
        }
        return c21.a;
    }

    public final hv getLambda$_255915005$app() {
        return _lambda$_255915005;
    }

    public final gv getLambda$_55600738$app() {
        return _lambda$_55600738;
    }

    public final hv getLambda$1696682919$app() {
        return lambda$1696682919;
    }

    public final hv getLambda$1939313861$app() {
        return lambda$1939313861;
    }
}
