package unnamed;

import com.dradavia.coodiag.ui.screens.diagnosis.ComposableSingletons$DiagnosisScreenKt;
import com.dradavia.coodiag.ui.screens.livedata.ComposableSingletons$LiveDataScreenKt;
import com.dradavia.coodiag.ui.screens.service.ComposableSingletons$ServiceScreenKt;

import kotlin.jvm.functions.Function2;

/*
 * Merged composable lambda class (composer, changed) of the ComposableSingletons; the tag selects the body.
 * Tags 1, 2: DiagnosisScreen's clear dialog title and text; tag 3: LiveDataScreen's selection title;
 * tags 6, 7: ServiceScreen's empty body and confirm dialog title.
 * */
public final class ContentLambda implements Function2<Object, Object, Object> {
    private final int tag;

    public ContentLambda(int tag) {
        this.tag = tag;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        int flags = ((Number) changed).intValue();
        switch (this.tag) {
            case 1:
                return ComposableSingletons$DiagnosisScreenKt.clearTitleContent((Composer) composer, flags);
            case 2:
                return ComposableSingletons$DiagnosisScreenKt.clearTextContent((Composer) composer, flags);
            case 3:
                return ComposableSingletons$LiveDataScreenKt.selectTitleContent((Composer) composer, flags);
            case 6:
                return ComposableSingletons$ServiceScreenKt.emptyContent((Composer) composer, flags);
            case 7:
                return ComposableSingletons$ServiceScreenKt.confirmTitleContent((Composer) composer, flags);
            default:
                throw new IllegalStateException("No lambda body for tag " + this.tag);
        }
    }
}
