/*
 * A Runnable that performs one of two dozen small, unrelated jobs, chosen by an integer type code,
 * on two untyped operands, arg and target, whose classes depend on that code. The jobs cover
 * opening an overflow menu popup, stopping or tracking activities during recreation, delivering
 * loader results, handling messenger IPC connections and request timeouts, starting the
 * measurement and upload components, applying consent, registering trigger URIs, passing a
 * finished future to its callback and feeding items or signals to a processor. Any code without
 * its own branch runs a loop that drains a serial dispatcher's queue and may re-dispatch this same
 * instance, which is why target is mutable. Each branch casts the operands without checking, so a
 * wrong pairing of code and operands surfaces as a ClassCastException.
 */
package app.runner;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.common.internal.TriggerCallback;
import com.google.android.gms.internal.measurement.BundleReceiver;
import com.google.android.gms.internal.measurement.InitData;
import com.google.android.gms.internal.measurement.TriggerUriSwitch;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import checks.Checks;
import common.MultiReceiver;
import common.StringNode;
import compat.ContextHelper;
import concurrent.BaseFuture;
import concurrent.DirectFuture;
import concurrent.FailureValue;
import coroutines.EmptyContext;
import errors.RequestException;
import futures.InternalFuture;
import loader.AsyncLoader;
import loader.LoadListener;
import loader.LoadTask;
import measurement.ApiBase;
import measurement.ApiRunnable;
import measurement.ApiTask;
import measurement.AppIdentity;
import measurement.AppMetadata;
import measurement.BatchBuilder;
import measurement.ConditionalProperty;
import measurement.Config;
import measurement.ConfigProvider;
import measurement.ConsentSettings;
import measurement.ConsentStatus;
import measurement.ConsentType;
import measurement.DelayedTask;
import measurement.DmaConsent;
import measurement.Evaluator;
import measurement.EventInterceptor;
import measurement.Flag;
import measurement.Flags;
import measurement.InitParams;
import measurement.LocalStore;
import measurement.LogChannel;
import measurement.Logger;
import measurement.LongPref;
import measurement.MeasurementApi;
import measurement.MeasurementConnection;
import measurement.MeasurementDatabase;
import measurement.MeasurementHost;
import measurement.MeasurementManager;
import measurement.MeasurementPrefs;
import measurement.MeasurementService;
import measurement.MeasurementUtils;
import measurement.ScreenInfo;
import measurement.ServiceBinder;
import measurement.ServiceClient;
import measurement.ServiceRunnable;
import measurement.SessionState;
import measurement.SessionTracker;
import measurement.StartupComponent;
import measurement.StringPref;
import measurement.TcfPrefListener;
import measurement.ThreadChecks;
import measurement.TriggerUri;
import measurement.UploadManager;
import measurement.UploadMonitor;
import measurement.UploadPrefs;
import measurement.UploadTracker;
import measurement.UploadUtils;
import measurement.Worker;
import menu.MenuCallback;
import menu.MenuModel;
import menu.PopupHelper;
import messenger.Connection;
import messenger.ConnectionTask;
import messenger.Request;
import observable.LoaderData;
import pipeline.Item;
import pipeline.Processor;
import queue.PendingQueue;
import recreation.RecreationCallbacks;
import recreation.Recreator;
import scheduling.SerialDispatcher;
import session.SessionManager;
import signals.Signal;
import tasks.ServiceTask;
import text.ToStringBuilder;
import v4.ExceptionHandlers;
import wrappers.PackageChecks;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

// Runs one of several small tasks, chosen by its type code.
public final class TaskRunnable implements Runnable {
    /**
     * Set once at construction, so an instance always takes the same branch in run() and the same
     * form in toString().
     */
    public final int type;

    /**
     * First operand: for example a MenuPresenter for code 0, a LoadTask for code 5, a
     * MeasurementManager for code 9 and a SerialDispatcher for the default loop.
     */
    public final Object arg;

    /**
     * Second operand. It is not final because the default loop overwrites it with each next queued
     * Runnable, so a re-dispatched instance resumes with the task still to run.
     */
    public Object target;

    /**
     * Parameters come in the order type, arg, target. The constructor taking (target, arg, type)
     * reverses this order, so callers must match their argument order to the constructor they use.
     */
    public TaskRunnable(int type, Object arg, Object target) {
        this.type = type;
        this.arg = arg;
        this.target = target;
    }

    /**
     * Handles code 6. target is the Connection and arg the binder handed over by the service
     * connection. The whole body holds the connection's lock, so the messenger, the state and any
     * failure are set as one step for other code that synchronizes on the same connection.
     */
    private final void handleServiceConnected() {
        final Connection client = (Connection) this.target;
        final IBinder binder = (IBinder) this.arg;
        synchronized (client) {
            // A null binder skips wrapping entirely and fails the connection with a fixed message.
            if (binder != null) {
                try {
                    // If wrapping the binder throws RemoteException, the connection fails with
                    // that exception's message and the state is left unchanged.
                    client.messenger = new MessengerWrapper(binder);
                } catch (RemoteException e) {
                    client.fail(0, e.getMessage());
                    return;
                }
                // The state is set to 2 only after the messenger exists, and only then is a
                // ConnectionTask queued on the client's executor.
                client.state = 2;
                client.client.executor.execute(new ConnectionTask(client, 0));
                return;
            }
            client.fail(0, "Null service connection");
        }
    }

    /**
     * Each case casts arg and target to the classes its creator supplied and returns. Only the
     * default case can hand this same instance back to a dispatcher instead of finishing.
     */
    @Override
    public final void run() {
        // Codes 0 to 23 have explicit branches; every other code falls to the serial dispatch loop
        // in default.
        // Only the default branch uses this, to bound how many queued tasks run before yielding.
        int runCount = 0;
        switch (this.type) {
            case 0: {
                // The menu's callback is told about the mode change before any popup is shown.
                // This step is skipped if either the menu or its callback is null.
                MenuModel menu = ((MenuPresenter) this.arg).menu;
                if (menu != null) {
                    MenuCallback callback = menu.callback;
                    if (callback != null) {
                        callback.onModeChange(menu);
                    }
                }
                // A popup is attempted only while the menu view is attached to a window, which is
                // when it has a window token. On every path postedOpenRunnable is cleared
                // afterwards, even when nothing was shown.
                View view = ((MenuPresenter) this.arg).menuView;
                if (view != null && view.getWindowToken() != null) {
                    PopupHelper popup = (OverflowPopup) this.target;
                    // tryShow is tried first. If it fails, show(0, 0, false, false) is used only
                    // when an anchor view exists. The presenter records this popup as its
                    // overflowPopup only on one of those two showing paths.
                    if (!popup.tryShow()) {
                        if (popup.anchorView != null) {
                            popup.show(0, 0, false, false);
                            ((MenuPresenter) this.arg).overflowPopup = (OverflowPopup) this.target;
                        }
                    } else {
                        ((MenuPresenter) this.arg).overflowPopup = (OverflowPopup) this.target;
                    }
                }
                ((MenuPresenter) this.arg).postedOpenRunnable = null;
                return;
            }
            // Records arg as the activity the recreation callbacks currently track.
            case 1:
                ((RecreationCallbacks) this.target).currentActivity = this.arg;
                return;
            // target is the Application and arg the callbacks object, which stops receiving
            // lifecycle events from here on.
            case 2:
                ((Application) this.target).unregisterActivityLifecycleCallbacks((RecreationCallbacks) this.arg);
                return;
            case 3:
                try {
                    // The variant that takes a reason string is used when its Method was found.
                    // Otherwise the two-argument performStop is invoked with the same activity
                    // token and false.
                    Method method = Recreator.performStopWithReason;
                    if (method != null) {
                        method.invoke(this.target, this.arg, Boolean.FALSE, "AppCompat recreation");
                    } else {
                        Recreator.performStop.invoke(this.target, this.arg, Boolean.FALSE);
                    }
                } catch (InvocationTargetException e) {
                    // invoke wraps what the stop itself throws, so its cause is held to the rule below.
                    Throwable cause = e.getCause();
                    // Only a cause whose exact class is RuntimeException, not a subclass, and
                    // whose message starts with "Unable to stop" is rethrown. Every other cause is
                    // logged together with its wrapper and then dropped.
                    if (cause.getClass() == RuntimeException.class && cause.getMessage() != null
                            && cause.getMessage().startsWith("Unable to stop")) {
                        throw (RuntimeException) cause;
                    }
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", e);
                } catch (RuntimeException e) {
                    // The same exact-class and message rule applies to runtime exceptions thrown
                    // directly rather than wrapped. Unlike the other two catch blocks, this one
                    // drops everything else without logging.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null
                            && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                } catch (Throwable th) {
                    // Anything else, such as an IllegalAccessException from invoke, is logged and
                    // dropped.
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", th);
                }
                return;
            case 4:
                // An empty pending list makes this a no-op, and flush is not called.
                if (!((PendingQueue) this.target).pending.isEmpty()) {
                    ((PendingQueue) this.target).flush();
                }
                return;
            case 5: {
                // target holds the loaded result. arg is the task that produced it and that links
                // back to its loader.
                LoadTask task = (LoadTask) this.arg;
                Object result = this.target;
                // The result of a cancelled task is discarded. If the loader was waiting on this
                // task to finish cancelling, that wait is cleared and the next pending task
                // starts.
                if (task.cancelled.get()) {
                    AsyncLoader loader = task.loader;
                    if (loader.cancellingTask == task) {
                        loader.cancellingTask = null;
                        loader.executePendingTask();
                    }
                } else {
                    AsyncLoader loader = task.loader;
                    // A task that is no longer the loader's current one is handled like a
                    // cancelled task: its result is dropped, and at most cancellingTask is
                    // released.
                    if (loader.task != task) {
                        if (loader.cancellingTask == task) {
                            loader.cancellingTask = null;
                            loader.executePendingTask();
                        }
                    } else if (!loader.abandoned) {
                        loader.task = null;
                        LoadListener listener = loader.listener;
                        if (listener != null) {
                            LoaderData data = (LoaderData) listener;
                            // On the main looper the result is delivered at once. On any other
                            // thread it goes through deliverLater instead.
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                data.deliverNow(result);
                            } else {
                                data.deliverLater(result);
                            }
                        }
                    }
                }
                // Status 3 is set on every path, after any delivery has happened.
                task.status = 3;
                return;
            }
            case 6:
                handleServiceConnected();
                return;
            case 7: {
                // Runs when a request's timeout expires. arg supplies only the request id; the
                // live entry is looked up again in the connection's map.
                final Connection connection = (Connection) this.target;
                int requestId = ((Request) this.arg).id;
                // Under the connection lock, if no request with this id remains in the map, the
                // timeout does nothing.
                synchronized (connection) {
                    final Request request = connection.requests.get(requestId);
                    if (request != null) {
                        Log.w("MessengerIpcClient", "Timing out request: " + requestId);
                        // The entry is removed before it is failed, so the same id cannot be timed
                        // out twice. finishIfIdle then runs, with no entry left for this request.
                        connection.requests.remove(requestId);
                        request.fail(new RequestException("Timed out waiting for response", null));
                        connection.finishIfIdle();
                    }
                }
                return;
            }
            case 8: {
                ((MeasurementHost) this.target).ensureReady();
                // On the main thread this same instance is re-posted to the worker, so the rest of
                // the step always runs on the worker. ensureReady therefore runs on both passes.
                if (ThreadChecks.isMainThread()) {
                    ((MeasurementHost) this.target).getWorker().post(this);
                } else {
                    // A non-zero scheduledAt means the task is still scheduled. It is reset to 0
                    // before execute, so a second delivery of the same scheduling finds 0 and
                    // skips the task.
                    boolean wasScheduled = ((DelayedTask) this.arg).scheduledAt != 0L;
                    ((DelayedTask) this.arg).scheduledAt = 0L;
                    if (wasScheduled) {
                        ((DelayedTask) this.arg).execute();
                    }
                }
                return;
            }
            case 9: {
                // Starts up measurement on the worker thread. It builds the core components,
                // initializes three of them exactly once, marks the manager ready, then applies
                // consent, the TCF listener, first-open, session, collection and trigger setup,
                // and finally sets the startup flag.
                MeasurementManager manager = (MeasurementManager) this.arg;
                InitParams params = (InitParams) this.target;
                Worker worker = manager.worker;
                // The worker must exist and this must already be running on its thread, otherwise
                // the checks fail before any component is built.
                MeasurementManager.checkInitialized(worker);
                worker.checkOnWorkerThread();
                // Each new component is started or initialized before it is stored on the manager,
                // so no other code reaches it half-built.
                StartupComponent startup = new StartupComponent(manager);
                startup.start();
                manager.startupComponent = startup;
                long version = params.version;
                AppIdentity identity = new AppIdentity(manager);
                // The identity's cached id and its timestamp are reset, and its version is taken
                // from the init params before initialize runs.
                identity.idTimestamp = 0L;
                identity.cachedId = null;
                identity.version = version;
                identity.initialize();
                manager.appIdentity = identity;
                LocalStore localStore = new LocalStore(manager);
                localStore.initialize();
                manager.localStore = localStore;
                ServiceClient serviceClient = new ServiceClient(manager);
                serviceClient.initialize();
                manager.serviceClient = serviceClient;
                MeasurementUtils utils = manager.utils;
                // Each of utils, prefs and appIdentity may be initialized only once. A second run
                // throws IllegalStateException, and each success increments initializedComponents,
                // which is compared with expectedComponents below.
                if (utils.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                utils.prepare();
                ((MeasurementManager) utils.owner).initializedComponents.incrementAndGet();
                utils.initialized = true;
                MeasurementPrefs prefs = manager.prefs;
                if (prefs.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                prefs.loadPreferences();
                ((MeasurementManager) prefs.owner).initializedComponents.incrementAndGet();
                prefs.initialized = true;
                AppIdentity appIdentity = manager.appIdentity;
                if (appIdentity.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                appIdentity.loadAppInfo();
                ((MeasurementManager) appIdentity.owner).initializedComponents.incrementAndGet();
                appIdentity.initialized = true;
                Logger log = manager.log;
                MeasurementManager.checkInitialized(log);
                LogChannel info = log.info;
                info.logArg("App measurement initialized, version", 106000L);
                MeasurementManager.checkInitialized(log);
                info.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                String debugAppId = identity.getDebugAppId();
                // The debug-mode hints are logged only when no override app id is set. The message
                // chosen depends on whether isDebugApp matches the identity's debug id against the
                // configured debug app.
                if (TextUtils.isEmpty(manager.overrideAppId)) {
                    String message;
                    if (utils.isDebugApp(debugAppId, manager.config.debugApp)) {
                        MeasurementManager.checkInitialized(log);
                        message = "Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.";
                    } else {
                        MeasurementManager.checkInitialized(log);
                        message = "To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app "
                                + debugAppId;
                    }
                    info.log(message);
                }
                MeasurementManager.checkInitialized(log);
                log.debug.log("Debug-level message logging enabled");
                int expected = manager.expectedComponents;
                AtomicInteger initializedCount = manager.initializedComponents;
                // A mismatch between expected and initialized component counts is only logged. The
                // manager is still marked ready.
                if (expected != initializedCount.get()) {
                    MeasurementManager.checkInitialized(log);
                    log.error.logArgs("Not all components initialized", expected, initializedCount.get());
                }
                manager.ready = true;
                // measurement is the same manager as above, since both come from this.arg. The
                // second half of the startup just uses new names for it.
                MeasurementManager measurement = (MeasurementManager) this.arg;
                InitData initData = ((InitParams) this.target).initData;
                Worker measurementWorker = measurement.worker;
                MeasurementManager.checkInitialized(measurementWorker);
                measurementWorker.checkOnWorkerThread();
                // The app receiver is registered only when the trigger switch and the triggerUris
                // flag are both on and getTriggerSupport returns 1.
                boolean triggersEnabled = TriggerUriSwitch.isEnabled();
                MeasurementUtils measurementUtils = measurement.utils;
                Config config = measurement.config;
                if (triggersEnabled && config.isEnabled(null, Flags.triggerUris)) {
                    MeasurementManager.checkComponent(measurementUtils);
                    measurementUtils.checkOnWorkerThread();
                    if (measurementUtils.getTriggerSupport() == 1L) {
                        measurementUtils.checkOnWorkerThread();
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                        MeasurementManager owner = (MeasurementManager) measurementUtils.owner;
                        MultiReceiver receiver = new MultiReceiver(owner, 3, 0);
                        // RECEIVER_EXPORTED lets broadcasts sent from outside this app reach the
                        // receiver.
                        ContextHelper.registerReceiver(measurementUtils.getContext(), receiver, intentFilter,
                                Context.RECEIVER_EXPORTED);
                        measurementUtils.getLog().debug.log("Registered app receiver");
                    }
                }
                MeasurementPrefs measurementPrefs = measurement.prefs;
                MeasurementManager.checkComponent(measurementPrefs);
                // Starts from the stored consent. The manifest defaults below can replace it
                // before applyConsent runs.
                ConsentSettings consent = measurementPrefs.getConsent();
                ConsentStatus adStorage = config.getManifestConsent("google_analytics_default_allow_ad_storage", false);
                ConsentStatus analyticsStorage = config.getManifestConsent("google_analytics_default_allow_analytics_storage", false);
                ConsentStatus uninitialized = ConsentStatus.UNINITIALIZED;
                ConsentType analyticsType = ConsentType.ANALYTICS_STORAGE;
                long startTime = measurement.startTime;
                MeasurementApi api = measurement.api;
                ConsentSettings newConsent;
                // This block leaves newConsent non-null in two cases. First, either manifest
                // storage default is set and source -10 may override the stored consent_source
                // (read with default 100), which gives a map of both manifest values. Second, no
                // GMP app id is set and the init bundle's consent, tagged source 30, may override
                // and has at least one status that is not UNINITIALIZED.
                manifestConsent: {
                    if (adStorage == uninitialized && analyticsStorage == uninitialized
                            || !ConsentSettings.canOverride(-10, measurementPrefs.getPreferences().getInt("consent_source", 100))) {
                        storedConsent: {
                            // With a GMP app id and a stored consent source of 0, 10, 30 or 40,
                            // default settings tagged -10 are written straight away with false as
                            // the last flag, and newConsent stays null.
                            if (!TextUtils.isEmpty(measurement.getAppIdentity().getGmpAppId())) {
                                int source = consent.source;
                                if (source == 0 || source == 10 || source == 30 || source == 40) {
                                    MeasurementManager.checkStarted(api);
                                    api.setConsent(new ConsentSettings(-10), startTime, false);
                                    break storedConsent;
                                }
                            }
                            if (TextUtils.isEmpty(measurement.getAppIdentity().getGmpAppId()) && initData != null && initData.consent != null
                                    && ConsentSettings.canOverride(30, measurementPrefs.getPreferences().getInt("consent_source", 100))) {
                                newConsent = ConsentSettings.fromBundle(30, initData.consent);
                                Iterator iterator = newConsent.statuses.values().iterator();
                                // The loop stops at the first status that is not UNINITIALIZED and
                                // keeps the bundle's settings. If every status is UNINITIALIZED,
                                // the iterator runs out and newConsent ends up null. For example,
                                // ad storage GRANTED with the rest UNINITIALIZED keeps the bundle.
                                do {
                                    if (!iterator.hasNext()) {
                                        break storedConsent;
                                    }
                                } while (iterator.next() == ConsentStatus.UNINITIALIZED);
                                break manifestConsent;
                            }
                        }
                        newConsent = null;
                    } else {
                        EnumMap map = new EnumMap<>(ConsentType.class);
                        map.put(ConsentType.AD_STORAGE, adStorage);
                        map.put(analyticsType, analyticsStorage);
                        newConsent = new ConsentSettings(map, -10);
                    }
                }
                // A chosen newConsent is written with true as the last flag and also replaces
                // consent, so applyConsent below sees it.
                if (newConsent != null) {
                    MeasurementManager.checkStarted(api);
                    api.setConsent(newConsent, startTime, true);
                    consent = newConsent;
                }
                MeasurementManager.checkStarted(api);
                // applyConsent runs on every path, with either the stored consent or the one
                // chosen above.
                api.applyConsent(consent);
                measurementPrefs.checkOnWorkerThread();
                // The stored DMA source decides below whether manifest or init-bundle DMA values
                // may replace what was saved earlier.
                int dmaSource = DmaConsent.parse(measurementPrefs.getPreferences().getString("dma_consent_settings", null)).source;
                // The manifest ad personalization default is only logged here and is not applied
                // in this step.
                ConsentStatus adPersonalization = config.getManifestConsent("google_analytics_default_allow_ad_personalization_signals", true);
                Logger measurementLog = measurement.log;
                if (adPersonalization != uninitialized) {
                    MeasurementManager.checkInitialized(measurementLog);
                    measurementLog.verbose.logArg("Default ad personalization consent from Manifest", adPersonalization);
                }
                ConsentStatus adUserData = config.getManifestConsent("google_analytics_default_allow_ad_user_data", true);
                // The DMA choices are checked in order. A manifest ad_user_data value wins if
                // source -10 may override the stored source. Next, with a GMP app id and a stored
                // source of 0 or 30, a DMA consent with a null status is set. Otherwise the init
                // bundle is tried.
                if (adUserData != uninitialized && ConsentSettings.canOverride(-10, dmaSource)) {
                    MeasurementManager.checkStarted(api);
                    EnumMap map = new EnumMap<>(ConsentType.class);
                    map.put(ConsentType.AD_USER_DATA, adUserData);
                    api.setDmaConsent(new DmaConsent(map, -10, null, null), true);
                } else if (!TextUtils.isEmpty(measurement.getAppIdentity().getGmpAppId()) && (dmaSource == 0 || dmaSource == 30)) {
                    // With a GMP app id and a stored DMA source of 0 or 30, a DMA consent with a
                    // null status and source -10 replaces the stored one.
                    MeasurementManager.checkStarted(api);
                    api.setDmaConsent(new DmaConsent((Boolean) null, -10, null, null), true);
                } else {
                    // As with storage consent, the bundle's DMA settings are applied only if at
                    // least one status is not UNINITIALIZED.
                    storedDma: {
                        if (TextUtils.isEmpty(measurement.getAppIdentity().getGmpAppId()) && initData != null && initData.consent != null
                                && ConsentSettings.canOverride(30, dmaSource)) {
                            DmaConsent dmaConsent = DmaConsent.fromBundle(30, initData.consent);
                            Iterator iterator = dmaConsent.statuses.values().iterator();
                            do {
                                if (!iterator.hasNext()) {
                                    break storedDma;
                                }
                            } while (iterator.next() == ConsentStatus.UNINITIALIZED);
                            MeasurementManager.checkStarted(api);
                            api.setDmaConsent(dmaConsent, true);
                        }
                    }
                    // allow_personalized_ads is set from the init bundle only when no GMP app id
                    // exists and nothing is stored yet for ad personalization.
                    if (TextUtils.isEmpty(measurement.getAppIdentity().getGmpAppId()) && initData != null && initData.consent != null
                            && measurementPrefs.adPersonalization.get() == null) {
                        Boolean allowAds = DmaConsent.parseAdPersonalization(initData.consent);
                        if (allowAds != null) {
                            MeasurementManager.checkStarted(api);
                            String appId = initData.appId;
                            String allowValue = allowAds.toString();
                            // The property value is the Boolean's string form, "true" or "false",
                            // stamped with the current wall-clock time.
                            api.setUserProperty(appId, "allow_personalized_ads", allowValue, false, System.currentTimeMillis());
                        }
                    }
                }
                // A missing manifest flag counts as enabled. Only an explicit false skips the TCF
                // listener.
                Boolean tcfEnabled = config.getManifestFlag("google_analytics_tcf_data_enabled");
                if (tcfEnabled == null || tcfEnabled) {
                    MeasurementManager.checkInitialized(measurementLog);
                    measurementLog.debug.log("TCF client enabled.");
                    MeasurementManager.checkStarted(api);
                    api.checkOnWorkerThread();
                    api.getLog().debug.log("Register tcfPrefChangeListener.");
                    // The listener and its ApiTask are created once per api and reused later. The
                    // field keeps a strong reference, which matters because SharedPreferences
                    // holds registered listeners only weakly.
                    if (api.prefListener == null) {
                        MeasurementManager apiOwner = (MeasurementManager) api.owner;
                        api.tcfTask = new ApiTask(api, apiOwner, 1);
                        TcfPrefListener listener = new TcfPrefListener();
                        listener.api = api;
                        api.prefListener = listener;
                    }
                    api.getPrefs().getDefaultPreferences().registerOnSharedPreferenceChangeListener(api.prefListener);
                    MeasurementManager.checkStarted(api);
                    api.updateTcfData();
                }
                // First-open time is written only when its stored value is still 0, and then it is
                // set to this startup's start time.
                LongPref firstOpen = measurementPrefs.firstOpenTime;
                if (firstOpen.get() == 0L) {
                    MeasurementManager.checkInitialized(measurementLog);
                    measurementLog.verbose.logArg("Persisting first open", startTime);
                    firstOpen.set(startTime);
                }
                MeasurementManager.checkStarted(api);
                SessionState sessionState = api.sessionState;
                // Stored session data is cleared only for a session that exists and has expired.
                if (sessionState.hasSession() && sessionState.isExpired()) {
                    MeasurementPrefs statePrefs = sessionState.manager.prefs;
                    MeasurementManager.checkComponent(statePrefs);
                    statePrefs.storedSessionData.set(null);
                }
                // If measurement is disabled but collection is enabled, this block only logs
                // missing permissions and registrations. Otherwise it handles app ids and instance
                // id and then starts collection and the session timer. A missing app id breaks out
                // of the block before collection starts.
                collection: {
                    if (!measurement.isEnabled()) {
                        if (measurement.isCollectionEnabled()) {
                            MeasurementManager.checkComponent(measurementUtils);
                            if (!measurementUtils.hasPermission("android.permission.INTERNET")) {
                                MeasurementManager.checkInitialized(measurementLog);
                                measurementLog.error.log("App is missing INTERNET permission");
                            }
                            if (!measurementUtils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                                MeasurementManager.checkInitialized(measurementLog);
                                measurementLog.error.log("App is missing ACCESS_NETWORK_STATE permission");
                            }
                            Context context = measurement.context;
                            // The receiver and service registration checks are skipped for instant
                            // apps and when the config says to skip them.
                            if (!PackageChecks.get(context).isInstant() && !config.skipServiceChecks()) {
                                if (!MeasurementUtils.isReceiverEnabled(context)) {
                                    MeasurementManager.checkInitialized(measurementLog);
                                    measurementLog.error.log("AppMeasurementReceiver not registered/enabled");
                                }
                                if (!MeasurementUtils.isServiceEnabled(context)) {
                                    MeasurementManager.checkInitialized(measurementLog);
                                    measurementLog.error.log("AppMeasurementService not registered/enabled");
                                }
                            }
                            // This error is logged whenever this branch runs, whether or not any
                            // of the checks above found a problem.
                            MeasurementManager.checkInitialized(measurementLog);
                            measurementLog.error.log("Uploading is not possible. App measurement disabled");
                        }
                    } else {
                        boolean noGmpAppId = TextUtils.isEmpty(measurement.getAppIdentity().getGmpAppId());
                        StringPref instanceId = measurementPrefs.instanceId;
                        // The app id comparison runs when either a GMP app id or an admob app id
                        // is present, and is skipped when both are empty.
                        appIds: {
                            if (noGmpAppId) {
                                AppIdentity ids = measurement.getAppIdentity();
                                ids.checkInitialized();
                                if (TextUtils.isEmpty(ids.admobAppId)) {
                                    break appIds;
                                }
                            }
                            measurement.checkReady();
                            String gmpAppId = measurement.getAppIdentity().getGmpAppId();
                            measurementPrefs.checkOnWorkerThread();
                            String storedGmpAppId = measurementPrefs.getPreferences().getString("gmp_app_id", null);
                            AppIdentity ids = measurement.getAppIdentity();
                            ids.checkInitialized();
                            String admobAppId = ids.admobAppId;
                            measurementPrefs.checkOnWorkerThread();
                            // If either id differs from the stored one, all local state tied to
                            // the old ids is reset. Either way, both current ids are then saved
                            // for the next comparison.
                            if (MeasurementUtils.appIdsChanged(gmpAppId, storedGmpAppId, admobAppId,
                                    measurementPrefs.getPreferences().getString("admob_app_id", null))) {
                                MeasurementManager.checkInitialized(measurementLog);
                                measurementLog.info.log("Rechecking which service to use due to a GMP App Id change");
                                measurementPrefs.checkOnWorkerThread();
                                Boolean measurementEnabled;
                                // measurement_enabled is read before the clear so it can be
                                // written back, which makes it the only key that survives the
                                // reset.
                                if (measurementPrefs.getPreferences().contains("measurement_enabled")) {
                                    measurementEnabled = measurementPrefs.getPreferences().getBoolean("measurement_enabled", true);
                                } else {
                                    measurementEnabled = null;
                                }
                                SharedPreferences.Editor editor = measurementPrefs.getPreferences().edit();
                                // clear removes every key in this preferences file. Its apply is
                                // queued before editor2's, so the restored value is not wiped
                                // afterwards.
                                editor.clear();
                                editor.apply();
                                if (measurementEnabled != null) {
                                    measurementPrefs.checkOnWorkerThread();
                                    SharedPreferences.Editor editor2 = measurementPrefs.getPreferences().edit();
                                    editor2.putBoolean("measurement_enabled", measurementEnabled);
                                    editor2.apply();
                                }
                                // The local store is reset, and the service connection is dropped
                                // and opened again.
                                MeasurementManager.checkStarted(measurement.localStore);
                                measurement.localStore.resetData();
                                measurement.serviceClient.disconnect();
                                measurement.serviceClient.connectIfNeeded();
                                // First-open is reset to this start time and the instance id is
                                // cleared, as if the app were opened for the first time.
                                firstOpen.set(startTime);
                                instanceId.set(null);
                            }
                            String newGmpAppId = measurement.getAppIdentity().getGmpAppId();
                            measurementPrefs.checkOnWorkerThread();
                            SharedPreferences.Editor editor = measurementPrefs.getPreferences().edit();
                            editor.putString("gmp_app_id", newGmpAppId);
                            editor.apply();
                            AppIdentity current = measurement.getAppIdentity();
                            current.checkInitialized();
                            String newAdmobAppId = current.admobAppId;
                            measurementPrefs.checkOnWorkerThread();
                            SharedPreferences.Editor editor2 = measurementPrefs.getPreferences().edit();
                            editor2.putString("admob_app_id", newAdmobAppId);
                            editor2.apply();
                        }
                        // Without analytics storage consent the stored instance id is cleared, so
                        // setInstanceId below receives whatever the cleared pref returns.
                        if (!measurementPrefs.getConsent().isGranted(analyticsType)) {
                            instanceId.set(null);
                        }
                        MeasurementManager.checkStarted(api);
                        api.setInstanceId(instanceId.get());
                        MeasurementManager.checkComponent(measurementUtils);
                        // The class is looked up only to test whether it is present. When it is
                        // absent, any stored rollouts state is cleared with a warning.
                        try {
                            measurementUtils.getContext().getClassLoader()
                                    .loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                        } catch (ClassNotFoundException e) {
                            StringPref rollouts = measurementPrefs.rolloutsState;
                            if (!TextUtils.isEmpty(rollouts.get())) {
                                MeasurementManager.checkInitialized(measurementLog);
                                measurementLog.warning.log("Remote config removed with active feature rollouts");
                                rollouts.set(null);
                            }
                        }
                        // Collection, the session timer and the service calls below need a GMP or
                        // admob app id. With neither, control jumps past the collection block.
                        if (TextUtils.isEmpty(measurement.getAppIdentity().getGmpAppId())) {
                            AppIdentity ids = measurement.getAppIdentity();
                            ids.checkInitialized();
                            if (TextUtils.isEmpty(ids.admobAppId)) {
                                break collection;
                            }
                        }
                        boolean collectionEnabled = measurement.isCollectionEnabled();
                        SharedPreferences deferredPrefs = measurementPrefs.preferences;
                        // The deferred-collection flag is written only when the key is absent or
                        // the preferences are not loaded, and not when the manifest marks
                        // collection deactivated. For example, collection enabled gives a deferred
                        // value of false.
                        if (deferredPrefs == null || !deferredPrefs.contains("deferred_analytics_collection")) {
                            Boolean deactivated = config.getManifestFlag("firebase_analytics_collection_deactivated");
                            if (deactivated == null || !deactivated) {
                                measurementPrefs.setDeferredCollection(!collectionEnabled);
                            }
                        }
                        if (collectionEnabled) {
                            MeasurementManager.checkStarted(api);
                            api.startCollection();
                        }
                        SessionTracker tracker = measurement.sessionTracker;
                        MeasurementManager.checkStarted(tracker);
                        tracker.timer.start();
                        // The AtomicReference passed in is not kept here, so the id only flows
                        // through whatever requestAppInstanceId does with it.
                        measurement.getServiceClient().requestAppInstanceId(new AtomicReference<>());
                        ServiceClient client = measurement.getServiceClient();
                        // The stored event parameters are sent together with freshly built app
                        // metadata in a ServiceTask with code 13.
                        Bundle bundle = measurementPrefs.eventParams.getBundle();
                        client.checkOnWorkerThread();
                        client.checkInitialized();
                        AppMetadata metadata = client.buildAppMetadata(false);
                        client.runOnService(new ServiceTask(client, metadata, bundle, 13));
                    }
                }
                // Trigger registration starts on a new thread under the same switch, flag and
                // support checks as the receiver above.
                if (TriggerUriSwitch.isEnabled() && config.isEnabled(null, Flags.triggerUris)) {
                    MeasurementManager.checkComponent(measurementUtils);
                    measurementUtils.checkOnWorkerThread();
                    if (measurementUtils.getTriggerSupport() == 1L) {
                        MeasurementManager.checkStarted(api);
                        ApiRunnable task = new ApiRunnable(api, 0);
                        new Thread(task).start();
                    }
                }
                // The startup flag is set at the end of every path that does not throw, including
                // the one that skips collection.
                measurementPrefs.startupFlag.set(true);
                return;
            }
            case 10: {
                ((ServiceBinder) this.arg).manager.verifyReady();
                // A property with a null value is removed, any other value is set. The package
                // name must be non-null in both branches, and nothing happens when no app metadata
                // exists for that package.
                if (((ConditionalProperty) this.target).property.getValue() == null) {
                    UploadManager manager = ((ServiceBinder) this.arg).manager;
                    ConditionalProperty property = (ConditionalProperty) this.target;
                    String packageName = property.packageName;
                    Checks.checkNotNull(packageName);
                    AppMetadata metadata = manager.getAppMetadata(packageName);
                    if (metadata != null) {
                        manager.removeProperty(property, metadata);
                    }
                } else {
                    UploadManager manager = ((ServiceBinder) this.arg).manager;
                    ConditionalProperty property = (ConditionalProperty) this.target;
                    String packageName = property.packageName;
                    Checks.checkNotNull(packageName);
                    AppMetadata metadata = manager.getAppMetadata(packageName);
                    if (metadata != null) {
                        manager.setProperty(property, metadata);
                    }
                }
                return;
            }
            // Queues new trigger URIs and then registers the next one. On SDKs below R the whole
            // list is ignored.
            case 11: {
                MeasurementApi api = (MeasurementApi) this.target;
                List triggers = (List) this.arg;
                api.checkOnWorkerThread();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    SparseArray timestamps = api.getPrefs().getTriggerTimestamps();
                    for (TriggerUri trigger : (List<TriggerUri>) triggers) {
                        // A trigger is skipped when its source already has a stored timestamp at
                        // or after its own. For example, with 500 stored for source 2, a source-2
                        // trigger at 400 is skipped and one at 600 is queued.
                        if (timestamps.contains(trigger.source) && (Long) timestamps.get(trigger.source) >= trigger.timestamp) {
                            continue;
                        }
                        api.getPendingTriggers().add(trigger);
                    }
                    // Called once after the loop, even if no trigger was added.
                    api.registerNextTrigger();
                }
                return;
            }
            // Replaces the cached id with arg and clears the identity's cache only for a real
            // change.
            case 12: {
                ApiBase api = (MeasurementApi) this.target;
                String id = (String) this.arg;
                AppIdentity identity = api.getAppIdentity();
                String cachedId = identity.cachedId;
                boolean changed = false;
                // Only a non-null previous id that differs counts as a change. Going from null to
                // "a" keeps the cache, "a" to "b" clears it, and "a" to "a" keeps it.
                if (cachedId != null && !cachedId.equals(id)) {
                    changed = true;
                }
                identity.cachedId = id;
                if (changed) {
                    api.getAppIdentity().clearCache();
                }
                return;
            }
            // Answers a session id request through the BundleReceiver in target.
            case 13: {
                SessionManager sessions = ((MeasurementApi) this.arg).getSessionManager();
                Long sessionId;
                // The id is withheld, and a null reply sent, when analytics storage consent is
                // denied, when the session has expired at the current time, or when the stored id
                // is 0.
                if (!sessions.getPrefs().getConsent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                    sessions.getLog().notice.log("Analytics storage consent denied; will not get session id");
                    sessionId = null;
                } else {
                    MeasurementPrefs prefs = sessions.getPrefs();
                    if (!prefs.isSessionExpired(System.currentTimeMillis()) && sessions.getPrefs().sessionId.get() != 0L) {
                        sessionId = sessions.getPrefs().sessionId.get();
                    } else {
                        sessionId = null;
                    }
                }
                // A present id goes out through deliverLong. An absent one is sent as a null
                // bundle, and a RemoteException from that send is only logged.
                if (sessionId != null) {
                    MeasurementUtils utils = ((MeasurementManager) ((MeasurementApi) this.arg).owner).utils;
                    MeasurementManager.checkComponent(utils);
                    utils.deliverLong((BundleReceiver) this.target, sessionId);
                } else {
                    try {
                        ((BundleReceiver) this.target).send(null);
                    } catch (RemoteException e) {
                        Logger log = ((MeasurementManager) ((MeasurementApi) this.arg).owner).log;
                        MeasurementManager.checkInitialized(log);
                        log.error.logArg("getSessionId failed with exception", e);
                    }
                }
                return;
            }
            // Sets collection enabled from the Boolean in target, with the second argument fixed
            // to true.
            case 14:
                ((MeasurementApi) this.arg).setCollectionEnabled((Boolean) this.target, true);
                return;
            // Saves a proposed DMA consent and passes it on to the service, but only when its
            // source may override the stored one.
            case 15: {
                MeasurementPrefs prefs = ((MeasurementApi) this.arg).getPrefs();
                DmaConsent consent = (DmaConsent) this.target;
                prefs.checkOnWorkerThread();
                DmaConsent stored = DmaConsent.parse(prefs.getPreferences().getString("dma_consent_settings", null));
                // canOverride compares the proposed source with the stored one. A lower-precedence
                // proposal is logged at info and nothing is saved or sent.
                if (ConsentSettings.canOverride(consent.source, stored.source)) {
                    SharedPreferences.Editor editor = prefs.getPreferences().edit();
                    editor.putString("dma_consent_settings", consent.serialized);
                    editor.apply();
                    Logger log = ((MeasurementApi) this.arg).getLog();
                    log.verbose.logArg("Setting DMA consent(FE)", consent);
                    ServiceClient client = ((MeasurementApi) this.arg).getServiceClient();
                    client.checkOnWorkerThread();
                    client.checkInitialized();
                    // A local client, or a remote one whose reported service version is at least
                    // 241200, gets a ServiceRunnable with code 1. Older remote services get
                    // resendConsentSettings(false) instead.
                    if (!client.isRemoteService() || client.getUtils().getServiceVersion() >= 241200) {
                        ServiceClient serviceClient = ((MeasurementApi) this.arg).getServiceClient();
                        serviceClient.checkOnWorkerThread();
                        serviceClient.checkInitialized();
                        serviceClient.runOnService(new ServiceRunnable(serviceClient, 1));
                    } else {
                        ((MeasurementApi) this.arg).getServiceClient().resendConsentSettings(false);
                    }
                } else {
                    Logger log = ((MeasurementApi) this.arg).getLog();
                    log.info.logArg("Lower precedence consent source ignored, proposed source", consent.source);
                }
                return;
            }
            // Installs or clears the event interceptor on the api in the worker thread.
            case 16: {
                MeasurementApi api = ((AppMeasurementDynamiteService) this.arg).manager.api;
                MeasurementManager.checkStarted(api);
                TriggerCallback interceptor = (TriggerCallback) this.target;
                api.checkOnWorkerThread();
                api.checkInitialized();
                // Setting null always clears it, and setting the same interceptor again is
                // allowed. A different interceptor while one is already set fails checkState.
                if (interceptor != null) {
                    EventInterceptor current = api.eventInterceptor;
                    if (interceptor != current) {
                        Checks.checkState("EventInterceptor already set.", current == null);
                    }
                }
                api.eventInterceptor = interceptor;
                return;
            }
            // Sends the current screen to the connected service.
            case 17: {
                ServiceClient client = (ServiceClient) this.arg;
                MeasurementService service = client.service;
                // With no service bound, the screen is dropped and an error is logged.
                if (service == null) {
                    client.getLog().error.log("Failed to send current screen to service");
                } else {
                    try {
                        ScreenInfo screen = (ScreenInfo) this.target;
                        // A null ScreenInfo is sent as id 0 with null name and class name, along
                        // with this app's package name.
                        if (screen == null) {
                            service.setCurrentScreen(0L, null, null, client.getContext().getPackageName());
                        } else {
                            service.setCurrentScreen(screen.id, screen.name, screen.className,
                                    client.getContext().getPackageName());
                        }
                        // The idle timer is touched only after a successful send. A
                        // RemoteException skips it and is logged.
                        client.touchIdle();
                    } catch (RemoteException e) {
                        client.getLog().error.logArg("Failed to send current screen to the service", e);
                    }
                }
                return;
            }
            // Handles a service disconnect on the worker thread.
            case 18: {
                ServiceClient client = ((MeasurementConnection) this.arg).client;
                ComponentName componentName = (ComponentName) this.target;
                client.checkOnWorkerThread();
                // Only a client that still holds a service clears it and reconnects. A repeated
                // disconnect finds null and does nothing.
                if (client.service != null) {
                    client.service = null;
                    client.getLog().verbose.logArg("Disconnected from device MeasurementService", componentName);
                    client.checkOnWorkerThread();
                    client.connectIfNeeded();
                }
                return;
            }
            // Pairs with the two-operand constructor that sets code 19: target is the
            // UploadManager and arg the Runnable to queue.
            case 19: {
                ((UploadManager) this.target).verifyReady();
                UploadManager manager = (UploadManager) this.target;
                Runnable runnable = (Runnable) this.arg;
                manager.getWorker().checkOnWorkerThread();
                // The pending list is created on first use. The runnable is appended before
                // runPendingTasks, so it runs after any earlier pending tasks.
                if (manager.pendingTasks == null) {
                    manager.pendingTasks = new ArrayList<>();
                }
                manager.pendingTasks.add(runnable);
                manager.runPendingTasks();
                return;
            }
            // Builds and initializes the upload components on the worker thread, then cleans up
            // storage and schedules an upload.
            case 20: {
                UploadManager manager = (UploadManager) this.arg;
                manager.getWorker().checkOnWorkerThread();
                // Each component is set up before it is stored on the manager. The config provider
                // must be non-null before it is attached to the config.
                manager.monitor = new UploadMonitor(manager);
                MeasurementDatabase database = new MeasurementDatabase(manager);
                database.setUp();
                manager.database = database;
                Config config = manager.getConfig();
                ConfigProvider provider = manager.configProvider;
                Checks.checkNotNull(provider);
                config.provider = provider;
                UploadPrefs uploadPrefs = new UploadPrefs(manager);
                uploadPrefs.setUp();
                manager.uploadPrefs = uploadPrefs;
                UploadUtils uploadUtils = new UploadUtils(manager);
                uploadUtils.setUp();
                manager.uploadUtils = uploadUtils;
                Evaluator evaluator = new Evaluator(manager);
                evaluator.setUp();
                manager.evaluator = evaluator;
                BatchBuilder batchBuilder = new BatchBuilder(manager);
                batchBuilder.setUp();
                manager.batchBuilder = batchBuilder;
                manager.tracker = new UploadTracker(manager);
                // A mismatch between registered and expected component counts is only logged.
                // initialized is set to true anyway.
                if (manager.registeredComponents != manager.expectedComponents) {
                    Logger log = manager.getLog();
                    log.error.logArgs("Not all upload components initialized", manager.registeredComponents,
                            manager.expectedComponents);
                }
                manager.initialized = true;
                // current is the same manager as above, so the cleanup below works on the database
                // just built.
                UploadManager current = (UploadManager) this.arg;
                current.getWorker().checkOnWorkerThread();
                MeasurementDatabase currentDatabase = current.database;
                UploadManager.checkComponent(currentDatabase);
                currentDatabase.cleanUp();
                MeasurementDatabase triggerDatabase = current.database;
                UploadManager.checkComponent(triggerDatabase);
                triggerDatabase.checkOnWorkerThread();
                triggerDatabase.checkSetUp();
                if (triggerDatabase.isAvailable()) {
                    Flag maxAge = Flags.triggerUriMaxAge;
                    // A maximum age of 0 turns the stale trigger deletion off.
                    if (((Long) maxAge.get(null)).longValue() != 0L) {
                        SQLiteDatabase sqLiteDatabase = triggerDatabase.getDatabase();
                        // Rows are deleted when their timestamp differs from now by more than the
                        // maximum age in either direction. For example, with an age of 1000 and
                        // now at 10000, rows at 8500 and 11500 go and a row at 9500 stays.
                        int deleted = sqLiteDatabase.delete("trigger_uris",
                                "abs(timestamp_millis - ?) > cast(? as integer)",
                                new String[]{String.valueOf(System.currentTimeMillis()), String.valueOf(maxAge.get(null))});
                        if (deleted > 0) {
                            Logger log = triggerDatabase.getLog();
                            log.verbose.logArg("Deleted stale trigger uris. rowsDeleted", deleted);
                        }
                    }
                }
                // Install time is recorded only while its stored value is still 0, so later runs
                // keep the first value.
                if (current.uploadPrefs.installTime.get() == 0L) {
                    LongPref installTime = current.uploadPrefs.installTime;
                    installTime.set(System.currentTimeMillis());
                }
                // An upload is scheduled on every run of this step, after cleanup.
                current.scheduleUpload();
                return;
            }
            // Passes a finished future's outcome to the TriggerCallback in arg.
            case 21: {
                Future future = (Future) this.target;
                TriggerCallback callback;
                Throwable failure;
                // For an internal future that is a DirectFuture holding a FailureValue, its stored
                // exception goes straight to onFailure without calling getDone.
                if (future instanceof InternalFuture) {
                    BaseFuture baseFuture = (BaseFuture) future;
                    Object value;
                    if (baseFuture instanceof DirectFuture && (value = baseFuture.value) instanceof FailureValue) {
                        failure = ((FailureValue) value).exception;
                    } else {
                        failure = null;
                    }
                    if (failure != null) {
                        callback = (TriggerCallback) this.arg;
                        callback.onFailure(failure);
                        return;
                    }
                }
                // getDone unwraps the result. An ExecutionException passes its cause to onFailure,
                // and any other throwable, such as a cancellation, is passed as it is.
                try {
                    Checks.getDone(future);
                } catch (ExecutionException e) {
                    callback = (TriggerCallback) this.arg;
                    failure = e.getCause();
                    callback.onFailure(failure);
                    return;
                } catch (Throwable th) {
                    failure = th;
                    callback = (TriggerCallback) this.arg;
                    callback.onFailure(failure);
                    return;
                }
                // On success the api's registering flag is cleared and the next trigger is
                // registered, whichever way the flag check goes.
                TriggerCallback done = (TriggerCallback) this.arg;
                done.api.checkOnWorkerThread();
                // Only with the triggerRegistration flag on are onSuccess called and triggerStatus
                // set to 1. With the flag off, the success is just logged.
                if (done.api.getConfig().isEnabled(null, Flags.triggerRegistration)) {
                    done.onSuccess();
                    MeasurementApi api = done.api;
                    api.registering = false;
                    api.triggerStatus = 1;
                    Logger log = api.getLog();
                    String uri = done.trigger.uri;
                    log.debug.logArg("Successfully registered trigger URI", uri);
                    done.api.registerNextTrigger();
                    return;
                }
                MeasurementApi api = done.api;
                api.registering = false;
                api.registerNextTrigger();
                Logger log = done.api.getLog();
                String uri = done.trigger.uri;
                log.debug.logArg("registerTriggerAsync ran. uri", uri);
                return;
            }
            // arg is the processor and target the item.
            case 22:
                ((Processor) this.arg).accept((Item) this.target);
                return;
            // The roles are swapped here: target is the processor and arg the signal.
            case 23:
                ((Processor) this.target).acceptSignal((Signal) this.arg);
                return;
            default: {
                // Runs queued tasks, handing back to the dispatcher after 16 in a row when it asks for it.
                do {
                    // target is the task to run and arg the SerialDispatcher that feeds it.
                    try {
                        ((Runnable) this.target).run();
                    } catch (Throwable th) {
                        // A throwing task is handed to the exception handlers, so the loop goes on
                        // with the next task.
                        ExceptionHandlers.handle(EmptyContext.INSTANCE, th);
                    }
                    SerialDispatcher dispatcher = (SerialDispatcher) this.arg;
                    // An empty queue ends the loop. Otherwise the next task is stored in target
                    // before the count check, so a re-dispatch resumes with it.
                    Runnable next = dispatcher.nextTask();
                    if (next == null) {
                        return;
                    }
                    this.target = next;
                } while (++runCount < 16 || !((SerialDispatcher) this.arg).delegate.isDispatchNeeded());
                // After 16 tasks, if the delegate asks for dispatching, this same instance,
                // already holding the 17th task, is handed back to it. If it does not ask, the
                // loop keeps draining the queue.
                SerialDispatcher dispatcher = (SerialDispatcher) this.arg;
                dispatcher.delegate.dispatch(dispatcher, this);
                return;
            }
        }
    }

    /**
     * Only code 21 has a custom form: the simple class name plus one node holding the callback.
     * Every other code uses Object's toString.
     */
    @Override
    public final String toString() {
        switch (type) {
            case 21: {
                ToStringBuilder builder = new ToStringBuilder(TaskRunnable.class.getSimpleName());
                TriggerCallback callback = (TriggerCallback) this.arg;
                // The node is linked after the current tail and becomes the new tail, then takes
                // the callback as its value.
                StringNode node = new StringNode(12);
                builder.tail.next = node;
                builder.tail = node;
                node.value = callback;
                return builder.toString();
            }
            default:
                return super.toString();
        }
    }

    /**
     * Fixes the code at 19, with the manager as target and the runnable as arg.
     */
    public TaskRunnable(UploadManager manager, Runnable runnable) {
        type = 19;
        target = manager;
        arg = runnable;
    }

    /**
     * Same fields as the first constructor, but it takes target first and the code last.
     */
    public TaskRunnable(Object target, Object arg, int type) {
        this.type = type;
        this.target = target;
        this.arg = arg;
    }
}
