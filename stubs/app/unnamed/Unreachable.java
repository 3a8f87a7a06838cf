// Stand-in for kotlin-stdlib's outlined throw of NoSuchElementException (minOf/maxOf/first on an empty collection) whose name was hidden.
package unnamed;

import java.util.NoSuchElementException;

public final class Unreachable {
    private Unreachable() {
    }

    public static void noSuchElement() {
        throw new NoSuchElementException();
    }
}
