/*
 * Tells whether the calling thread runs the main looper; a thread without a looper gives false.
 */
package measurement;

import android.os.Looper;

public final class ThreadChecks {
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
