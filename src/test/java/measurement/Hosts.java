/*
 * Test helpers that start a MeasurementManager on the Robolectric application, edit its manifest
 * meta-data, build consent bundles, and pump the worker and main loopers until work that hops
 * between them has settled. Tasks meant for the worker go through onWorker, which carries any
 * throwable back to the test thread. logs reads messages under the "FA" tag, and assertFails
 * checks the messages of IllegalStateExceptions.
 */
package measurement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.internal.measurement.InitData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

// Plays the host's part: the application, its manifest meta-data and the loopers.
final class Hosts {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void metaData(String key, Object value) {
        // Edits the package info that Robolectric holds, so later reads of the application's
        // meta-data see the key.
        ApplicationInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        // Handles only Boolean and String values; any other type fails the String cast.
        if (value instanceof Boolean) {
            info.metaData.putBoolean(key, (Boolean) value);
        } else {
            info.metaData.putString(key, (String) value);
        }
    }

    static void grantNetwork(String gmpAppId) {
        shadowOf(app()).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        metaData("measurement_skip_service_checks", true);
        metaData("google_app_id", gmpAppId);
    }

    static Bundle consent(String... pairs) {
        Bundle bundle = new Bundle();
        // Reads key, value pairs; an odd count throws on the missing last value.
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        return bundle;
    }

    static MeasurementManager start(Bundle consent) {
        InitData initData = new InitData();
        initData.consent = consent;
        // The manager is idled before it is returned, so its start-up work has finished.
        MeasurementManager manager = new MeasurementManager(app(), new InitParams(42L, initData));
        idle(manager);
        return manager;
    }

    // Work hops between the worker, the main looper and short-lived threads a few times at most.
    static void idle(MeasurementManager manager) {
        // Six rounds, each idling the worker, then the main looper, then sleeping 20 ms for other
        // threads, about 120 ms of sleep in all.
        for (int i = 0; i < 6; i++) {
            shadowOf(manager.worker.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // What the task throws fails the test on the test's own thread.
    static void onWorker(MeasurementManager manager, Runnable task) {
        Throwable[] failure = new Throwable[1];
        manager.worker.post(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                // Caught on the worker, where it would otherwise go to that thread's handler
                // instead of failing the test.
                failure[0] = t;
            }
        });
        idle(manager);
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    static List<String> logs() {
        return ShadowLog.getLogsForTag("FA").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    static void assertFails(String message, Runnable action) {
        try {
            action.run();
            // fail throws an AssertionError, which the catch below does not take, so an action
            // that does not throw fails the test.
            fail("expected: " + message);
        } catch (IllegalStateException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
