/*
 * A broadcast receiver tied to a MeasurementManager that reacts only to the trigger-available
 * action, by starting a new thread that runs the api's trigger URI fetch; any other action is
 * ignored.
 */
package common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import measurement.ApiRunnable;
import measurement.MeasurementManager;

public final class MultiReceiver extends BroadcastReceiver {
    public final MeasurementManager owner;

    public final int type;

    public final int flags;

    public MultiReceiver(MeasurementManager owner, int type, int flags) {
        this.owner = owner;
        this.type = type;
        this.flags = flags;
    }

    // Type 3, the only one: new trigger URIs are there to register.
    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.google.android.gms.measurement.TRIGGERS_AVAILABLE".equals(intent.getAction())) {
            // ApiRunnable type 0 hands its work on to the api's worker, so this thread only posts
            // that work.
            new Thread(new ApiRunnable(owner.api, 0)).start();
        }
    }
}
