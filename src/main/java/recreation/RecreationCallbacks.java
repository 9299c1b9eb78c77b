/*
 * Watches activity lifecycle events only to notice when one chosen activity starts: started
 * becomes true when onActivityStarted sees the very object held in currentActivity. Every other
 * callback does nothing.
 */
package recreation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class RecreationCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object currentActivity;
    public boolean started;

    @Override
    public final void onActivityStarted(Activity activity) {
        // Compared by identity, so another instance of the same activity class does not count.
        if (activity == currentActivity) {
            started = true;
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle state) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle state) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }
}
