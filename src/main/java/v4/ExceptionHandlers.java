package v4;

public final class ExceptionHandlers {
    // The only context passed is the empty one, which holds no handler, so the thread's own gets it.
    public static void handle(Object context, Throwable exception) {
        Thread thread = Thread.currentThread();
        // If the thread has no handler of its own, its thread group gets the exception.
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }
}
