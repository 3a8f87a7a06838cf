// Stand-in for kotlin.Result (exceptionOrNull on a boxed result) whose name was hidden.
package unnamed;

import kotlin.Result;

public final class ResultUtils {
    private ResultUtils() {
    }

    // Result.exceptionOrNull: the exception of a Result.Failure, else null.
    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    }
}
