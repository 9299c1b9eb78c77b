/*
 * Precondition helpers: a state check and a null check that throw at once, and a reader for
 * futures that must already be complete.
 */
package checks;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class Checks {
    public static void checkState(String message, boolean ok) {
        if (!ok) {
            throw new IllegalStateException(message);
        }
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static Object getDone(Future<?> future) throws ExecutionException {
        // An unfinished future is refused with IllegalStateException instead of blocking, while a
        // failed future still surfaces its ExecutionException to the caller.
        checkState("Future was expected to be done: " + future, future.isDone());
        try {
            return future.get();
        } catch (InterruptedException e) {
            // A done future does not wait, so this only satisfies get's signature.
            throw new IllegalStateException(e);
        }
    }
}
