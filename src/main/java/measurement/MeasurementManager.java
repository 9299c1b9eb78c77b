/*
 * Builds the worker, logger, config and owned components in the constructor, with api and
 * sessionTracker initialized there. It then posts the rest of setup to the worker as task 9 with
 * the init params. The static checks throw IllegalStateException for a missing, uninitialized or
 * unstarted component, and the app identity and service client getters go through them. isEnabled
 * and isCollectionEnabled answer from permissions, manifest components and prefs.
 */
package measurement;

import android.content.Context;

import app.runner.TaskRunnable;
import wrappers.PackageChecks;

import java.util.concurrent.atomic.AtomicInteger;

// The measurement front end: creates its components and starts them on its worker.
public final class MeasurementManager implements MeasurementHost {
    public final Context context;

    public final Worker worker;

    public final Logger log;

    public final Config config;

    public final MeasurementUtils utils;

    public final MeasurementPrefs prefs;

    public final MeasurementApi api;

    public final SessionTracker sessionTracker;

    public StartupComponent startupComponent;

    public AppIdentity appIdentity;

    public LocalStore localStore;

    public ServiceClient serviceClient;

    public final AtomicInteger initializedComponents = new AtomicInteger();

    public int expectedComponents;

    /**
     * Volatile, so a value set on the worker is seen by other threads that call checkReady.
     */
    public volatile boolean ready;

    public final long startTime;

    /**
     * App id from the init params' data, or null when no data was given.
     */
    public final String overrideAppId;

    public MeasurementManager(Context context, InitParams params) {
        this.context = context;
        worker = new Worker();
        log = new Logger();
        config = new Config(context);
        utils = new MeasurementUtils(this);
        prefs = new MeasurementPrefs(this);
        api = new MeasurementApi(this);
        api.initialize();
        sessionTracker = new SessionTracker(this);
        sessionTracker.initialize();
        overrideAppId = params.initData != null ? params.initData.appId : null;
        startTime = System.currentTimeMillis();
        worker.post(new TaskRunnable(9, this, params));
    }

    /**
     * Takes any type; checkComponent and checkStarted call it first, so a null gives "not created"
     * instead of a NullPointerException.
     */
    public static void checkInitialized(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    public static void checkComponent(Component component) {
        checkInitialized(component);
        if (!component.initialized) {
            throw new IllegalStateException("Component not initialized");
        }
    }

    public static void checkStarted(ApiBase component) {
        checkInitialized(component);
        if (!component.started) {
            throw new IllegalStateException("Component not initialized");
        }
    }

    public final AppIdentity getAppIdentity() {
        checkStarted(appIdentity);
        return appIdentity;
    }

    public final ServiceClient getServiceClient() {
        checkStarted(serviceClient);
        return serviceClient;
    }

    public final void checkReady() {
        if (!ready) {
            throw new IllegalStateException("AppMeasurement is not initialized");
        }
    }

    @Override
    public final void ensureReady() {
        checkReady();
    }

    @Override
    public final Worker getWorker() {
        return worker;
    }

    public final boolean isEnabled() {
        // Both network permissions are required. After that, an instant app or config that skips
        // checks is enough; otherwise the manifest receiver and service must both be enabled. &&
        // binds tighter than ||, so those last two count only together.
        if (!utils.hasPermission("android.permission.INTERNET")
                || !utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
            return false;
        }
        return PackageChecks.get(context).isInstant() || config.skipServiceChecks()
                || MeasurementUtils.isReceiverEnabled(context) && MeasurementUtils.isServiceEnabled(context);
    }

    // The user's choice in prefs, else the manifest's, else on.
    public final boolean isCollectionEnabled() {
        // preferences stays null until loadPreferences runs; after that, only a stored key
        // overrides the manifest.
        if (prefs.preferences != null && prefs.preferences.contains("measurement_enabled")) {
            return prefs.preferences.getBoolean("measurement_enabled", true);
        }
        Boolean manifest = config.getManifestFlag("firebase_analytics_collection_enabled");
        return manifest == null || manifest;
    }
}
