/*
 * A long kept under one SharedPreferences key; an unwritten key reads as 0, and writes are applied
 * asynchronously.
 */
package measurement;

import android.content.SharedPreferences;

public final class LongPref extends Pref {
    public LongPref(SharedPreferences preferences, String key) {
        super(preferences, key);
    }

    public final long get() {
        return preferences.getLong(key, 0L);
    }

    public final void set(long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
