package scheduling;

import app.runner.TaskRunnable;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class SerialDispatcher extends Dispatcher {
    private static final AtomicIntegerFieldUpdater<SerialDispatcher> runningWorkers =
            AtomicIntegerFieldUpdater.newUpdater(SerialDispatcher.class, "running");

    public final Dispatcher delegate;
    private final int parallelism;
    private final Queue<Runnable> queue = new ArrayDeque<>();
    /**
     * Counts taken slots, never above parallelism; it only changes under this object's lock.
     */
    private volatile int running;

    public SerialDispatcher(Dispatcher delegate, int parallelism) {
        this.delegate = delegate;
        this.parallelism = parallelism;
    }

    @Override
    public final void dispatch(Object context, Runnable task) {
        synchronized (this) {
            // Tasks wait only while every slot is busy, so a free slot means this one is next.
            if (running >= parallelism) {
                queue.add(task);
                return;
            }
            // Taken inside the lock, so two callers can't both take the last slot.
            runningWorkers.incrementAndGet(this);
        }
        // Done outside the lock; the posted runnable takes later tasks through nextTask.
        delegate.dispatch(this, new TaskRunnable(task, this, 24));
    }

    // Null means the queue is empty and the caller's worker has given back its slot.
    public final synchronized Runnable nextTask() {
        Runnable next = queue.poll();
        if (next == null) {
            // Given back under the same lock as the check in dispatch, so no task is left
            // stranded.
            runningWorkers.decrementAndGet(this);
        }
        return next;
    }
}
