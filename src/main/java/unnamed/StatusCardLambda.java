/*
 * Calls HomeScreenKt's StatusCard restart with the status text, adapter name and connection flag
 * captured at construction, so a restarted composition gets the values of the call that created
 * this object.
 */
package unnamed;

import com.dradavia.coodiag.ui.screens.home.HomeScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/*
 * Restart lambda class of HomeScreenKt's StatusCard, stored in ScopeUpdate.block; the tag selects the body.
 * Tag 0: StatusCard's restart.
 * */
public final class StatusCardLambda implements Function2<Composer, Integer, Unit> {
    private final String status;
    private final String adapterName;
    private final boolean connected;
    private final int changed;
    private final int tag;

    public StatusCardLambda(String status, String adapterName, boolean connected, int changed, int tag) {
        this.status = status;
        this.adapterName = adapterName;
        this.connected = connected;
        this.changed = changed;
        this.tag = tag;
    }

    @Override
    public Unit invoke(Composer composer, Integer flags) {
        switch (this.tag) {
            case 0:
                // The captured changed flags go along with the composer's flags; only tag 0 has a
                // body.
                HomeScreenKt.restartStatusCard(this.status, this.adapterName, this.connected, this.changed, composer, flags);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("No lambda body for tag " + this.tag);
        }
    }
}
