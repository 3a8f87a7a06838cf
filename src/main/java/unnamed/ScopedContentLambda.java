/*
 * Dispatches one shared three-argument composable lambda class to one of eleven content bodies,
 * picked by the tag fixed at construction. Each call unboxes the changed flags and casts the scope
 * to the receiver type its body expects. It then forwards scope, composer and flags unchanged and
 * returns whatever the body returns. Tags 0 and 1 have no body and reach the exception.
 */
package unnamed;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.lazy.LazyItemScope;

import com.dradavia.coodiag.ui.screens.diagnosis.ComposableSingletons$DiagnosisScreenKt;
import com.dradavia.coodiag.ui.screens.livedata.ComposableSingletons$LiveDataScreenKt;
import com.dradavia.coodiag.ui.screens.report.ComposableSingletons$ReportScreenKt;
import com.dradavia.coodiag.ui.screens.service.ComposableSingletons$ServiceScreenKt;

import kotlin.jvm.functions.Function3;

/*
 * Merged composable lambda class (scope, composer, changed) of the ComposableSingletons; the tag selects the body.
 * Tags 2, 3: DiagnosisScreen's delete and cancel buttons; tags 4, 5, 6: LiveDataScreen's spacer, apply and
 * cancel; tags 7, 8: ReportScreen's prepare-running and no-data items; tags 9 to 12: ServiceScreen's first
 * cancel, second cancel, confirm-run and third cancel buttons.
 * */
public final class ScopedContentLambda implements Function3<Object, Object, Object, Object> {
    /**
     * Fixed per instance, so an instance always runs the same body and stands for exactly one
     * lambda.
     */
    private final int tag;

    public ScopedContentLambda(int tag) {
        this.tag = tag;
    }

    @Override
    public Object invoke(Object scope, Object composer, Object changed) {
        // The changed bitmask arrives boxed; unboxing through Number accepts any numeric box, and
        // a null argument throws NullPointerException here before the tag is checked.
        int flags = ((Number) changed).intValue();
        switch (this.tag) {
            case 2:
                return ComposableSingletons$DiagnosisScreenKt.deleteButtonContent((RowScope) scope, (Composer) composer, flags);
            case 3:
                return ComposableSingletons$DiagnosisScreenKt.cancelButtonContent((RowScope) scope, (Composer) composer, flags);
            case 4:
                // Tags 4, 7 and 8 receive a LazyItemScope and all other tags a RowScope; passing
                // the other scope type for a tag throws ClassCastException.
                return ComposableSingletons$LiveDataScreenKt.spacerContent((LazyItemScope) scope, (Composer) composer, flags);
            case 5:
                return ComposableSingletons$LiveDataScreenKt.applyButtonContent((RowScope) scope, (Composer) composer, flags);
            case 6:
                return ComposableSingletons$LiveDataScreenKt.cancelButtonContent((RowScope) scope, (Composer) composer, flags);
            case 7:
                return ComposableSingletons$ReportScreenKt.prepareRunningContent((LazyItemScope) scope, (Composer) composer, flags);
            case 8:
                return ComposableSingletons$ReportScreenKt.noDataContent((LazyItemScope) scope, (Composer) composer, flags);
            case 9:
                return ComposableSingletons$ServiceScreenKt.firstCancelButtonContent((RowScope) scope, (Composer) composer, flags);
            case 10:
                return ComposableSingletons$ServiceScreenKt.secondCancelButtonContent((RowScope) scope, (Composer) composer, flags);
            case 11:
                return ComposableSingletons$ServiceScreenKt.confirmRunButtonContent((RowScope) scope, (Composer) composer, flags);
            case 12:
                return ComposableSingletons$ServiceScreenKt.thirdCancelButtonContent((RowScope) scope, (Composer) composer, flags);
            // Tags without a body, such as 0, 1 or 13, throw here instead of silently drawing
            // nothing.
            default:
                throw new IllegalStateException("No lambda body for tag " + this.tag);
        }
    }
}
