/*
 * Opens the SQLite store that the upload side writes apps, conditional properties and trigger URIs
 * to. UploadComponent.setUp calls onSetUp, which creates the tables when the file is new and keeps
 * the writable handle. getDatabase returns null when the open failed, and isAvailable reports
 * exactly that.
 */
package measurement;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public final class MeasurementDatabase extends UploadComponent {
    /**
     * These run in order only when the database file is first created; onUpgrade is empty, so an
     * existing file keeps the tables it already has.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE apps (app_id TEXT PRIMARY KEY, gmp_app_id TEXT, version INTEGER, consent TEXT,"
                    + " dma_consent TEXT, instance_id TEXT, event_params TEXT)",
            "CREATE TABLE conditional_properties (app_id TEXT, name TEXT, value TEXT, PRIMARY KEY (app_id, name))",
            "CREATE TABLE trigger_uris (app_id TEXT, uri TEXT, source INTEGER, timestamp_millis INTEGER)"};

    private SQLiteDatabase database;

    public MeasurementDatabase(UploadManager manager) {
        super(manager);
    }

    // A database that can't be opened leaves the upload side without storage, not failed.
    @Override
    protected final void onSetUp() {
        try {
            // getWritableDatabase creates or opens the file at once, so an open failure is caught
            // here and not at the first query.
            database = new SQLiteOpenHelper(getContext(), "measurement.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (String statement : SCHEMA) {
                        db.execSQL(statement);
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
        } catch (SQLiteException e) {
            getLog().error.logArg("Failed to open measurement database", e);
        }
    }

    public final boolean isAvailable() {
        return database != null;
    }

    public final SQLiteDatabase getDatabase() {
        return database;
    }

    // Properties outlive no app.
    public final void cleanUp() {
        if (database != null) {
            // Removes each property row whose app_id has no row in apps, such as one written by
            // setProperty for an app that was never stored.
            database.delete("conditional_properties", "app_id NOT IN (SELECT app_id FROM apps)", null);
        }
    }
}
