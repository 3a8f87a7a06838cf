// Stand-in for a compiled string-concatenation helper whose name was hidden.
package unnamed;

public final class StringUtils {
    private StringUtils() {
    }

    public static String plus(String a, String b) {
        return a + b;
    }
}
