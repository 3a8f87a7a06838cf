package unnamed;

import com.dradavia.coodiag.ui.screens.home.HomeScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/*
 * Merged restart lambda class of HomeScreenKt, stored in ScopeUpdate.block; the tag selects the body.
 * Tag 3: DividerLine's restart; tag 4: FooterLinks' restart; tag 5: VerticalDividerLine's restart.
 * */
public final class RestartLambda implements Function2<Composer, Integer, Unit> {
    private final int changed;
    private final int tag;

    public RestartLambda(int changed, int tag) {
        this.changed = changed;
        this.tag = tag;
    }

    @Override
    public Unit invoke(Composer composer, Integer flags) {
        switch (this.tag) {
            case 3:
                HomeScreenKt.restartDividerLine(this.changed, composer, flags);
                return Unit.INSTANCE;
            case 4:
                HomeScreenKt.restartFooterLinks(this.changed, composer, flags);
                return Unit.INSTANCE;
            case 5:
                HomeScreenKt.restartVerticalDividerLine(this.changed, composer, flags);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("No lambda body for tag " + this.tag);
        }
    }
}
