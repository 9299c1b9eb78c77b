/*
 * A component whose start only runs its inherited initialize.
 */
package measurement;

public final class StartupComponent extends ApiBase {
    public StartupComponent(MeasurementManager owner) {
        super(owner);
    }

    public final void start() {
        initialize();
    }
}
