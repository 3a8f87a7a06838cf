// Stand-in for kotlin.collections.IndexedValue whose name was hidden (fields as the callers read them).
package unnamed;

public final class IndexedItem<T> {
    public final int index;
    public final T value;

    public IndexedItem(int index, T value) {
        this.index = index;
        this.value = value;
    }
}
