/*
 * A nullable boolean kept under one SharedPreferences key, written asynchronously with apply.
 */
package measurement;

import android.content.SharedPreferences;

public final class BooleanPref extends Pref {
    public BooleanPref(SharedPreferences preferences, String key) {
        super(preferences, key);
    }

    // Null while the key was never written.
    public final Boolean get() {
        // The false default passed to getBoolean is never returned, because contains is checked
        // first.
        return preferences.contains(key) ? preferences.getBoolean(key, false) : null;
    }

    public final void set(boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
