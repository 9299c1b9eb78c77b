/*
 * Sets up manifest meta-data, network grants, stored prefs or init data before Hosts.start, then
 * checks what startup left. The results are read both through manager.prefs and straight from the
 * measurement.prefs file.
 */
package measurement;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Type 9, posted by the MeasurementManager's constructor.
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private final SharedPreferences stored = Hosts.app().getSharedPreferences("measurement.prefs", 0);

    /**
     * Runs after each test, so even the path that stops for missing permissions must have set
     * startup_done.
     */
    @After
    public void startupIsMarkedOnEveryPath() {
        assertTrue(stored.getBoolean("startup_done", false));
    }

    @Test
    public void manifestDefaultDeniesAnalyticsAndClearsInstanceId() {
        Hosts.grantNetwork(null);
        Hosts.metaData("google_analytics_default_allow_analytics_storage", false);
        // An instance id stored before start must be gone once the manifest default denies
        // analytics storage.
        stored.edit().putString("app_instance_id", "old").commit();
        MeasurementManager manager = Hosts.start(null);
        // -10 is the source the manifest default consent is stored with.
        assertEquals(-10, manager.prefs.getConsent().source);
        assertFalse(manager.prefs.getConsent().isGranted(ConsentType.ANALYTICS_STORAGE));
        assertNull(manager.prefs.instanceId.get());
        assertFalse(Hosts.logs().contains("Not all components initialized"));
    }

    @Test
    public void initDataConsentIsStoredAtSource30WithoutGmpAppId() {
        // There is no grantNetwork call here, so there is no GMP app ID. Init-data consent is
        // still stored at source 30, along with the DMA consent string and ad personalization.
        MeasurementManager manager = Hosts.start(Hosts.consent("analytics_storage", "denied", "ad_user_data", "granted",
                "ad_personalization", "granted"));
        assertEquals(30, manager.prefs.getConsent().source);
        assertFalse(manager.prefs.getConsent().isGranted(ConsentType.ANALYTICS_STORAGE));
        assertEquals("30:3", stored.getString("dma_consent_settings", null));
        assertEquals(Boolean.TRUE, manager.prefs.adPersonalization.get());
    }

    @Test
    public void changedGmpAppIdWipesPrefsButKeepsMeasurementEnabled() {
        Hosts.grantNetwork("1:new");
        // Seeds the prefs with a different app ID. Starting with "1:new" removes rollouts_state
        // but keeps measurement_enabled=false, which also keeps collection off.
        stored.edit().putString("gmp_app_id", "1:old").putBoolean("measurement_enabled", false).putString("rollouts_state", "x").commit();
        MeasurementManager manager = Hosts.start(null);
        assertEquals("1:new", stored.getString("gmp_app_id", null));
        assertFalse(stored.getBoolean("measurement_enabled", true));
        assertFalse(stored.contains("rollouts_state"));
        assertFalse(manager.api.collecting);
    }

    @Test
    public void missingPermissionsAreLoggedAndNothingStarts() {
        // Without grantNetwork, startup logs the missing INTERNET permission and never starts
        // collecting.
        MeasurementManager manager = Hosts.start(null);
        assertTrue(Hosts.logs().contains("App is missing INTERNET permission"));
        assertTrue(Hosts.logs().contains("Uploading is not possible. App measurement disabled"));
        assertFalse(manager.api.collecting);
    }
}
