// Stand-in for kotlin.sequences.FilteringSequence's iterator whose name was hidden: hands on to kotlin-stdlib.
package unnamed;

import java.util.Iterator;

public final class FilteredSequenceIterator<T> implements Iterator<T> {
    private final Iterator<T> iterator;

    public FilteredSequenceIterator(FilteredSequence<T> sequence) {
        this.iterator = sequence.iterator();
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public T next() {
        return iterator.next();
    }
}
