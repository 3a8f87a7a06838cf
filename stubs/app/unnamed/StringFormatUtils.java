// Stand-in for compiled string-concatenation and lowercase(Locale) helpers whose names were hidden.
package unnamed;

import java.util.Locale;

public final class StringFormatUtils {
    private StringFormatUtils() {
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String concatNumber(int n, String suffix) {
        return n + suffix;
    }

    public static String concatNumbers(String first, String second, int a, int b) {
        return first + a + second + b;
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * The first locale is ignored; only sameLocale reaches String.toLowerCase, as in Kotlin's
     * lowercase(locale).
     */
    public static String lowercase(Locale locale, String s, Locale sameLocale) {
        return s.toLowerCase(sameLocale);
    }
}
