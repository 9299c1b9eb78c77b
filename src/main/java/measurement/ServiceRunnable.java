/*
 * A Runnable that sends the app's consent to the client's service; passed to
 * ServiceClient.runOnService, which runs it only while a service is set.
 */
package measurement;

import android.os.RemoteException;

public final class ServiceRunnable implements Runnable {
    public final ServiceClient client;

    public final int type;

    public ServiceRunnable(ServiceClient client, int type) {
        this.client = client;
        this.type = type;
    }

    // Sends the app's consent: type 1 with the DMA consent, type 0 without.
    @Override
    public final void run() {
        try {
            client.service.setConsent(client.buildAppMetadata(type == 1));
        } catch (RemoteException e) {
            // A failed call is logged, and the consent is not sent again.
            client.getLog().error.logArg("Failed to send consent settings to service", e);
        }
    }
}
