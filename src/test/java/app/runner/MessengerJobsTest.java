/*
 * Tests the messenger path on Robolectric. Connecting sends every queued request, a timeout fails
 * only a request that is still outstanding and then finishes the connection, and connecting
 * without a binder fails the connection. The executor has a single thread, so submitting an empty
 * task and waiting for it makes sure that work queued ahead of it has run.
 */
package app.runner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import concurrent.FailureValue;
import messenger.Connection;
import messenger.MessengerClient;
import messenger.Request;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class MessengerJobsTest {
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

    private Connection connection(Request... queued) {
        Connection connection = new Connection(new MessengerClient(RuntimeEnvironment.getApplication(), executor));
        connection.queue.addAll(List.of(queued));
        return connection;
    }

    private static String failure(Request request) {
        // Reads the failure message stored in a request's future; if that future holds anything
        // other than a FailureValue, the cast throws.
        return ((FailureValue) request.result.value).exception.getMessage();
    }

    @Test
    public void connectionSendsTimesOutAndFails() throws Exception {
        List<Integer> received = new ArrayList<>();
        // The service runs on the main looper and records each message's arg1, which is the
        // request id.
        Messenger service = new Messenger(new Handler(Looper.getMainLooper(), message -> received.add(message.arg1)));
        Request answered = new Request(1, 5, null);
        Request waiting = new Request(2, 5, null);
        Connection connection = connection(answered, waiting);
        new TaskRunnable(6, service.getBinder(), connection).run();
        assertEquals(2, connection.state);
        // The connect step queued the send task ahead of this empty task, so get returns only
        // after sending is done.
        executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1, 2), received);
        // Two timeout tasks, one for each sent request, wait 30 seconds out in the executor's
        // queue.
        assertEquals(2, executor.getQueue().size());

        // Removing request 1 means its answer is treated as arrived, so its timeout finds nothing
        // to fail.
        connection.requests.remove(1);
        new TaskRunnable(7, answered, connection).run();
        assertFalse(answered.result.isDone());
        new TaskRunnable(7, waiting, connection).run();
        assertEquals("Timed out waiting for response", failure(waiting));
        // Once the last outstanding request timed out, the connection was idle, so it finished and
        // unbound itself.
        assertEquals(3, connection.state);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(connection));

        Request unsent = new Request(3, 5, null);
        Connection failed = connection(unsent);
        new TaskRunnable(6, null, failed).run();
        assertEquals(4, failed.state);
        assertEquals("Null service connection", failure(unsent));
    }
}
