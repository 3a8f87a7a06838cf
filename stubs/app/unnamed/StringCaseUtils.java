// Stand-in for the Kotlin uppercase(Locale) helper whose name was hidden: hands on to String.toUpperCase.
package unnamed;

import java.util.Locale;

public final class StringCaseUtils {
    private StringCaseUtils() {
    }

    public static String toUpperCase(Locale locale, String s, Locale sameLocale) {
        return s.toUpperCase(sameLocale);
    }
}
