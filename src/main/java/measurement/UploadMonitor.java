/*
 * Holds the upload manager it is created with, in a public final field.
 */
package measurement;

public final class UploadMonitor {
    public final UploadManager manager;

    public UploadMonitor(UploadManager manager) {
        this.manager = manager;
    }
}
