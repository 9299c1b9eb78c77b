/*
 * Gives session code shortcuts to the measurement manager's prefs and log, reading them from the
 * manager on each call.
 */
package session;

import measurement.Logger;
import measurement.MeasurementManager;
import measurement.MeasurementPrefs;

public final class SessionManager {
    public final MeasurementManager manager;

    public SessionManager(MeasurementManager manager) {
        this.manager = manager;
    }

    public final MeasurementPrefs getPrefs() {
        return manager.prefs;
    }

    public final Logger getLog() {
        return manager.log;
    }
}
