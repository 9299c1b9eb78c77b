/*
 * Wraps the exception a BaseFuture failed with, as stored in its value field.
 */
package concurrent;

public final class FailureValue {
    public final Throwable exception;

    public FailureValue(Throwable exception) {
        this.exception = exception;
    }
}
