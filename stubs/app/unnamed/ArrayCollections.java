// Stand-in for kotlin.collections.ArraysKt (asList) whose name was hidden: hands on to kotlin-stdlib.
package unnamed;

import java.util.List;

import kotlin.collections.ArraysKt;

public final class ArrayCollections {
    private ArrayCollections() {
    }

    public static <T> List<T> collectionOf(T[] array) {
        return ArraysKt.asList(array);
    }
}
