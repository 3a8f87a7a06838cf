// Stand-in for kotlin.comparisons.ComparisonsKt, kotlin.io.CloseableKt and androidx ContextCompat helpers whose names were hidden: hands on to kotlin-stdlib and the framework.
package unnamed;

import android.content.Context;
import android.os.Process;

import java.io.Closeable;

import kotlin.comparisons.ComparisonsKt;
import kotlin.io.CloseableKt;

public final class ComparisonUtils {
    private ComparisonUtils() {
    }

    // ContextCompat.checkSelfPermission: the permission state of this process.
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void closeFinally(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }

    public static int compareInts(Integer a, Integer b) {
        return ComparisonsKt.compareValues(a, b);
    }

    public static <T extends Comparable<?>> int compareValues(T a, T b) {
        return ComparisonsKt.compareValues(a, b);
    }
}
