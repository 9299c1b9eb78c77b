/*
 * Gives upload code two long-valued preferences, install time and next upload time, stored in the
 * private "measurement.upload" shared preferences file.
 */
package measurement;

import android.content.Context;
import android.content.SharedPreferences;

public final class UploadPrefs extends UploadComponent {
    /**
     * Null until onSetUp assigns it.
     */
    public LongPref installTime;

    public LongPref nextUploadTime;

    public UploadPrefs(UploadManager manager) {
        super(manager);
    }

    @Override
    protected final void onSetUp() {
        SharedPreferences prefs = getContext().getSharedPreferences("measurement.upload", Context.MODE_PRIVATE);
        installTime = new LongPref(prefs, "install_time");
        nextUploadTime = new LongPref(prefs, "next_upload_time");
    }
}
