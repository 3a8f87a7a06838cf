package unnamed;

import com.dradavia.coodiag.ui.screens.home.HomeScreenKt;
import com.dradavia.coodiag.ui.screens.report.ReportScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/*
 * Merged click lambda class that holds a callback; the tag selects the body.
 * Tag 7: HomeScreenKt's menu tile click; tag 12: ReportScreen's back action.
 * */
public final class CallbackLambda implements Function0<Unit> {
    private final Function0<?> callback;
    private final int tag;

    public CallbackLambda(Function0<?> callback, int tag) {
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public Unit invoke() {
        switch (this.tag) {
            case 7:
                HomeScreenKt.runMenuTileAction(this.callback);
                return Unit.INSTANCE;
            case 12:
                ReportScreenKt.runAction((Function0<Unit>) this.callback);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("No lambda body for tag " + this.tag);
        }
    }
}
