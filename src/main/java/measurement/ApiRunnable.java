/*
 * Fetches trigger URIs in three hops: it posts to the api's worker, asks the service client to run
 * a call on its service, and posts the returned list back to the worker as TaskRunnable case 11.
 */
package measurement;

import android.os.RemoteException;

import app.runner.TaskRunnable;

import java.util.List;

public final class ApiRunnable implements Runnable {
    public final MeasurementApi api;

    public final int type;

    public ApiRunnable(MeasurementApi api, int type) {
        this.api = api;
        this.type = type;
    }

    // Type 0, the only one: fetches this app's stored trigger URIs and hands them to case 11.
    @Override
    public final void run() {
        api.getWorker().post(() -> {
            ServiceClient client = api.getServiceClient();
            client.runOnService(() -> {
                try {
                    List<TriggerUri> triggers = client.service.getTriggerUris(client.buildAppMetadata(false));
                    // The list goes back through the worker, so case 11 runs there rather than
                    // inside runOnService's callback; on a RemoteException no list is posted that
                    // time.
                    api.getWorker().post(new TaskRunnable(11, triggers, api));
                } catch (RemoteException e) {
                    api.getLog().error.logArg("Failed to get trigger URIs", e);
                }
            });
        });
    }
}
