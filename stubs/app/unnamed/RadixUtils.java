// Stand-in for kotlin.text radix check whose name was hidden: hands on to kotlin-stdlib.
package unnamed;

import kotlin.text.CharsKt;

public final class RadixUtils {
    private RadixUtils() {
    }

    public static int checkRadix(int radix) {
        return CharsKt.checkRadix(radix);
    }
}
