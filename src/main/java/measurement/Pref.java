/*
 * Base for the typed preference wrappers; it binds one key to the file that key is read from and
 * written to.
 */
package measurement;

import android.content.SharedPreferences;

// One key in a SharedPreferences.
abstract class Pref {
    final SharedPreferences preferences;

    final String key;

    Pref(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }
}
