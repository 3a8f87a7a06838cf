// Stand-in for the kotlin.text Regex replace helper whose name was hidden: hands on to kotlin-stdlib.
package unnamed;

import kotlin.text.Regex;

public final class RegexUtils {
    private RegexUtils() {
    }

    public static String replaceAll(String pattern, CharSequence input, String replacement) {
        return new Regex(pattern).replace(input, replacement);
    }
}
