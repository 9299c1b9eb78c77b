package measurement;

import android.os.Handler;
import android.os.Looper;

import app.runner.TaskRunnable;

// Posted through the main looper; TaskRunnable's case 8 moves it to the worker to execute.
public abstract class DelayedTask {
    public final MeasurementHost host;

    // When it was last scheduled; 0 when cancelled or already run.
    public volatile long scheduledAt;

    private final long delay;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final TaskRunnable runnable;

    protected DelayedTask(MeasurementHost host, long delay) {
        this.host = host;
        this.delay = delay;
        this.runnable = new TaskRunnable(8, this, host);
    }

    public abstract void execute();

    // Scheduling again replaces the earlier schedule.
    public final void start() {
        // Removing the earlier post first leaves only one run pending.
        handler.removeCallbacks(runnable);
        scheduledAt = System.currentTimeMillis();
        handler.postDelayed(runnable, delay);
    }

    public final void cancel() {
        // The post stays queued; only scheduledAt is cleared.
        scheduledAt = 0L;
    }
}
