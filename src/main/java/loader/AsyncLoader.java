package loader;

import java.util.concurrent.Executor;

public abstract class AsyncLoader {
    public LoadTask task;
    public LoadTask cancellingTask;
    public boolean abandoned;
    public LoadListener listener;
    private final Executor executor;

    protected AsyncLoader(Executor executor) {
        this.executor = executor;
    }

    /**
     * Called by LoadTask on the executor's thread, not on the main thread.
     */
    public abstract Object load();

    public final void executePendingTask() {
        // While a cancelled task is still running it must finish first; its result calls back here.
        if (cancellingTask == null && task != null) {
            executor.execute(task);
        }
    }
}
