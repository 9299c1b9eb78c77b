/*
 * Writes messages at one fixed log priority under the tag FA, and appends one or two arguments
 * after a colon, separated by a comma.
 */
package measurement;

import android.util.Log;

public final class LogChannel {
    private final int priority;

    public LogChannel(int priority) {
        this.priority = priority;
    }

    public final void log(String message) {
        Log.println(priority, "FA", message);
    }

    public final void logArg(String message, Object arg) {
        log(message + ": " + arg);
    }

    public final void logArgs(String message, Object arg1, Object arg2) {
        log(message + ": " + arg1 + ", " + arg2);
    }
}
