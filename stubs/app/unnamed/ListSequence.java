// Stand-in for kotlin-stdlib's Iterable.asSequence() object whose name was hidden: hands on to kotlin-stdlib.
package unnamed;

import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;

public final class ListSequence<T> implements Sequence<T> {
    private final Sequence<T> sequence;

    // The leading int is the merged-class tag; 1 is the only one the callers pass.
    public ListSequence(int tag, Iterable<T> source) {
        this.sequence = CollectionsKt.asSequence(source);
    }

    @Override
    public Iterator<T> iterator() {
        return sequence.iterator();
    }
}
