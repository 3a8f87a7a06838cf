// Stand-in for kotlin.collections.SetsKt whose name was hidden: hands on to kotlin-stdlib.
package unnamed;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class SetUtils {
    private SetUtils() {
    }

    public static <T> Set<T> setOf(T[] elements) {
        return SetsKt.setOf(elements);
    }

    public static <T> Set<T> singletonSet(T element) {
        return SetsKt.setOf(element);
    }
}
