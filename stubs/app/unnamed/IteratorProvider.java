// Stand-in for the kotlin-stdlib lambda { iterator() } of Iterable.withIndex() whose name was hidden.
package unnamed;

import java.util.Iterator;

import kotlin.jvm.functions.Function0;

public final class IteratorProvider<T> implements Function0<Iterator<T>> {
    private final Iterable<T> iterable;

    // The leading int is the merged-class tag; 0 is the only one the callers pass.
    public IteratorProvider(int tag, Iterable<T> iterable) {
        this.iterable = iterable;
    }

    @Override
    public Iterator<T> invoke() {
        return iterable.iterator();
    }
}
