// Stand-in for kotlin.text (Strings) helpers whose names were hidden: hands on to kotlin-stdlib.
package unnamed;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class StringContainsUtils {
    private StringContainsUtils() {
    }

    public static ArrayList<String> chunked(int size, CharSequence s) {
        return new ArrayList<>(StringsKt.chunked(s, size));
    }

    public static String collapseSpaces(String s) {
        return new Regex("\\s+").replace(s, " ");
    }

    public static boolean contains(CharSequence cs, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(cs, other, ignoreCase);
    }

    public static String dropLast(int n, String s) {
        return StringsKt.dropLast(s, n);
    }

    public static int indexOf(CharSequence cs, String other, int startIndex, boolean ignoreCase, int defaults) {
        return StringsKt.indexOf(cs, other, (defaults & 2) != 0 ? 0 : startIndex, (defaults & 4) == 0 && ignoreCase);
    }

    public static boolean isBlank(CharSequence cs) {
        return StringsKt.isBlank(cs);
    }

    public static boolean isNullOrBlank(CharSequence cs) {
        return cs == null || StringsKt.isBlank(cs);
    }

    /**
     * Pads with '0', where kotlin-stdlib's padStart pads with a space unless it is given a
     * padChar.
     */
    public static String padStart(int length, String s) {
        return StringsKt.padStart(s, length, '0');
    }

    public static String removePrefix(String s, CharSequence prefix) {
        return StringsKt.removePrefix(s, prefix);
    }

    public static List<String> split(CharSequence cs, char[] delimiters) {
        return StringsKt.split(cs, delimiters, false, 0);
    }

    public static List<String> split(CharSequence cs, String[] delimiters) {
        return StringsKt.split(cs, delimiters, false, 0);
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(s, prefix, ignoreCase);
    }

    public static String stripChar(String s, char c) {
        return StringsKt.trimStart(s, new char[]{c});
    }

    public static String takeFirst(int n, String s) {
        return StringsKt.take(s, n);
    }

    public static CharSequence trim(CharSequence cs) {
        return StringsKt.trim(cs);
    }

    public static String trimEnd(String s, char c) {
        return StringsKt.trimEnd(s, new char[]{c});
    }

    public static String trimStart(String s, char c) {
        return StringsKt.trimStart(s, new char[]{c});
    }
}
