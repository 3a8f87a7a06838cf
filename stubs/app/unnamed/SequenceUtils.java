// Stand-in for kotlin.sequences.SequencesKt whose name was hidden: hands on to kotlin-stdlib.
package unnamed;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class SequenceUtils {
    private SequenceUtils() {
    }

    public static <T> Sequence<T> constrainOnce(Sequence<? extends T> sequence) {
        return SequencesKt.constrainOnce(sequence);
    }

    public static <T, R> Sequence<R> map(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transform) {
        return SequencesKt.map(sequence, transform);
    }

    // mapNotNull as kotlin-stdlib builds it: the mapped sequence without its null elements.
    public static <T, R> FilteredSequence<R> mapNotNull(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transform) {
        return new FilteredSequence<R>(SequencesKt.map(sequence, transform), false, element -> element == null);
    }

    public static <T> List<T> toList(Sequence<? extends T> sequence) {
        return SequencesKt.toList(sequence);
    }
}
