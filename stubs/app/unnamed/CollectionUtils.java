// Stand-in for kotlin.collections.CollectionsKt whose name was hidden: hands on to kotlin-stdlib.
package unnamed;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static <T> List<T> concat(Collection<? extends T> items, Iterable<? extends T> elements) {
        return CollectionsKt.plus(items, elements);
    }

    public static <T> List<T> copyOf(Collection<? extends T> items) {
        return CollectionsKt.toMutableList(items);
    }

    public static <T> Set<T> distinctItems(Iterable<? extends T> items) {
        return CollectionsKt.toMutableSet(items);
    }

    // Count first, as the callers pass it.
    public static <T> List<T> drop(int n, Iterable<? extends T> items) {
        return CollectionsKt.drop(items, n);
    }

    public static <T> T first(List<? extends T> list) {
        return CollectionsKt.first(list);
    }

    // Index first, as the callers pass it.
    public static <T> T getOrNull(int index, List<? extends T> list) {
        return CollectionsKt.getOrNull(list, index);
    }

    // joinToString with limit and truncated folded; a set bit in defaultsMask (1 separator, 2 prefix, 4 postfix,
    // 32 transform) takes that parameter's default, as joinToString$default does.
    public static String joinToString(Iterable<?> items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int defaultsMask) {
        // The limit is fixed at -1, so every element is joined and truncated is never shown; a
        // mask of 5, for example, takes the default separator and postfix but keeps the passed
        // prefix.
        return CollectionsKt.joinToString(items, (defaultsMask & 1) != 0 ? ", " : separator, (defaultsMask & 2) != 0 ? "" : prefix,
                (defaultsMask & 4) != 0 ? "" : postfix, -1, "...", (defaultsMask & 32) != 0 ? null : transform);
    }

    public static <T> List<T> plus(Collection<? extends T> items, T element) {
        return CollectionsKt.plus(items, element);
    }

    public static <T> List<T> plus(Collection<? extends T> items, Iterable<? extends T> elements) {
        return CollectionsKt.plus(items, elements);
    }

    public static <T> List<T> plusAll(Collection<? extends T> items, Iterable<? extends T> elements) {
        return CollectionsKt.plus(items, elements);
    }

    public static <T> List<T> readOnly(List<? extends T> list) {
        return CollectionsKt.optimizeReadOnlyList(list);
    }

    public static <T> List<T> sortedWith(Iterable<? extends T> items, Comparator<? super T> comparator) {
        return CollectionsKt.sortedWith(items, comparator);
    }

    public static <T> List<T> take(Iterable<? extends T> items, int n) {
        return CollectionsKt.take(items, n);
    }

    public static <T> List<T> toList(Iterable<? extends T> items) {
        return CollectionsKt.toList(items);
    }

    public static <T> List<T> toMutableList(Collection<? extends T> items) {
        return CollectionsKt.toMutableList(items);
    }

    public static <T> Set<T> toMutableSet(Iterable<? extends T> items) {
        return CollectionsKt.toMutableSet(items);
    }

    public static <T> Set<T> toSet(Iterable<? extends T> items) {
        return CollectionsKt.toSet(items);
    }

    public static <T> List<T> unmodifiable(List<? extends T> list) {
        return CollectionsKt.optimizeReadOnlyList(list);
    }
}
