// Stand-in for kotlin.collections.ArraysKt (ByteArray.joinToString) whose name was hidden: hands on to kotlin-stdlib.
package unnamed;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

public final class ByteArrayUtils {
    private ByteArrayUtils() {
    }

    // joinToString(separator, transform = ...) with prefix, postfix, limit and truncated at their defaults.
    public static String joinToString(byte[] bytes, CharSequence separator, Function1 transform) {
        return ArraysKt.joinToString(bytes, separator, "", "", -1, "...", transform);
    }
}
