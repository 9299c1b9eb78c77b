package measurement;

import android.content.Context;

// What every measurement component shares; each counts itself in the owner's expected components.
public abstract class Component {
    public final MeasurementHost owner;

    // Set by the startup task's own load steps.
    public boolean initialized;

    protected Component(MeasurementManager owner) {
        this.owner = owner;
        owner.expectedComponents++;
    }

    /**
     * These casts assume the owner is a MeasurementManager; any other MeasurementHost throws
     * ClassCastException.
     */
    public final Context getContext() {
        return ((MeasurementManager) owner).context;
    }

    public final Logger getLog() {
        return ((MeasurementManager) owner).log;
    }

    public final MeasurementPrefs getPrefs() {
        return ((MeasurementManager) owner).prefs;
    }

    public final Config getConfig() {
        return ((MeasurementManager) owner).config;
    }

    public final Worker getWorker() {
        return owner.getWorker();
    }

    public final void checkOnWorkerThread() {
        owner.getWorker().checkOnWorkerThread();
    }
}
