package unnamed;

import com.dradavia.coodiag.core.ecuprofile.model.EcuSpecialValue;
import com.dradavia.coodiag.core.report.PdfReportGeneratorKt;

import kotlin.jvm.functions.Function1;

/*
 * Merged one-argument lambda class that holds a key; the tag selects the body.
 * Tag 1: PdfReportGeneratorKt's special-value key predicate.
 * */
public final class KeyMatcher implements Function1<Object, Object> {
    private final String key;
    private final int tag;

    public KeyMatcher(String key, int tag) {
        this.key = key;
        this.tag = tag;
    }

    @Override
    public Object invoke(Object arg) {
        switch (this.tag) {
            case 1:
                return PdfReportGeneratorKt.matchesSpecialValueKey(this.key, (EcuSpecialValue) arg);
            default:
                throw new IllegalStateException("No lambda body for tag " + this.tag);
        }
    }
}
