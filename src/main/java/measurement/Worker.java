/*
 * Runs a started handler thread named "measurement" and lets callers post work to it or check that
 * they are on it.
 */
package measurement;

import android.os.Handler;
import android.os.HandlerThread;

// The one thread that all measurement state is touched from.
public final class Worker extends HandlerThread {
    private final Handler handler;

    public Worker() {
        super("measurement");
        // Started before getLooper is called, because getLooper returns null for a thread that has
        // not been started and the handler needs a looper.
        start();
        handler = new Handler(getLooper());
    }

    public final void checkOnWorkerThread() {
        if (Thread.currentThread() != this) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }

    public final void post(Runnable runnable) {
        handler.post(runnable);
    }
}
