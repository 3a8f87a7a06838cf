// Stand-in for kotlinx.coroutines.CancellableContinuationImpl whose name was hidden: hands on to kotlinx-coroutines.
package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CancellableContinuationImpl;

public class CancellableCall<T> extends CancellableContinuationImpl<T> {
    // Arguments in the order the callers pass them: resume mode first, then the delegate.
    public CancellableCall(int resumeMode, Continuation<? super T> delegate) {
        super(delegate, resumeMode);
    }

    public final Object getState() {
        return getState$kotlinx_coroutines_core();
    }
}
