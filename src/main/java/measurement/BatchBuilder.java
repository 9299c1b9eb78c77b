package measurement;

// An upload component with nothing of its own to set up.
public final class BatchBuilder extends UploadComponent {
    /**
     * Only passes the manager up and keeps no state of its own.
     */
    public BatchBuilder(UploadManager manager) {
        super(manager);
    }
}
