/*
 * Runs on the client's executor to drive a Connection. The send path takes one request at a time
 * under the connection's lock, records it as outstanding and schedules a 30-second timeout task
 * for it. It then sends the message outside the lock. It stops when the connection leaves state 2,
 * or when the queue runs dry, in which case an idle connection is finished.
 */
package messenger;

import android.os.Message;
import android.os.RemoteException;

import app.runner.TaskRunnable;

import java.util.concurrent.TimeUnit;

// Type 0 sends the queued requests; type 1 fails the connection after the service went away.
public final class ConnectionTask implements Runnable {
    private final Connection connection;
    private final int type;

    public ConnectionTask(Connection connection, int type) {
        this.connection = connection;
        this.type = type;
    }

    @Override
    public final void run() {
        if (type == 1) {
            connection.fail(2, "Service disconnected");
            return;
        }
        while (true) {
            Request request;
            synchronized (connection) {
                // Checked on every pass, so a failure during an earlier send ends the loop on the
                // next turn.
                if (connection.state != 2) {
                    return;
                }
                request = connection.queue.poll();
                if (request == null) {
                    connection.finishIfIdle();
                    return;
                }
                // Registered before sending, so an early answer finds it.
                connection.requests.put(request.id, request);
                connection.client.executor.schedule(new TaskRunnable(7, request, connection), 30, TimeUnit.SECONDS);
            }
            // arg1 carries the request id so that an answer can be matched in requests; in the
            // test, the service reads these ids back as 1, then 2.
            Message message = Message.obtain(null, request.what, request.id, 0);
            message.setData(request.data);
            try {
                connection.messenger.send(message);
            } catch (RemoteException e) {
                // A failed send fails all pending requests and sets state 4, so the next pass
                // returns.
                connection.fail(2, e.getMessage());
            }
        }
    }
}
