// Stand-in for a compiled string-concatenation helper whose name was hidden.
package unnamed;

public final class TextOps {
    private TextOps() {
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String appendSuffix(int value, String suffix) {
        return value + suffix;
    }
}
