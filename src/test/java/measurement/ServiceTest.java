/*
 * Runs TaskRunnable types 15 to 18 against a started MeasurementManager and checks where each
 * result lands. DMA consent is checked in the upload side's app metadata and in the prefs. Consent
 * and screen sends are checked in the calls a RemoteServiceStandIn records. The interceptor is
 * checked in api.eventInterceptor, and a lost connection in serviceClient.service. Without
 * installOlderRemoteService the client holds an in-process ServiceBinder, which is how tests reach
 * the UploadManager directly.
 */
package measurement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import app.runner.TaskRunnable;
import com.google.android.gms.common.internal.TriggerCallback;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Types 15 to 18: DMA consent, the event interceptor, the current screen and a lost service.
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    // Another package serves MeasurementService at version 241000; the stand-in answers its binding.
    private static RemoteServiceStandIn installOlderRemoteService() {
        // Makes three Robolectric registrations in turn: the intent resolution, the installed
        // package with its version, and the binder handed out for that component. The test calls
        // this before Hosts.start and expects isRemoteService() straight after, so all three must
        // already be in place.
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.packageName = "remote.host";
        resolved.serviceInfo.name = "remote.host.Service";
        // Package-manager queries for an Intent with MeasurementService.ACTION now resolve to
        // remote.host's service.
        shadowOf(Hosts.app().getPackageManager()).addResolveInfoForIntent(new Intent(MeasurementService.ACTION), resolved);
        PackageInfo info = new PackageInfo();
        info.packageName = "remote.host";
        info.setLongVersionCode(241000L);
        shadowOf(Hosts.app().getPackageManager()).installPackage(info);
        RemoteServiceStandIn standIn = new RemoteServiceStandIn();
        // A bindService to this component name is answered with standIn as the binder, so what the
        // client sends ends up in standIn.calls.
        shadowOf(Hosts.app()).setComponentNameAndServiceForBindService(new ComponentName("remote.host", "remote.host.Service"), standIn);
        return standIn;
    }

    @Test
    public void dmaConsentOfHigherPrecedenceIsStoredAndSent() {
        MeasurementManager manager = Hosts.start(null);
        Hosts.onWorker(manager, new TaskRunnable(15, manager.api, new DmaConsent(Boolean.TRUE, 20, null, null)));
        // With no remote service installed, the client's service is a ServiceBinder whose manager
        // is the in-process UploadManager. Its app metadata for this package shows what consent
        // call 15 forwarded.
        UploadManager upload = ((ServiceBinder) manager.serviceClient.service).manager;
        assertEquals("20:3", upload.getAppMetadata(Hosts.app().getPackageName()).dmaConsent);
        // A consent with source 40 follows one with source 20. The stored value stays "20:3" and
        // the rejection is logged, so here 40 ranks below 20.
        Hosts.onWorker(manager, new TaskRunnable(15, manager.api, new DmaConsent(Boolean.FALSE, 40, null, null)));
        assertEquals("20:3", manager.prefs.preferences.getString("dma_consent_settings", null));
        assertTrue(Hosts.logs().contains("Lower precedence consent source ignored, proposed source: 40"));
    }

    @Test
    public void olderRemoteServiceGetsConsentResentAndTheScreen() {
        RemoteServiceStandIn remote = installOlderRemoteService();
        MeasurementManager manager = Hosts.start(null);
        assertTrue(manager.serviceClient.isRemoteService());
        Hosts.onWorker(manager, new TaskRunnable(15, manager.api, new DmaConsent(Boolean.TRUE, 20, null, null)));
        // RemoteServiceStandIn.setConsent records "consent <consent> <dmaConsent>", so the last
        // call shows the remote service got metadata whose DMA consent is null.
        assertEquals("consent 00 null", remote.calls.get(remote.calls.size() - 1));
        Hosts.onWorker(manager, new TaskRunnable(17, manager.serviceClient, new ScreenInfo(7L, "Home", "app.Home")));
        // A null ScreenInfo still reaches the remote service, as id 0 with a null name and class,
        // as the expected string below shows.
        Hosts.onWorker(manager, new TaskRunnable(17, manager.serviceClient, null));
        String packageName = Hosts.app().getPackageName();
        // containsAll checks that both screen calls were made, but not their order.
        assertTrue(remote.calls.containsAll(java.util.List.of("screen 7 Home app.Home " + packageName, "screen 0 null null " + packageName)));
        // After disconnect the client has no service to call, so the next screen send is expected
        // to log a failure.
        Hosts.onWorker(manager, manager.serviceClient::disconnect);
        Hosts.onWorker(manager, new TaskRunnable(17, manager.serviceClient, null));
        assertTrue(Hosts.logs().contains("Failed to send current screen to service"));
    }

    @Test
    public void interceptorIsSetOnceAndClearedByNull() {
        MeasurementManager manager = Hosts.start(null);
        AppMeasurementDynamiteService service = new AppMeasurementDynamiteService(manager);
        TriggerCallback interceptor = new TriggerCallback(manager.api, null);
        Hosts.onWorker(manager, new TaskRunnable(16, service, interceptor));
        assertSame(interceptor, manager.api.eventInterceptor);
        // The second interceptor must be refused while one is set. assertFails is passed into
        // Hosts.onWorker so the refused call runs the same way as the first set did.
        Hosts.onWorker(manager, () -> Hosts.assertFails("EventInterceptor already set.",
                new TaskRunnable(16, service, new TriggerCallback(manager.api, null))::run));
        Hosts.onWorker(manager, new TaskRunnable(16, service, null));
        assertNull(manager.api.eventInterceptor);
    }

    @Test
    public void lostServiceIsDroppedAndConnectedAgain() {
        MeasurementManager manager = Hosts.start(null);
        ServiceClient client = manager.serviceClient;
        MeasurementService held = client.service;
        // A fresh MeasurementConnection over the same client reports the service as lost.
        new MeasurementConnection(client).onServiceDisconnected(null);
        Hosts.idle(manager);
        // After idling, the held binder has been dropped and a different in-process ServiceBinder
        // is connected in its place.
        assertNotSame(held, client.service);
        assertTrue(client.service instanceof ServiceBinder);
        Hosts.onWorker(manager, client::disconnect);
        // Type 18 on a connection whose client was already disconnected leaves service null rather
        // than connecting again.
        Hosts.onWorker(manager, new TaskRunnable(18, new MeasurementConnection(client), null));
        assertNull(client.service);
    }
}
