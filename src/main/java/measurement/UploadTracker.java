/*
 * Holds the upload manager it is created with, in a public final field.
 */
package measurement;

public final class UploadTracker {
    public final UploadManager manager;

    public UploadTracker(UploadManager manager) {
        this.manager = manager;
    }
}
