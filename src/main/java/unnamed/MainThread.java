package unnamed;

import android.os.Looper;

/*
 * Reference to the main thread.
 * */
public abstract class MainThread {

    /* Id of the main thread, or -1 if it could not be read */
    public static final long mainThreadId;

    static {
        long tempID = -1;
        try {
            // Any exception here, such as from stub Android classes, leaves the id at -1.
            tempID = Looper.getMainLooper().getThread().getId();
        } catch (Exception ignored) {

        }
        mainThreadId = tempID;
    }
}
