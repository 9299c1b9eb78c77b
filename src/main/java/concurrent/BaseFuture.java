/*
 * A settable future built on a CompletableFuture. set, setException and cancel all go through
 * complete, where an atomic claim lets only the first call win. The public value field is written
 * before the inner future completes, so listeners added with addListener can read it when they
 * run. get, isDone and isCancelled read the inner future directly.
 */
package concurrent;

import futures.InternalFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseFuture extends InternalFuture implements Future<Object> {
    // The result or a FailureValue, for readers that skip get; written before listeners run.
    public volatile Object value;
    /**
     * The first completion claims this flag, and every later set, setException or cancel returns
     * false without touching value.
     */
    private final AtomicBoolean claimed = new AtomicBoolean();
    private final CompletableFuture<Object> future = new CompletableFuture<>();

    public final boolean set(Object result) {
        return complete(result, null);
    }

    public final boolean setException(Throwable exception) {
        return complete(new FailureValue(exception), exception);
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Cancelling leaves value null and fails the inner future with a CancellationException,
        // which isCancelled reports and get rethrows unwrapped.
        return complete(null, new CancellationException());
    }

    private boolean complete(Object result, Throwable failure) {
        if (!claimed.compareAndSet(false, true)) {
            return false;
        }
        value = result;
        // Example: setException(e) stores a FailureValue holding e in value, while the inner
        // future fails with e itself, so get throws an ExecutionException whose cause is e.
        return failure == null ? future.complete(result) : future.completeExceptionally(failure);
    }

    public final void addListener(Runnable listener, Executor executor) {
        // The listener ignores the outcome and is handed to the executor once the inner future
        // completes, or right away if it already has.
        future.whenComplete((result, failure) -> executor.execute(listener));
    }

    @Override
    public final boolean isDone() {
        return future.isDone();
    }

    @Override
    public final boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public final Object get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    @Override
    public final Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }
}
