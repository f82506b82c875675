/*
 * Checks Service's process-wide setup: only the first init call keeps its activity, a failed init
 * with null blocks later use, init starts foreground-activity tracking, and invokeInUiThread
 * defers work to the main looper. Each test clears the static initialized flag first and uses its
 * own activity.
 */
package es.calrerio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import kotlin.UninitializedPropertyAccessException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    /**
     * JUnit makes a new instance per test, so every test gets a fresh started activity. It is
     * built before init runs in the test.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();

    @Before
    public void resetPlugin() {
        // The flag is static and outlives a single test, and a repeated init is ignored, so
        // without this reset a test's init would keep an earlier test's activity.
        Service.Companion.setInitialized(false);
    }

    @Test
    public void initKeepsTheFirstActivityOnly() throws Exception {
        Service.init(activity);
        Service first = Service.getInstance();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        Service.init(other);

        assertSame(first, Service.getInstance());
        Service.getInstance().composeEmail("a@example.com", "", null, null, null);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // The email is started from the first activity only, which shows that the second init
        // changed nothing.
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void nullActivityThrowsAndBlocksLaterCalls() throws Exception {
        // The test expects the failed call to leave the plugin marked initialized, so the init
        // with a real activity below is ignored.
        assertThrows(Exception.class, () -> Service.init(null));
        Service.init(activity);
        try {
            // With no activity kept, the call may fail on Kotlin's uninitialized lateinit
            // property; that is accepted, but the started-activity check below must still hold.
            Service.getInstance().composeEmail("a@example.com", "", null, null, null);
        } catch (UninitializedPropertyAccessException expected) {
            // no activity was ever kept in this process
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void initTracksTheForegroundActivity() throws Exception {
        Service.init(activity);
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The activity started after init becomes the tracked one.
        assertSame(second.get(), ActivityCallbacks.Companion.getForegroundActivityRef().get());
        controller.pause().stop();
        // Stopping an activity that is not the tracked one leaves tracking unchanged.
        assertSame(second.get(), ActivityCallbacks.Companion.getForegroundActivityRef().get());
        second.pause().stop();
        // Once the tracked activity stops with no other in the foreground, the reference itself
        // becomes null, not just its target.
        assertNull(ActivityCallbacks.Companion.getForegroundActivityRef());
    }

    @Test
    public void invokeInUiThreadRunsLaterOnTheMainThread() {
        List<Looper> ranOn = new ArrayList<>();
        ThreadUtil.Companion.invokeInUiThread(() -> ranOn.add(Looper.myLooper()));
        // Even on the main thread the task is queued, not run at once.
        assertTrue(ranOn.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one run, and on the main looper.
        assertEquals(List.of(Looper.getMainLooper()), ranOn);
    }
}
