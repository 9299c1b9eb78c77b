/*
 * Holds the measurement SharedPreferences file and typed wrappers for its keys. loadPreferences
 * must run before any other method or wrapper is used, because it assigns the preferences field
 * and every wrapper, which are null until then. Consent, deferred collection and per-source
 * trigger timestamps are read and written directly on the file. Every write uses apply, which
 * commits asynchronously.
 */
package measurement;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.util.Map;

public final class MeasurementPrefs extends Component {
    // A session ends after thirty minutes without activity.
    static final long SESSION_TIMEOUT = 1800000L;

    /**
     * Each trigger source is stored under this prefix plus its int source, for example
     * trigger_timestamp_3; getTriggerTimestamps parses the suffix back into the key.
     */
    private static final String TRIGGER_TIMESTAMP = "trigger_timestamp_";

    public SharedPreferences preferences;

    public LongPref firstOpenTime;

    public LongPref sessionId;

    public LongPref sessionActivity;

    public StringPref instanceId;

    public StringPref rolloutsState;

    public StringPref storedSessionData;

    public StringPref tcfData;

    public BooleanPref adPersonalization;

    public BooleanPref startupFlag;

    public BundlePref eventParams;

    public MeasurementPrefs(MeasurementManager owner) {
        super(owner);
    }

    public final void loadPreferences() {
        SharedPreferences prefs = getContext().getSharedPreferences("measurement.prefs", Context.MODE_PRIVATE);
        preferences = prefs;
        firstOpenTime = new LongPref(prefs, "first_open_time");
        sessionId = new LongPref(prefs, "session_id");
        sessionActivity = new LongPref(prefs, "session_activity");
        instanceId = new StringPref(prefs, "app_instance_id");
        rolloutsState = new StringPref(prefs, "rollouts_state");
        storedSessionData = new StringPref(prefs, "stored_session_data");
        tcfData = new StringPref(prefs, "tcf_data");
        adPersonalization = new BooleanPref(prefs, "allow_personalized_ads");
        startupFlag = new BooleanPref(prefs, "startup_done");
        eventParams = new BundlePref(prefs, "default_event_parameters");
    }

    public final SharedPreferences getPreferences() {
        return preferences;
    }

    // The app's default preferences, where consent tools write the IABTCF_ keys.
    public final SharedPreferences getDefaultPreferences() {
        return getContext().getSharedPreferences(getContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public final ConsentSettings getConsent() {
        // With nothing stored, parse receives null and the default source 100.
        return ConsentSettings.parse(preferences.getString("consent_settings", null), preferences.getInt("consent_source", 100));
    }

    public final void setConsent(ConsentSettings consent) {
        preferences.edit().putString("consent_settings", consent.serialize()).putInt("consent_source", consent.source).apply();
    }

    public final void setDeferredCollection(boolean deferred) {
        preferences.edit().putBoolean("deferred_analytics_collection", deferred).apply();
    }

    public final boolean isSessionExpired(long now) {
        // Example: activity at 1,000,000 and now at 2,800,001 is 1,800,001 ms apart, past the
        // timeout, so the session has expired; exactly 1,800,000 has not.
        return now - sessionActivity.get() > SESSION_TIMEOUT;
    }

    public final SparseArray<Long> getTriggerTimestamps() {
        SparseArray<Long> timestamps = new SparseArray<>();
        // Scans every key in the file. Keys written by setTriggerTimestamp hold a long under an
        // int suffix, which is what the parse and cast below expect.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(TRIGGER_TIMESTAMP)) {
                timestamps.put(Integer.parseInt(entry.getKey().substring(TRIGGER_TIMESTAMP.length())), (Long) entry.getValue());
            }
        }
        return timestamps;
    }

    public final void setTriggerTimestamp(int source, long timestamp) {
        // Overwrites any earlier timestamp stored for the same source.
        preferences.edit().putLong(TRIGGER_TIMESTAMP + source, timestamp).apply();
    }
}
