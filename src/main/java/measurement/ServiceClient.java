/*
 * Changes to client state happen on the worker; runOnService, connectIfNeeded, onConnected and
 * disconnect each check the thread first. runOnService runs a task at once when a service is set;
 * otherwise it queues the task and starts a connection, and onConnected then drains the queue and
 * starts the idle timer. With a remote service the client binds and waits for
 * MeasurementConnection. Otherwise it builds an UploadManager once and connects to a ServiceBinder
 * over it on a later worker turn. When the 60,000 ms idle task fires or disconnect is called, the
 * service is dropped, and the next runOnService connects again.
 */
package measurement;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.RemoteException;

import app.runner.TaskRunnable;
import queue.PendingQueue;

import java.util.concurrent.atomic.AtomicReference;

// Joins the front end to a MeasurementService: another package's where one is installed, else this app's own.
public final class ServiceClient extends ApiBase {
    /**
     * Null before onConnected and after disconnect; runOnService runs a task directly only while
     * this is set.
     */
    public MeasurementService service;

    private final PendingQueue pending = new PendingQueue();

    private final DelayedTask idleDisconnect;

    private MeasurementConnection connection;

    private UploadManager uploadManager;

    /**
     * Set on every connect attempt from whether another package serves the action.
     */
    private boolean remote;

    /**
     * True from an in-process connect until its posted onConnected runs, which blocks a second
     * connect in that gap.
     */
    private boolean connecting;

    public ServiceClient(MeasurementManager owner) {
        super(owner);
        idleDisconnect = new DelayedTask(owner, 60000L) {
            @Override
            public void execute() {
                disconnect();
            }
        };
    }

    public final boolean isRemoteService() {
        return remote;
    }

    public final MeasurementUtils getUtils() {
        return ((MeasurementManager) owner).utils;
    }

    public final void runOnService(Runnable task) {
        checkOnWorkerThread();
        if (service != null) {
            task.run();
            touchIdle();
            return;
        }
        // Queued in arrival order until onConnected drains them.
        pending.pending.add(task);
        connectIfNeeded();
    }

    // Older services take consent without the DMA part.
    public final void resendConsentSettings(boolean withDma) {
        runOnService(new ServiceRunnable(this, withDma ? 1 : 0));
    }

    public final void touchIdle() {
        idleDisconnect.start();
    }

    // A bound remote service comes back by itself, so only an unbound client connects.
    public final void connectIfNeeded() {
        checkOnWorkerThread();
        if (service != null || connecting || connection != null) {
            return;
        }
        ServiceInfo info = MeasurementUtils.remoteService(getContext());
        // Decided again on each connect, so installing or removing the other package changes sides
        // at the next connect.
        remote = info != null;
        if (remote) {
            connection = new MeasurementConnection(this);
            getContext().bindService(new Intent(MeasurementService.ACTION).setComponent(
                    new ComponentName(info.packageName, info.name)), connection, Context.BIND_AUTO_CREATE);
            return;
        }
        connecting = true;
        // Kept across disconnects, so a reconnect reuses the same upload side and its database.
        if (uploadManager == null) {
            uploadManager = new UploadManager((MeasurementManager) owner);
        }
        // Posted, so that the upload side's own startup runs first.
        getWorker().post(() -> onConnected(new ServiceBinder(uploadManager)));
    }

    final void onConnected(MeasurementService connected) {
        checkOnWorkerThread();
        connecting = false;
        // Set before the queue drains, so a queued task that calls runOnService runs directly
        // instead of queueing again.
        service = connected;
        getLog().verbose.logArg("Connected to MeasurementService, remote", remote);
        new TaskRunnable(4, null, pending).run();
        touchIdle();
    }

    public final void disconnect() {
        checkOnWorkerThread();
        // Cancelling first stops the idle task from firing on a client that has already
        // disconnected.
        idleDisconnect.cancel();
        if (connection != null) {
            // Only a remote bind has a connection; the in-process side just drops its service
            // reference.
            getContext().unbindService(connection);
            connection = null;
        }
        service = null;
        connecting = false;
    }

    public final void requestAppInstanceId(AtomicReference<String> result) {
        checkOnWorkerThread();
        // With analytics storage denied, nothing is requested and result keeps whatever it held.
        if (!getPrefs().getConsent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
            getLog().notice.log("Analytics storage consent denied; will not get app instance id");
            return;
        }
        runOnService(() -> {
            try {
                // Runs once a service is set; the id is returned through result and also cached in
                // prefs.
                String id = service.getAppInstanceId(buildAppMetadata(false));
                result.set(id);
                getPrefs().instanceId.set(id);
            } catch (RemoteException e) {
                getLog().error.logArg("Failed to get app instance id", e);
            }
        });
    }

    public final AppMetadata buildAppMetadata(boolean withDma) {
        AppIdentity identity = getAppIdentity();
        MeasurementPrefs prefs = getPrefs();
        return new AppMetadata(getContext().getPackageName(), identity.getGmpAppId(), identity.version,
                prefs.getConsent().serialize(), withDma ? prefs.getPreferences().getString("dma_consent_settings", null) : null);
    }
}
