package unnamed;

import com.dradavia.coodiag.core.obd.ObdRawBytesExtractor;

import kotlin.jvm.functions.Function1;
import kotlin.text.MatchResult;

/*
 * Merged one-argument lambda class; the tag selects the body.
 * Tag 13: ObdRawBytesExtractor's match-to-text lambda; tag 14: its hex-byte format lambda.
 * */
public final class FunctionAdapter implements Function1<Object, Object> {
    private final int tag;

    public FunctionAdapter(int tag) {
        this.tag = tag;
    }

    @Override
    public Object invoke(Object arg) {
        switch (this.tag) {
            case 13:
                return ObdRawBytesExtractor.matchValue((MatchResult) arg);
            case 14:
                return ObdRawBytesExtractor.formatHexByte(((Number) arg).intValue());
            default:
                throw new IllegalStateException("No lambda body for tag " + this.tag);
        }
    }
}
