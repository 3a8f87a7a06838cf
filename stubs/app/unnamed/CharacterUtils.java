// Stand-in for kotlin.text char helpers whose names were hidden: hands on to kotlin-stdlib.
package unnamed;

import kotlin.text.CharsKt;

public final class CharacterUtils {
    private CharacterUtils() {
    }

    public static boolean isWhitespace(char c) {
        return CharsKt.isWhitespace(c);
    }
}
