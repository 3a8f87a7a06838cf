// Stand-in for kotlin.collections.CollectionsKt (MutableCollections) whose name was hidden: hands on to kotlin-stdlib.
package unnamed;

import java.util.Collection;

import kotlin.collections.CollectionsKt;

public final class CollectionMutators {
    private CollectionMutators() {
    }

    public static <T> boolean addAll(Collection<? super T> target, Iterable<? extends T> elements) {
        return CollectionsKt.addAll(target, elements);
    }
}
