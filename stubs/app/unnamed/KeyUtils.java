// Stand-in for a compiled string-concatenation helper whose name was hidden.
package unnamed;

public final class KeyUtils {
    private KeyUtils() {
    }

    public static String withPrefix(String prefix, String key) {
        return prefix + key;
    }
}
