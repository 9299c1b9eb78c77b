/*
 * Calls that return nothing are wrapped in TaskRunnable and posted to the shared worker, so they
 * run later in post order and their failures never reach the caller. The two getters instead run
 * at once and first require the upload manager's initialized flag.
 */
package measurement;

import android.os.Bundle;

import app.runner.TaskRunnable;

import java.util.List;

// This app's own MeasurementService, in process: hands each call to the upload side.
public final class ServiceBinder implements MeasurementService {
    public final UploadManager manager;

    public ServiceBinder(UploadManager manager) {
        this.manager = manager;
    }

    private void queue(Runnable task) {
        manager.getWorker().post(new TaskRunnable(manager, task));
    }

    @Override
    public final void setCurrentScreen(long id, String name, String className, String packageName) {
        // Only logs the screen; nothing is stored.
        queue(() -> manager.getLog().verbose.logArgs("Current screen of " + packageName, id, name + " (" + className + ")"));
    }

    @Override
    public final void setConsent(AppMetadata metadata) {
        queue(() -> manager.storeApp(metadata));
    }

    @Override
    public final void setDefaultEventParameters(Bundle parameters, AppMetadata metadata) {
        queue(() -> manager.setDefaultEventParameters(metadata, parameters));
    }

    @Override
    public final void setConditionalProperty(ConditionalProperty property) {
        queue(new TaskRunnable(10, this, property));
    }

    // Answers are needed at once, so these run on the caller's turn of the worker.
    @Override
    public final String getAppInstanceId(AppMetadata metadata) {
        // Throws IllegalStateException while the upload manager's initialized flag is false.
        manager.verifyReady();
        // Without this apps row, the update in getAppInstanceId would match no row and the new id
        // would not be kept.
        manager.storeApp(metadata);
        return manager.getAppInstanceId(metadata.packageName);
    }

    @Override
    public final List<TriggerUri> getTriggerUris(AppMetadata metadata) {
        manager.verifyReady();
        return manager.getTriggerUris(metadata.packageName);
    }
}
