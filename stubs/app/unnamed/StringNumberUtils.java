// Stand-in for kotlin.text number conversions whose names were hidden: hands on to kotlin-stdlib.
package unnamed;

import kotlin.text.StringsKt;

public final class StringNumberUtils {
    private StringNumberUtils() {
    }

    public static Double toDoubleOrNull(String s) {
        return StringsKt.toDoubleOrNull(s);
    }
}
