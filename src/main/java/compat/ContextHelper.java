/*
 * Registers a broadcast receiver, and passes the receiver flags only on platform levels that
 * accept them.
 */
package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public final class ContextHelper {
    // Receiver flags exist from Android 13 on.
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, flags);
        } else {
            // Older levels take no flags argument, so the given flags are dropped on this path.
            context.registerReceiver(receiver, filter);
        }
    }
}
