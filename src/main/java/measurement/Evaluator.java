package measurement;

// An upload component with nothing of its own to set up.
public final class Evaluator extends UploadComponent {
    /**
     * Only passes the manager up and keeps no state of its own.
     */
    public Evaluator(UploadManager manager) {
        super(manager);
    }
}
