/*
 * Handles bind callbacks for a remote measurement service and moves their handling onto the
 * client's worker. On connect it asks the binder for a local interface under the service action
 * and hands a MeasurementService to the client, or logs the component name. A disconnect is posted
 * to the worker as a coded task.
 */
package measurement;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import app.runner.TaskRunnable;

public final class MeasurementConnection implements ServiceConnection {
    public final ServiceClient client;

    public MeasurementConnection(ServiceClient client) {
        this.client = client;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Android delivers bind callbacks on the main thread, and ServiceClient.onConnected checks
        // it runs on the worker, so the work is posted there.
        client.getWorker().post(() -> {
            IInterface service = binder != null ? binder.queryLocalInterface(MeasurementService.ACTION) : null;
            if (service instanceof MeasurementService) {
                client.onConnected((MeasurementService) service);
            } else {
                client.getLog().error.logArg("Got binder without a MeasurementService", name);
            }
        });
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        client.getWorker().post(new TaskRunnable(18, this, name));
    }
}
