/*
 * Binds to a service and tracks the requests still queued and those sent and awaiting an answer.
 * Both bind callbacks hand their work to the client's executor instead of running it on the
 * callback. fail rejects every pending request with one shared exception and always ends in state
 * 4. finishIfIdle unbinds a connected connection once nothing is queued or outstanding, leaving it
 * in state 3.
 */
package messenger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.SparseArray;

import app.runner.MessengerWrapper;
import app.runner.TaskRunnable;
import errors.RequestException;

import java.util.ArrayDeque;
import java.util.Queue;

// State: 0 new, 2 connected, 3 finished, 4 failed.
public final class Connection implements ServiceConnection {
    public final MessengerClient client;
    /**
     * Requests not yet sent; callers fill it, and the send loop in ConnectionTask drains it one
     * request at a time.
     */
    public final Queue<Request> queue = new ArrayDeque<>();
    // Sent requests waiting for an answer.
    public final SparseArray<Request> requests = new SparseArray<>();
    public MessengerWrapper messenger;
    public int state;

    public Connection(MessengerClient client) {
        this.client = client;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // As the test shows, this connect step moves the connection to state 2 and starts sending,
        // or fails it with "Null service connection" when the binder is null.
        client.executor.execute(new TaskRunnable(6, binder, this));
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        client.executor.execute(new ConnectionTask(this, 1));
    }

    // Requests only see the message; the code is the caller's own.
    public final synchronized void fail(int code, String message) {
        RequestException failure = new RequestException(message, null);
        for (Request request : queue) {
            request.fail(failure);
        }
        queue.clear();
        // A SparseArray has no iterator over its values, so it is walked by index.
        for (int i = 0; i < requests.size(); i++) {
            requests.valueAt(i).fail(failure);
        }
        requests.clear();
        // A finished or failed connection is already unbound.
        if (state < 3) {
            client.context.unbindService(this);
        }
        // Set only after the unbind check has read the old state, so a second call to fail does
        // not unbind again.
        state = 4;
    }

    public final synchronized void finishIfIdle() {
        // Only a connected connection with nothing queued and nothing outstanding finishes. A new
        // or failed connection is left alone, so a connection that is already unbound is not
        // unbound here a second time.
        if (state == 2 && queue.isEmpty() && requests.size() == 0) {
            state = 3;
            client.context.unbindService(this);
        }
    }
}
