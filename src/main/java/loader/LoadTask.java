/*
 * Runs an AsyncLoader's load on whatever thread executes this task, then posts the result to the
 * main looper as TaskRunnable case 5, together with this task.
 */
package loader;

import android.os.Handler;
import android.os.Looper;

import app.runner.TaskRunnable;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LoadTask implements Runnable {
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public final AsyncLoader loader;
    public volatile int status;

    public LoadTask(AsyncLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        Object result = loader.load();
        new Handler(Looper.getMainLooper()).post(new TaskRunnable(5, this, result));
    }
}
