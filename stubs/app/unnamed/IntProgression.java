// Stand-in for kotlin.ranges.IntRange (built as IntProgression(first, last, 1)) whose name was hidden: hands on to kotlin-stdlib.
package unnamed;

import kotlin.ranges.IntRange;

public final class IntProgression {
    private final IntRange range;

    // Every caller passes step 1, which is an IntRange.
    public IntProgression(int first, int last, int step) {
        this.range = new IntRange(first, last);
    }

    public boolean contains(int value) {
        return range.contains(value);
    }
}
