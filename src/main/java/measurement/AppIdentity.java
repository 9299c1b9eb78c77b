package measurement;

import android.os.Bundle;

public final class AppIdentity extends ApiBase {
    public long idTimestamp;

    public String cachedId;

    public long version;

    public String admobAppId;

    private String gmpAppId;

    public AppIdentity(MeasurementManager owner) {
        super(owner);
        // Startup both starts and loads it, so it counts twice.
        owner.expectedComponents++;
    }

    public final void loadAppInfo() {
        Bundle metaData = getConfig().getMetaData();
        // Either id is null when the manifest leaves out its meta-data key.
        gmpAppId = metaData.getString("google_app_id");
        admobAppId = metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
    }

    /**
     * Throws until initialize() has run, even if loadAppInfo has already set the id.
     */
    public final String getGmpAppId() {
        checkInitialized();
        return gmpAppId;
    }

    public final String getDebugAppId() {
        return getContext().getPackageName();
    }

    // The id timestamp dates the cached id; a replaced id starts undated.
    public final void clearCache() {
        idTimestamp = 0L;
    }
}
