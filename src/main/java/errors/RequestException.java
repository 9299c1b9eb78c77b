/*
 * A checked exception carrying only a message and its cause.
 */
package errors;

public final class RequestException extends Exception {
    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
