/*
 * Carries a service client, app metadata, a bundle and a type; when run, it sends the bundle and
 * metadata to the client's service as default event parameters.
 */
package tasks;

import android.os.Bundle;
import android.os.RemoteException;

import measurement.AppMetadata;
import measurement.ServiceClient;

public final class ServiceTask implements Runnable {
    public final ServiceClient client;

    public final AppMetadata metadata;

    public final Bundle bundle;

    public final int type;

    public ServiceTask(ServiceClient client, AppMetadata metadata, Bundle bundle, int type) {
        this.client = client;
        this.metadata = metadata;
        this.bundle = bundle;
        this.type = type;
    }

    // Type 13, the only one: sends the default event parameters.
    @Override
    public final void run() {
        try {
            client.service.setDefaultEventParameters(bundle, metadata);
        } catch (RemoteException e) {
            client.getLog().error.logArg("Failed to send default event parameters to service", e);
        }
    }
}
