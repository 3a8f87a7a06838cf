// Stand-in for kotlin.collections.MapsKt.mapCapacity whose name was hidden: hands on to kotlin-stdlib.
package unnamed;

import kotlin.collections.MapsKt;

public final class MapCapacityUtils {
    private MapCapacityUtils() {
    }

    public static int mapCapacity(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    public static int capacity(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }
}
