/*
 * Tests front-end measurement jobs against a manager started through Hosts: the TCF preference
 * listener, instance id changes, session id retrieval under consent and the collection switch. It
 * also checks the consent, app id and component rules that these jobs rely on.
 */
package measurement;

import static org.junit.Assert.*;

import android.os.Bundle;

import app.runner.TaskRunnable;
import com.google.android.gms.internal.measurement.BundleReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

// Types 8, 12, 13 and 14, and the rules they and startup rest on.
@RunWith(RobolectricTestRunner.class)
public class FrontEndJobsTest {
    @Test
    public void tcfChangeRunsItsDelayedTaskOnTheWorkerUnlessCancelled() {
        MeasurementManager manager = Hosts.start(null);
        // Of the two keys written, only IABTCF_TCString ends up in tcfData, shown as a map string.
        manager.prefs.getDefaultPreferences().edit().putString("IABTCF_TCString", "abc").putString("other", "x").commit();
        Hosts.idle(manager);
        assertEquals("{IABTCF_TCString=abc}", manager.prefs.tcfData.get());
        manager.prefs.tcfData.set("kept");
        manager.api.tcfTask.start();
        // Cancelling right after start means the delayed task never runs, so the value set by hand
        // survives.
        manager.api.tcfTask.cancel();
        Hosts.idle(manager);
        assertEquals("kept", manager.prefs.tcfData.get());
    }

    @Test
    public void newInstanceIdReplacesCachedOneAndClearsCache() {
        MeasurementManager manager = Hosts.start(null);
        // Setting an id while none is cached keeps the timestamp; replacing a cached id with a
        // different one resets the timestamp to 0.
        manager.appIdentity.idTimestamp = 5L;
        manager.api.setInstanceId("first");
        Hosts.idle(manager);
        assertEquals(5L, manager.appIdentity.idTimestamp);
        manager.api.setInstanceId("second");
        Hosts.idle(manager);
        assertEquals("second", manager.appIdentity.cachedId);
        assertEquals(0L, manager.appIdentity.idTimestamp);
    }

    @Test
    public void sessionIdGoesToTheReceiverOnlyWithConsent() {
        // Set before start, so the manager starts with network permissions and app id 1:a.
        Hosts.grantNetwork("1:a");
        MeasurementManager manager = Hosts.start(null);
        List<Bundle> results = new ArrayList<>();
        Hosts.onWorker(manager, new TaskRunnable(13, manager.api, (BundleReceiver) results::add));
        // A nonzero session id is stored, and the receiver gets the same value under key "r".
        assertNotEquals(0L, manager.prefs.sessionId.get());
        assertEquals(manager.prefs.sessionId.get(), results.get(0).getLong("r"));
        // With analytics storage denied, the receiver gets null and the refusal is logged.
        manager.prefs.setConsent(ConsentSettings.fromBundle(0, Hosts.consent("analytics_storage", "denied")));
        Hosts.onWorker(manager, new TaskRunnable(13, manager.api, (BundleReceiver) results::add));
        assertNull(results.get(1));
        assertTrue(Hosts.logs().contains("Analytics storage consent denied; will not get session id"));
    }

    @Test
    public void collectionSwitchIsStoredAndApplied() {
        MeasurementManager manager = Hosts.start(null);
        // Type 14 switches collection on or off; switching it off is also stored as
        // measurement_enabled false.
        Hosts.onWorker(manager, new TaskRunnable(14, manager.api, Boolean.TRUE));
        assertTrue(manager.api.collecting);
        Hosts.onWorker(manager, new TaskRunnable(14, manager.api, Boolean.FALSE));
        assertFalse(manager.prefs.preferences.getBoolean("measurement_enabled", true));
        assertFalse(manager.api.collecting);
    }

    @Test
    public void consentRules() {
        // Equal values may override each other, while 30 against -10 may not.
        assertTrue(ConsentSettings.canOverride(30, 30));
        assertFalse(ConsentSettings.canOverride(30, -10));
        ConsentSettings consent = ConsentSettings.fromBundle(30, Hosts.consent("ad_storage", "granted", "analytics_storage", "denied"));
        // Serializing and parsing back keeps the same statuses.
        assertEquals(consent.statuses, ConsentSettings.parse(consent.serialize(), 30).statuses);
        // Merging onto an empty consent at -10 takes on the ad storage grant.
        assertEquals(ConsentStatus.GRANTED, new ConsentSettings(-10).merge(consent).statuses.get(ConsentType.AD_STORAGE));
        // A false DMA flag with source 20 reads back as ad user data denied, from source 20;
        // parsing null gives source 100.
        DmaConsent dma = DmaConsent.parse(new DmaConsent(Boolean.FALSE, 20, null, null).serialized);
        assertEquals(ConsentStatus.DENIED, dma.statuses.get(ConsentType.AD_USER_DATA));
        assertEquals(20, dma.source);
        assertEquals(100, DmaConsent.parse(null).source);
    }

    @Test
    public void appIdChangeRules() {
        // A new id with none before is no change, while a different id is. Losing an id is a
        // change even when the second pair matches. With both ids null, the second pair decides,
        // but a null old value there counts as no change.
        assertFalse(MeasurementUtils.appIdsChanged("1:a", null, null, null));
        assertTrue(MeasurementUtils.appIdsChanged("1:b", "1:a", null, null));
        assertTrue(MeasurementUtils.appIdsChanged(null, "1:a", "x", "x"));
        assertTrue(MeasurementUtils.appIdsChanged(null, null, "y", "x"));
        assertFalse(MeasurementUtils.appIdsChanged(null, null, "x", null));
    }

    @Test
    public void componentChecks() {
        MeasurementManager manager = Hosts.start(null);
        // A started manager refuses a second initialize, and a component that was never
        // initialized fails its check; both throw IllegalStateException.
        Hosts.assertFails("Can't initialize twice", manager.api::initialize);
        Hosts.assertFails("Component not initialized", () -> MeasurementManager.checkComponent(new MeasurementUtils(manager)));
    }
}
