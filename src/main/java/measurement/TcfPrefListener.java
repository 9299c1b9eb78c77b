/*
 * Restarts the API's TCF task whenever a key starting with IABTCF_ changes; the null key that
 * Android sends when preferences are cleared is ignored.
 */
package measurement;

import android.content.SharedPreferences;

public final class TcfPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public MeasurementApi api;

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (key != null && key.startsWith("IABTCF_")) {
            api.tcfTask.start();
        }
    }
}
