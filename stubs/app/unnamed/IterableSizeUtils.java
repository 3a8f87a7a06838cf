// Stand-in for kotlin.collections.CollectionsKt.collectionSizeOrDefault(10) whose name was hidden: hands on to kotlin-stdlib.
package unnamed;

import kotlin.collections.CollectionsKt;

public final class IterableSizeUtils {
    private IterableSizeUtils() {
    }

    /**
     * The default is fixed at 10, where kotlin-stdlib's collectionSizeOrDefault takes it as an
     * argument, so any Iterable that is not a Collection gives 10.
     */
    public static int collectionSizeOrDefault(Iterable<?> items) {
        return CollectionsKt.collectionSizeOrDefault(items, 10);
    }

    public static int collectionSize(Iterable<?> items) {
        return collectionSizeOrDefault(items);
    }

    public static int size(Iterable<?> items) {
        return collectionSizeOrDefault(items);
    }

    public static int sizeOf(Iterable<?> items) {
        return collectionSizeOrDefault(items);
    }

    public static int sizeOrDefault(Iterable<?> items) {
        return collectionSizeOrDefault(items);
    }
}
