// Stand-in for kotlin.io reader helpers whose names were hidden: hands on to kotlin-stdlib.
package unnamed;

import java.io.BufferedReader;

import kotlin.io.TextStreamsKt;
import kotlin.sequences.Sequence;

public final class ReaderUtils {
    private ReaderUtils() {
    }

    public static Sequence<String> lineSequence(BufferedReader reader) {
        return TextStreamsKt.lineSequence(reader);
    }
}
