package measurement;

// An upload component with nothing of its own to set up.
public final class UploadUtils extends UploadComponent {
    /**
     * All it does is pass the manager on to UploadComponent.
     */
    public UploadUtils(UploadManager manager) {
        super(manager);
    }
}
