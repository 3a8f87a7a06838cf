/*
 * Keeps a single content lambda that shows the app's navigation; the getter returns that same
 * instance on every call, since the field is static and final.
 */
package com.dradavia.coodiag;

import com.dradavia.coodiag.core.navigation.AppNavigationKt;

import kotlin.Unit;
import unnamed.ComposableLambda;
import unnamed.Composer;
import unnamed.TrackedLambda;

/**
 * Holds MainActivity's content lambda as a singleton: the app's navigation, starting at HOME.
 */
public final class ComposableSingletons$MainActivityKt {
    public static final ComposableSingletons$MainActivityKt INSTANCE = new ComposableSingletons$MainActivityKt();
    private static final ComposableLambda lambda$_448774263 = new TrackedLambda(-448774263,
            (kotlin.jvm.functions.Function2<Composer, Integer, Unit>) (composer, changed) -> {
                // The composer is passed on with 0 as the changed argument, whatever flags the
                // lambda itself received.
                AppNavigationKt.AppNavigation(composer, 0);
                return Unit.INSTANCE;
            }, false);

    public final ComposableLambda getLambda$_448774263$app() {
        return lambda$_448774263;
    }
}
