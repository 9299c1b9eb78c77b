/*
 * The worker-side api for consent, user properties, TCF data, collection state and trigger
 * registration, sharing prefs, log and worker with its manager. Methods that must run on the
 * worker check their thread, while setDmaConsent and setInstanceId post a TaskRunnable to the
 * worker instead. Trigger URIs wait in a list and are registered one at a time through the
 * platform's ad-services MeasurementManager. Each registration completes a DirectFuture whose
 * listener posts TaskRunnable case 21, with a TriggerCallback and that future, to the worker.
 */
package measurement;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.OutcomeReceiver;

import app.runner.TaskRunnable;
import com.google.android.gms.common.internal.TriggerCallback;
import concurrent.DirectFuture;
import session.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public final class MeasurementApi extends ApiBase {
    public TcfPrefListener prefListener;

    public ApiTask tcfTask;

    public final SessionState sessionState;

    public EventInterceptor eventInterceptor;

    public boolean collecting;

    public boolean registering;

    public int triggerStatus;

    private final List<TriggerUri> pendingTriggers = new ArrayList<>();

    private final SessionManager sessionManager;

    public MeasurementApi(MeasurementManager owner) {
        super(owner);
        sessionState = new SessionState(owner);
        sessionManager = new SessionManager(owner);
    }

    public final void setConsent(ConsentSettings consent, long timestamp, boolean merge) {
        checkOnWorkerThread();
        // With merge, the new settings replace only the types they initialise and keep the stored
        // ones for the rest, under the new source; without merge, the new settings replace the
        // stored consent entirely, including any UNINITIALIZED types.
        getPrefs().setConsent(merge ? consent.merge(getPrefs().getConsent()) : consent);
        getLog().verbose.logArgs("Setting consent, timestamp", consent, timestamp);
    }

    // The service takes the stored consent with the app's metadata.
    public final void applyConsent(ConsentSettings consent) {
        checkOnWorkerThread();
        getLog().verbose.logArg("Applying consent", consent);
        ServiceClient client = getServiceClient();
        // The consent argument only reaches the log here.
        client.runOnService(new ServiceRunnable(client, 1));
    }

    public final void setDmaConsent(DmaConsent consent, boolean merge) {
        // Nothing stored parses as an unset status at source 100, so merging against it keeps just
        // this consent's statuses.
        DmaConsent stored = DmaConsent.parse(getPrefs().getPreferences().getString("dma_consent_settings", null));
        getWorker().post(new TaskRunnable(15, this, merge ? consent.merge(stored) : consent));
    }

    public final void setUserProperty(String appId, String name, String value, boolean fromApp, long timestamp) {
        checkOnWorkerThread();
        if ("allow_personalized_ads".equals(name)) {
            // Any value other than "true" (case ignored), including null, stores false.
            getPrefs().adPersonalization.set(Boolean.parseBoolean(value));
        }
        getLog().verbose.logArgs("Setting user property", name, value);
    }

    // Keeps the IABTCF_ values as they stand, in key order.
    public final void updateTcfData() {
        checkOnWorkerThread();
        TreeMap<String, Object> tcf = new TreeMap<>(getPrefs().getDefaultPreferences().getAll());
        // Example: keys IABTCF_gdprApplies=1 and other_key=x leave only the first, stored as the
        // string {IABTCF_gdprApplies=1}.
        tcf.keySet().removeIf(key -> !key.startsWith("IABTCF_"));
        getPrefs().tcfData.set(tcf.toString());
        getLog().debug.logArg("TCF data updated", tcf);
    }

    public final void setInstanceId(String id) {
        getWorker().post(new TaskRunnable(12, id, this));
    }

    public final void startCollection() {
        checkOnWorkerThread();
        collecting = true;
        getLog().debug.log("Collection started");
    }

    // A null choice is dropped, leaving the manifest to decide.
    public final void setCollectionEnabled(Boolean enabled, boolean persist) {
        checkOnWorkerThread();
        // Without persist nothing is written; either way, collecting follows the manager's current
        // decision.
        if (persist) {
            SharedPreferences.Editor editor = getPrefs().getPreferences().edit();
            (enabled == null ? editor.remove("measurement_enabled") : editor.putBoolean("measurement_enabled", enabled)).apply();
        }
        if (((MeasurementManager) owner).isCollectionEnabled()) {
            startCollection();
        } else {
            collecting = false;
        }
    }

    public final List<TriggerUri> getPendingTriggers() {
        // Returns the live list, so any trigger a caller adds changes what registerNextTrigger
        // takes next.
        return pendingTriggers;
    }

    // One registration at a time: the next starts when this one's callback has run.
    public final void registerNextTrigger() {
        checkOnWorkerThread();
        // A call made while a registration is in flight returns at once; onFailure clears
        // registering and calls this method again.
        if (registering || pendingTriggers.isEmpty()) {
            return;
        }
        // Triggers are taken from the front, in the order they were queued.
        TriggerUri trigger = pendingTriggers.remove(0);
        registering = true;
        DirectFuture future = new DirectFuture();
        // The listener is run through the worker's post, so the callback's worker-thread check
        // holds no matter which thread completes the future.
        future.addListener(new TaskRunnable(21, new TriggerCallback(this, trigger), future), getWorker()::post);
        try {
            // Runnable::run delivers the outcome on the thread the platform calls back on, and
            // either outcome completes the future.
            android.adservices.measurement.MeasurementManager.get(getContext()).registerTrigger(Uri.parse(trigger.uri),
                    Runnable::run, new OutcomeReceiver<Object, Exception>() {
                        @Override
                        public void onResult(Object result) {
                            future.set(result);
                        }

                        @Override
                        public void onError(Exception error) {
                            future.setException(error);
                        }
                    });
        } catch (RuntimeException e) {
            // A runtime exception from the platform call fails the future in the same way as
            // onError does.
            future.setException(e);
        }
    }

    public final SessionManager getSessionManager() {
        return sessionManager;
    }
}
