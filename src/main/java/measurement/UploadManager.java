/*
 * ServiceBinder calls into this class. The constructor only posts a coded startup task to the
 * front end's worker, and verifyReady throws until initialized is set. Apps are upserted by
 * package name, conditional properties are keyed by app and name, and default event parameters go
 * into the app row as JSON. The instance id is created on first request, and trigger URIs are read
 * back oldest first. Every database method calls getDatabase directly, so the database component
 * must have opened before any of them is used.
 */
package measurement;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import app.runner.TaskRunnable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

// The upload side: keeps what the service is told in its database. Sending it to a server is not part of this project.
public final class UploadManager {
    /**
     * One hour in milliseconds.
     */
    static final long UPLOAD_INTERVAL = 3600000L;

    public final MeasurementManager measurement;

    public final ConfigProvider configProvider = new ConfigProvider();

    public UploadMonitor monitor;

    public MeasurementDatabase database;

    public UploadPrefs uploadPrefs;

    public UploadUtils uploadUtils;

    public Evaluator evaluator;

    public BatchBuilder batchBuilder;

    public UploadTracker tracker;

    /**
     * Incremented by each UploadComponent's setUp.
     */
    public int registeredComponents;

    /**
     * Incremented by each UploadComponent's constructor.
     */
    public int expectedComponents;

    public volatile boolean initialized;

    /**
     * Not created here; runPendingTasks needs it to be set.
     */
    public List<Runnable> pendingTasks;

    public UploadManager(MeasurementManager measurement) {
        this.measurement = measurement;
        measurement.worker.post(new TaskRunnable(20, this, null));
    }

    public static void checkComponent(UploadComponent component) {
        MeasurementManager.checkInitialized(component);
        component.checkSetUp();
    }

    public final void verifyReady() {
        if (!initialized) {
            throw new IllegalStateException("UploadManager is not initialized");
        }
    }

    // A task queued by a running one still runs, after those before it.
    public final void runPendingTasks() {
        while (!pendingTasks.isEmpty()) {
            // The head is removed before it runs, so a task may append more. Example: with [a, b],
            // if a adds c, the order is a, b, c.
            pendingTasks.remove(0).run();
        }
    }

    public final Worker getWorker() {
        return measurement.worker;
    }

    public final Config getConfig() {
        return measurement.config;
    }

    public final Logger getLog() {
        return measurement.log;
    }

    public final void scheduleUpload() {
        // Example: now at 1,000,000 ms sets the next upload time to 4,600,000.
        uploadPrefs.nextUploadTime.set(System.currentTimeMillis() + UPLOAD_INTERVAL);
    }

    // Consent the sender leaves out stays as stored.
    public final void storeApp(AppMetadata metadata) {
        // On a repeated app_id, the GMP id and version are replaced, consent columns change only
        // when the new value is non-null, and event_params and instance_id are left untouched.
        database.getDatabase().execSQL("INSERT INTO apps (app_id, gmp_app_id, version, consent, dma_consent)"
                + " VALUES (?, ?, ?, ?, ?) ON CONFLICT (app_id) DO UPDATE SET gmp_app_id = excluded.gmp_app_id,"
                + " version = excluded.version, consent = coalesce(excluded.consent, consent),"
                + " dma_consent = coalesce(excluded.dma_consent, dma_consent)",
                new Object[]{metadata.packageName, metadata.gmpAppId, metadata.version, metadata.consent, metadata.dmaConsent});
    }

    public final AppMetadata getAppMetadata(String packageName) {
        try (Cursor cursor = database.getDatabase().rawQuery(
                "SELECT gmp_app_id, version, consent, dma_consent FROM apps WHERE app_id = ?", new String[]{packageName})) {
            // Returns null when the package has no row.
            return cursor.moveToFirst() ? new AppMetadata(packageName, cursor.getString(0), cursor.getLong(1),
                    cursor.getString(2), cursor.getString(3)) : null;
        }
    }

    public final void setProperty(ConditionalProperty property, AppMetadata metadata) {
        // The (app_id, name) primary key makes a repeated name replace the old value; the value is
        // stored as String.valueOf text, so null becomes "null".
        database.getDatabase().execSQL("INSERT OR REPLACE INTO conditional_properties (app_id, name, value) VALUES (?, ?, ?)",
                new Object[]{metadata.packageName, property.property.getKey(), String.valueOf(property.property.getValue())});
    }

    public final void removeProperty(ConditionalProperty property, AppMetadata metadata) {
        database.getDatabase().delete("conditional_properties", "app_id = ? AND name = ?",
                new String[]{metadata.packageName, property.property.getKey()});
    }

    public final void setDefaultEventParameters(AppMetadata metadata, Bundle parameters) {
        // Ensures the apps row exists; otherwise the update below would match nothing.
        storeApp(metadata);
        Map<String, Object> values = new HashMap<>();
        for (String key : parameters.keySet()) {
            values.put(key, parameters.get(key));
        }
        ContentValues row = new ContentValues();
        // Replaces the whole stored parameter set instead of merging it with earlier parameters.
        row.put("event_params", new JSONObject(values).toString());
        database.getDatabase().update("apps", row, "app_id = ?", new String[]{metadata.packageName});
    }

    // The first request for an app makes its id.
    public final String getAppInstanceId(String packageName) {
        SQLiteDatabase db = database.getDatabase();
        try (Cursor cursor = db.rawQuery("SELECT instance_id FROM apps WHERE app_id = ?", new String[]{packageName})) {
            // A row whose instance_id is null counts as having no id.
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        }
        // A random UUID without its four dashes, leaving 32 hex characters.
        String id = UUID.randomUUID().toString().replace("-", "");
        ContentValues row = new ContentValues();
        row.put("instance_id", id);
        // Updates only an existing apps row; with no row, the id is returned but not kept, and the
        // next call makes a new one.
        db.update("apps", row, "app_id = ?", new String[]{packageName});
        return id;
    }

    public final List<TriggerUri> getTriggerUris(String packageName) {
        List<TriggerUri> triggers = new ArrayList<>();
        // Ordered by timestamp, oldest first; an app with no rows gets an empty list.
        try (Cursor cursor = database.getDatabase().rawQuery(
                "SELECT uri, source, timestamp_millis FROM trigger_uris WHERE app_id = ? ORDER BY timestamp_millis",
                new String[]{packageName})) {
            while (cursor.moveToNext()) {
                triggers.add(new TriggerUri(cursor.getString(0), cursor.getInt(1), cursor.getLong(2)));
            }
        }
        return triggers;
    }
}
