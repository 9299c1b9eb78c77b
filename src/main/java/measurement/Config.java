/*
 * Reads the app's manifest meta-data afresh on each call and turns its entries into flags and
 * consent statuses. A missing package or absent meta-data reads as an empty Bundle, so every
 * lookup then falls to its default. Flag checks always take the flag's default, since no override
 * is passed.
 */
package measurement;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemProperties;

// Settings read from the application's manifest meta-data.
public final class Config {
    public final String debugApp = SystemProperties.get("debug.firebase.analytics.app", "");

    public ConfigProvider provider;

    private final Context context;

    public Config(Context context) {
        this.context = context;
    }

    public final boolean isEnabled(String appId, Flag flag) {
        // The null override makes Flag.get return the default value, and appId plays no part in
        // the result.
        return (Boolean) flag.get(null);
    }

    // With withPolicy, a string value "eu_consent_policy" stands for the consent policy.
    public final ConsentStatus getManifestConsent(String key, boolean withPolicy) {
        Object value = getMetaData().get(key);
        // Example: a Boolean true gives GRANTED and false gives DENIED; a string gives POLICY only
        // with withPolicy and that exact text, and anything else, including a missing key, gives
        // UNINITIALIZED.
        if (value instanceof Boolean) {
            return (Boolean) value ? ConsentStatus.GRANTED : ConsentStatus.DENIED;
        }
        return withPolicy && "eu_consent_policy".equals(value) ? ConsentStatus.POLICY : ConsentStatus.UNINITIALIZED;
    }

    public final Boolean getManifestFlag(String key) {
        Object value = getMetaData().get(key);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public final boolean skipServiceChecks() {
        // Only an explicit Boolean true counts, so a missing or non-Boolean value reads as false.
        return Boolean.TRUE.equals(getManifestFlag("measurement_skip_service_checks"));
    }

    final Bundle getMetaData() {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null ? metaData : Bundle.EMPTY;
        } catch (PackageManager.NameNotFoundException e) {
            return Bundle.EMPTY;
        }
    }
}
