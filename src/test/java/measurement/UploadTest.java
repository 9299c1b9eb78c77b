/*
 * Tests UploadManager directly, in three parts. Its startup task sets initialized, the install and
 * next-upload times, and prunes trigger_uris. The TaskRunnables it queues fail until startup has
 * run. Conditional properties are sent in through a ServiceBinder. Row counts are read straight
 * from the upload database.
 */
package measurement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;


import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.runner.TaskRunnable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

// Types 20, 19 and 10: the upload side's startup, its queued tasks and conditional properties.
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private static UploadManager startUpload(MeasurementManager manager) {
        // The constructor posts startup to the manager's worker, so idling is needed before the
        // returned manager is initialized.
        UploadManager upload = new UploadManager(manager);
        Hosts.idle(manager);
        return upload;
    }

    private static long count(UploadManager upload, String table, String where) {
        // queryNumEntries counts the rows matching the where clause, or every row when it is null.
        return DatabaseUtils.queryNumEntries(upload.database.getDatabase(), table, where);
    }

    @Test
    public void startupSetsUpDropsStaleTriggersAndKeepsInstallTime() {
        MeasurementManager manager = Hosts.start(null);
        UploadManager first = startUpload(manager);
        assertTrue(first.initialized);
        long installTime = first.uploadPrefs.installTime.get();
        assertTrue(installTime > 0L);
        assertTrue(first.uploadPrefs.nextUploadTime.get() > System.currentTimeMillis());
        long now = System.currentTimeMillis();
        SQLiteDatabase db = first.database.getDatabase();
        long maxAge = (Long) Flags.triggerUriMaxAge.get(null);
        // Inserts three rows for source 1: one a minute past the maximum age, one a minute beyond
        // it in the future, and one at now. Only the row at now survives the next startup.
        for (long timestamp : new long[]{now - maxAge - 60000L, now + maxAge + 60000L, now}) {
            db.execSQL("INSERT INTO trigger_uris VALUES (?, ?, 1, ?)", new Object[]{"app", "https://t/" + timestamp, timestamp});
        }
        // Overwriting installTime with 1 shows whether the second startup keeps an existing
        // install time or sets a new one.
        first.uploadPrefs.installTime.set(1L);
        UploadManager second = startUpload(manager);
        assertEquals(1L, count(second, "trigger_uris", "timestamp_millis = " + now));
        assertEquals(1L, count(second, "trigger_uris", null));
        assertEquals(1L, second.uploadPrefs.installTime.get());
    }

    @Test
    public void queuedTasksRunInOrderOnceReady() {
        MeasurementManager manager = Hosts.start(null);
        // Pausing the worker looper holds back the constructor's startup task, so the manager is
        // still uninitialized when a task is run directly.
        shadowOf(manager.worker.getLooper()).pause();
        UploadManager upload = new UploadManager(manager);
        Hosts.assertFails("UploadManager is not initialized", new TaskRunnable(upload, () -> { })::run);
        shadowOf(manager.worker.getLooper()).unPause();
        Hosts.idle(manager);
        List<String> order = new ArrayList<>();
        // post only queues "first", then onWorker runs "second". The list shows the queued task
        // ran first.
        manager.worker.post(new TaskRunnable(upload, () -> order.add("first")));
        Hosts.onWorker(manager, new TaskRunnable(upload, () -> order.add("second")));
        assertEquals(List.of("first", "second"), order);
    }

    @Test
    public void conditionalPropertyIsStoredAndRemovedForAKnownApp() {
        MeasurementManager manager = Hosts.start(null);
        UploadManager upload = startUpload(manager);
        ServiceBinder binder = new ServiceBinder(upload);
        // Only "app" gets metadata, so the property for "other" is not stored, as the zero count
        // below shows.
        binder.setConsent(new AppMetadata("app", "1:a", 1L, "gg", null));
        binder.setConditionalProperty(new ConditionalProperty("app", "level", 3L));
        binder.setConditionalProperty(new ConditionalProperty("other", "level", 3L));
        Hosts.idle(manager);
        assertEquals(1L, count(upload, "conditional_properties", "app_id = 'app' AND value = '3'"));
        assertEquals(0L, count(upload, "conditional_properties", "app_id = 'other'"));
        // A null value removes the stored property instead of writing a null.
        binder.setConditionalProperty(new ConditionalProperty("app", "level", null));
        Hosts.idle(manager);
        assertEquals(0L, count(upload, "conditional_properties", null));
    }
}
