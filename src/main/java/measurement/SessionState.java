/*
 * A read-only view of the session prefs: a session exists when the stored session data is
 * non-empty, and it expires after the prefs' timeout measured from the current time.
 */
package measurement;

import android.text.TextUtils;

public final class SessionState {
    public final MeasurementManager manager;

    public SessionState(MeasurementManager manager) {
        this.manager = manager;
    }

    public final boolean hasSession() {
        return !TextUtils.isEmpty(manager.prefs.storedSessionData.get());
    }

    public final boolean isExpired() {
        return manager.prefs.isSessionExpired(System.currentTimeMillis());
    }
}
