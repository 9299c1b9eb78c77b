/*
 * String preference wrapper: get returns null for a missing key, and set writes asynchronously
 * with apply.
 */
package measurement;

import android.content.SharedPreferences;

public final class StringPref extends Pref {
    public StringPref(SharedPreferences preferences, String key) {
        super(preferences, key);
    }

    public final String get() {
        return preferences.getString(key, null);
    }

    public final void set(String value) {
        preferences.edit().putString(key, value).apply();
    }
}
