/*
 * setUp runs the subclass hook once, then increments the manager's registered count and marks the
 * component initialized; a second call throws. checkSetUp and UploadManager.checkComponent throw
 * when a component is used before setup. Context, log and the worker-thread check all come from
 * the manager.
 */
package measurement;

import android.content.Context;

// What the upload components share; each counts itself in the manager's expected components.
public abstract class UploadComponent {
    public final UploadManager manager;

    boolean initialized;

    protected UploadComponent(UploadManager manager) {
        this.manager = manager;
        manager.expectedComponents++;
    }

    public final void setUp() {
        if (initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        onSetUp();
        // Counted only after onSetUp returns, so an exception there leaves the component
        // unregistered and uninitialized, and setUp can be called again.
        manager.registeredComponents++;
        initialized = true;
    }

    protected void onSetUp() {
    }

    public final void checkSetUp() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public final Context getContext() {
        return manager.measurement.context;
    }

    public final Logger getLog() {
        return manager.getLog();
    }

    public final void checkOnWorkerThread() {
        manager.getWorker().checkOnWorkerThread();
    }
}
