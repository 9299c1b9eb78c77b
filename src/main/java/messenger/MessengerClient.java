/*
 * Pairs the context used to unbind services with the scheduled executor that runs connection work
 * and request timeouts.
 */
package messenger;

import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;

public final class MessengerClient {
    public final Context context;
    public final ScheduledExecutorService executor;

    public MessengerClient(Context context, ScheduledExecutorService executor) {
        this.context = context;
        this.executor = executor;
    }
}
