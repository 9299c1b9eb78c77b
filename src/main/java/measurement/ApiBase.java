/*
 * Adds a one-time start flag to Component. initialize sets the flag and raises the owner's count
 * of initialized components, and checkInitialized guards later use. The accessors reach the
 * manager's app identity and service client by casting the owner.
 */
package measurement;

// A component that is started with initialize(), apart from any load step of its own.
public abstract class ApiBase extends Component {
    boolean started;

    protected ApiBase(MeasurementManager owner) {
        super(owner);
    }

    public final void initialize() {
        // A second initialize throws before counting, so each component raises the count at most
        // once.
        if (started) {
            throw new IllegalStateException("Can't initialize twice");
        }
        ((MeasurementManager) owner).initializedComponents.incrementAndGet();
        started = true;
    }

    public final void checkInitialized() {
        if (!started) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public final AppIdentity getAppIdentity() {
        return ((MeasurementManager) owner).getAppIdentity();
    }

    public final ServiceClient getServiceClient() {
        return ((MeasurementManager) owner).getServiceClient();
    }
}
