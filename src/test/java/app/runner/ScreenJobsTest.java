/*
 * Tests screen-side runner kinds on Robolectric activities: opening an overflow popup from a menu
 * presenter, following and stopping an activity for recreation, and delivering a loader result
 * only to the task it belongs to. StopActivity records that onStop ran and can be told to throw
 * from it, so both outcomes of a forced stop can be checked.
 */
package app.runner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import loader.AsyncLoader;
import loader.LoadTask;
import menu.MenuModel;
import observable.LoaderData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import recreation.RecreationCallbacks;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    public static class StopActivity extends Activity {
        boolean stopped;

        boolean failStop;

        @Override
        protected void onStop() {
            super.onStop();
            stopped = true;
            // Thrown after super.onStop, so the activity has already stopped when the error
            // surfaces.
            if (failStop) {
                throw new IllegalStateException("stop failed");
            }
        }
    }

    @Test
    public void overflowShowsOnlyOnAnAttachedView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View attached = new View(activity);
        activity.setContentView(attached);
        List<MenuModel> heard = new ArrayList<>();
        // The same steps run once for a view in the content tree and once for a detached view.
        for (View view : List.of(attached, new View(activity))) {
            MenuPresenter presenter = new MenuPresenter();
            presenter.menu = new MenuModel();
            presenter.menu.callback = heard::add;
            presenter.menuView = view;
            // A non-null value here lets the test see type 0 clear it in both cases.
            presenter.postedOpenRunnable = () -> { };
            OverflowPopup popup = new OverflowPopup(new TextView(activity), view);
            new TaskRunnable(0, presenter, popup).run();
            assertSame(presenter.menu, heard.get(heard.size() - 1));
            // Only the attached view gets a popup that shows and is stored on the presenter; the
            // mode change is reported for both views.
            assertEquals(view == attached, popup.window.isShowing());
            assertEquals(view == attached ? popup : null, presenter.overflowPopup);
            assertNull(presenter.postedOpenRunnable);
        }
    }

    @Test
    public void recreationFollowsUnregistersAndStops() {
        Application app = RuntimeEnvironment.getApplication();
        RecreationCallbacks callbacks = new RecreationCallbacks();
        app.registerActivityLifecycleCallbacks(callbacks);
        ActivityController<StopActivity> first = Robolectric.buildActivity(StopActivity.class);
        // Type 1 makes this activity the one followed, so the start inside setup sets started.
        new TaskRunnable(1, first.get(), callbacks).run();
        first.setup();
        assertTrue(callbacks.started);

        // Type 2 removes the callbacks from the application, so the later restart leaves started
        // false.
        new TaskRunnable(2, callbacks, app).run();
        callbacks.started = false;
        first.pause().stop().restart();
        assertFalse(callbacks.started);

        first.resume();
        // Type 3 stops the activity behind the token through the ActivityThread directly, not
        // through the controller.
        new TaskRunnable(3, first.get().getActivityToken(), RuntimeEnvironment.getActivityThread()).run();
        assertTrue(first.get().stopped);

        first.restart().start().resume();
        first.get().failStop = true;
        try {
            // When onStop throws, the stop surfaces as a RuntimeException whose message begins
            // "Unable to stop".
            new TaskRunnable(3, first.get().getActivityToken(), RuntimeEnvironment.getActivityThread()).run();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("Unable to stop"));
        }
    }

    @Test
    public void loadResultReachesOnlyTheCurrentTask() throws InterruptedException {
        List<Object> seen = new ArrayList<>();
        AsyncLoader loader = new AsyncLoader(Runnable::run) {
            @Override
            public Object load() {
                return "pending";
            }
        };
        loader.listener = new LoaderData(seen::add);
        LoadTask current = new LoadTask(loader);
        loader.task = current;
        // Run on the main thread for the loader's current task, the result is delivered at once.
        new TaskRunnable(5, current, "now").run();
        assertEquals(List.of("now"), seen);

        loader.task = current;
        // From another thread, the same result is only posted to the main looper, so nothing
        // arrives until that looper is idled.
        Thread other = new Thread(new TaskRunnable(5, current, "later"));
        other.start();
        other.join();
        assertEquals(1, seen.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("now", "later"), seen);

        LoadTask pending = new LoadTask(loader);
        loader.task = pending;
        // The result of a task that is no longer loader.task is dropped.
        new TaskRunnable(5, current, "superseded").run();
        current.cancelled.set(true);
        loader.cancellingTask = current;
        // For the task being cancelled, the result is dropped and cancellingTask is cleared.
        new TaskRunnable(5, current, "cancelled").run();
        assertNull(loader.cancellingTask);
        shadowOf(Looper.getMainLooper()).idle();
        // Neither "superseded" nor "cancelled" arrives; "pending" is what load returns, so the
        // pending task's own load is what gets delivered.
        assertEquals(List.of("now", "later", "pending"), seen);
        assertEquals(3, current.status);
        assertEquals(3, pending.status);
    }
}
