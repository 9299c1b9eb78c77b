/*
 * Defines what measurement components need from their owner: a readiness check and the shared
 * worker.
 */
package measurement;

public interface MeasurementHost {
    void ensureReady();

    Worker getWorker();
}
