package unnamed;

import android.content.Context;

import com.dradavia.coodiag.ui.screens.home.HomeScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/*
 * Merged click lambda class that holds a context; the tag selects the body.
 * Tag 1: HomeScreenKt's primary site link; tag 2: its secondary site link.
 * */
public final class ContextLambda implements Function0<Unit> {
    private final Context context;
    private final int tag;

    public ContextLambda(Context context, int tag) {
        this.context = context;
        this.tag = tag;
    }

    @Override
    public Unit invoke() {
        switch (this.tag) {
            case 1:
                HomeScreenKt.openPrimarySite(this.context);
                return Unit.INSTANCE;
            case 2:
                HomeScreenKt.openSecondarySite(this.context);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("No lambda body for tag " + this.tag);
        }
    }
}
