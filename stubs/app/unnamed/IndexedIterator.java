// Stand-in for kotlin.collections.IndexingIterator whose name was hidden: hands on to kotlin-stdlib.
package unnamed;

import java.util.Iterator;

import kotlin.collections.CollectionsKt;

public final class IndexedIterator<T> implements Iterator<IndexedItem<T>> {
    /**
     * The wrapped iterator is a public field here, where kotlin-stdlib's IndexingIterator keeps it
     * private.
     */
    public final Iterator<? extends T> iterator;
    private int index;

    public IndexedIterator(Iterator<? extends T> iterator) {
        this.iterator = iterator;
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public IndexedItem<T> next() {
        int current = index++;
        if (current < 0) {
            CollectionsKt.throwIndexOverflow();
        }
        return new IndexedItem<>(current, iterator.next());
    }
}
