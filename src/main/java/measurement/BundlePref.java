package measurement;

import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

// A Bundle of strings, stored as one JSON object.
public final class BundlePref extends Pref {
    public BundlePref(SharedPreferences preferences, String key) {
        super(preferences, key);
    }

    public final Bundle getBundle() {
        Bundle bundle = new Bundle();
        try {
            // A missing key reads as an empty object and gives an empty Bundle. Non-string values
            // come back in their string form.
            JSONObject json = new JSONObject(preferences.getString(key, "{}"));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String name = keys.next();
                bundle.putString(name, json.getString(name));
            }
        } catch (JSONException e) {
            // A damaged value gives the parameters read so far.
        }
        return bundle;
    }
}
