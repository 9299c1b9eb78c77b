/*
 * Represents one outgoing message: its id, its what code and its bundle data, plus a future that
 * holds the outcome; fail completes that future with the given exception.
 */
package messenger;

import android.os.Bundle;

import concurrent.BaseFuture;
import errors.RequestException;

public final class Request {
    public final int id;
    public final int what;
    public final Bundle data;
    public final BaseFuture result = new BaseFuture();

    public Request(int id, int what, Bundle data) {
        this.id = id;
        this.what = what;
        this.data = data;
    }

    public final void fail(RequestException exception) {
        result.setException(exception);
    }
}
