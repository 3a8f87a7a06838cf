// Stand-in for kotlin.collections.IndexingIterable (Iterable.withIndex()) whose name was hidden.
package unnamed;

import java.util.Iterator;

import kotlin.jvm.functions.Function0;

public final class IndexedIterable<T> implements Iterable<IndexedItem<T>> {
    private final Function0<? extends Iterator<? extends T>> iteratorFactory;

    // The leading int is the merged-class tag; 0 is the only one the callers pass.
    public IndexedIterable(int tag, Function0<? extends Iterator<? extends T>> iteratorFactory) {
        this.iteratorFactory = iteratorFactory;
    }

    @Override
    public Iterator<IndexedItem<T>> iterator() {
        return new IndexedIterator<>(iteratorFactory.invoke());
    }
}
