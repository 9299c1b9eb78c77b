package measurement;

// Local data lives in its own database file, apart from the upload side's.
public final class LocalStore extends ApiBase {
    static final String DATABASE = "measurement_local.db";

    public LocalStore(MeasurementManager owner) {
        super(owner);
    }

    public final void resetData() {
        checkOnWorkerThread();
        checkInitialized();
        // Deletes only the local database file and leaves the upload side's file untouched.
        getContext().deleteDatabase(DATABASE);
    }
}
