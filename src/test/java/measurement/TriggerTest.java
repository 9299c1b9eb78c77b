/*
 * Feeds TriggerUri lists to the type 11 task and to the pending-trigger queue, with registrations
 * going through AdServicesStandIn. It reads back the registered URIs, the per-source timestamps in
 * prefs, the api's registering flag and the logs. Registration runs one trigger at a time: a
 * success records its timestamp and moves on to the next, and a failure clears registering without
 * recording.
 */
package measurement;

import static org.junit.Assert.*;

import android.net.Uri;

import adservices.AdServicesStandIn;
import app.runner.TaskRunnable;
import com.google.android.gms.common.internal.TriggerCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CompletableFuture;

// Types 11 and 21: trigger URIs queued for registration, and the registration's callback.
@RunWith(RobolectricTestRunner.class)
public class TriggerTest {
    @Before
    public void clearRegistrations() {
        // registered is a static list shared by every test, so it is emptied before each one.
        AdServicesStandIn.registered.clear();
    }

    @Test
    public void triggersNotNewerThanTheirSourceAreSkipped() {
        MeasurementManager manager = Hosts.start(null);
        manager.prefs.setTriggerTimestamp(1, 100L);
        List<TriggerUri> triggers = List.of(new TriggerUri("https://t/old", 1, 100L),
                new TriggerUri("https://t/new", 1, 101L), new TriggerUri("https://t/other", 2, 5L));
        Hosts.onWorker(manager, new TaskRunnable(11, triggers, manager.api));
        assertEquals(List.of(Uri.parse("https://t/new"), Uri.parse("https://t/other")), AdServicesStandIn.registered);
    }

    @Test
    public void successRecordsTheTriggerAndRegistersTheNext() {
        MeasurementManager manager = Hosts.start(null);
        // Two pending triggers for source 3. One registerNextTrigger call registers both, ending
        // with 40 stored for source 3, triggerStatus 1 and registering false.
        manager.api.getPendingTriggers().addAll(List.of(new TriggerUri("https://t/a", 3, 30L), new TriggerUri("https://t/b", 3, 40L)));
        Hosts.onWorker(manager, manager.api::registerNextTrigger);
        assertEquals(2, AdServicesStandIn.registered.size());
        assertEquals(40L, (long) manager.prefs.getTriggerTimestamps().get(3));
        assertEquals(1, manager.api.triggerStatus);
        assertFalse(manager.api.registering);
    }

    @Test
    public void failedRegistrationsReachTheCallback() {
        MeasurementManager manager = Hosts.start(null);
        // AdServicesStandIn refuses any scheme but https, so this http trigger fails and no
        // timestamp is recorded.
        manager.api.getPendingTriggers().add(new TriggerUri("http://t/refused", 4, 1L));
        Hosts.onWorker(manager, manager.api::registerNextTrigger);
        assertFalse(manager.api.registering);
        assertEquals(0, manager.prefs.getTriggerTimestamps().size());
        // Marks a registration as in flight by hand, so the type 21 callback, given a failed
        // future, has a flag to clear.
        manager.api.registering = true;
        Hosts.onWorker(manager, new TaskRunnable(21, new TriggerCallback(manager.api, new TriggerUri("https://t/x", 4, 2L)),
                CompletableFuture.failedFuture(new IllegalStateException())));
        assertFalse(manager.api.registering);
        // One failure log comes from the refused http trigger and one from the failed future.
        assertEquals(2, Hosts.logs().stream().filter(m -> m.startsWith("registerTriggerAsync failed")).count());
    }

    @Test
    public void storedTriggerIsRegisteredEndToEndByStartup() {
        Hosts.grantNetwork("1:a");
        // The first start creates the upload database. A trigger row for this package is then
        // inserted with the current time, so the second start finds it within the maximum age.
        MeasurementManager first = Hosts.start(null);
        ((ServiceBinder) first.serviceClient.service).manager.database.getDatabase().execSQL(
                "INSERT INTO trigger_uris VALUES (?, 'https://t/stored', 5, ?)",
                new Object[]{Hosts.app().getPackageName(), System.currentTimeMillis()});
        MeasurementManager second = Hosts.start(null);
        // Startup hands the trigger work to a new thread, which may start late.
        for (int i = 0; i < 50 && AdServicesStandIn.registered.isEmpty(); i++) {
            Hosts.idle(second);
        }
        assertEquals(List.of(Uri.parse("https://t/stored")), AdServicesStandIn.registered);
    }
}
