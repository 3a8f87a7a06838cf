// Stand-in for compiled string-concatenation helpers whose names were hidden.
package unnamed;

public final class StringConcatUtils {
    private StringConcatUtils() {
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String concat(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }
}
