/*
 * Drives the plugin the way the hosting game would, inside Robolectric, and prints each result. It
 * registers a game activity, initializes Service with it and composes an email from system
 * properties, then unpacks the chooser intent that Robolectric recorded. Next it starts and stops
 * a second activity to show foreground tracking, and posts a UI task and drains the main looper.
 * Last, it calls every InfoHelper method whose name starts with "Get" by reflection. The steps
 * share the Service initialized at the start and the lifecycle callbacks that init registers.
 */
package es.calrerio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import es.calrerio.base.ActivityCallbacks;
import es.calrerio.base.Service;
import es.calrerio.base.ThreadUtil;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sm.analytics.InfoHelper;

/**
 * The start: plays the Unity game's part under Robolectric and prints what the plugin returns.
 * Run it with the README's command; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private static void print(String name, Object value) {
        System.out.println(name + ": " + value);
    }

    private static void printTracked(String step) {
        // The reference itself can be null once tracking has dropped the foreground activity, so
        // it is checked before get().
        WeakReference<Activity> tracked = ActivityCallbacks.Companion.getForegroundActivityRef();
        print("tracked after " + step, tracked == null ? null : tracked.get());
    }

    @Test
    public void run() throws Exception {
        // What Unity's player does: it creates the game's activity and hands it to the plugin.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        // The player's field and Service both get the same activity, the one whose started intents
        // are read below.
        UnityPlayer.currentActivity = game.get();
        Service.init(UnityPlayer.currentActivity);
        print("game activity", game.get());

        // Each property defaults to an empty string, so a run without -D options takes the
        // empty-field path: ShareTest shows that an empty subject and title are left out and the
        // body gets a default text.
        Service.getInstance().composeEmail(System.getProperty("to", ""), System.getProperty("subject", ""),
                System.getProperty("body", ""), System.getProperty("attachment", ""), System.getProperty("title", ""));
        // Robolectric records started intents instead of launching them. This pops the earliest
        // one, the chooser.
        Intent chooser = shadowOf(game.get()).getNextStartedActivity();
        // The real ACTION_SEND intent travels inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        print("recipients", Arrays.toString(send.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        print("subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        print("body", send.getStringExtra(Intent.EXTRA_TEXT));
        // The title is read from the chooser, not from the send intent.
        print("title", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        print("attachment", attachment);
        // There is no stream extra when no file could be attached, for instance when writing it
        // fails.
        if (attachment != null) {
            // Going through the content resolver reads both the content URI and the file URI that
            // composeEmail can produce.
            try (InputStream in = game.get().getContentResolver().openInputStream(attachment)) {
                print("attachment text", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }

        // Started after Service.init, so the tracking callbacks see it.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        printTracked("second activity " + second.get() + " started");
        second.pause().stop();
        printTracked("second activity stopped");

        // The task is posted rather than run inline, even from the main thread, so the next line
        // prints first.
        ThreadUtil.Companion.invokeInUiThread(() -> print("ui task ran on thread", Thread.currentThread().getName()));
        print("ui task handed on from thread", Thread.currentThread().getName());
        // Runs the queued main-looper tasks; the posted task prints here.
        shadowOf(Looper.getMainLooper()).idle();

        InfoHelper info = new InfoHelper();
        Method[] getters = InfoHelper.class.getDeclaredMethods();
        // getDeclaredMethods returns methods in no fixed order, so they are sorted by name to keep
        // the output stable between runs.
        Arrays.sort(getters, Comparator.comparing(Method::getName));
        for (Method getter : getters) {
            if (getter.getName().startsWith("Get")) {
                try {
                    // A getter with one parameter takes a core index, and 0 asks for the first
                    // core.
                    boolean perCore = getter.getParameterCount() == 1;
                    print(getter.getName() + (perCore ? "(0)" : ""), perCore ? getter.invoke(info, 0) : getter.invoke(info));
                } catch (ReflectiveOperationException e) {
                    // For an InvocationTargetException, getCause is the getter's own exception,
                    // such as the SecurityException that GetDeviceID throws without phone-state
                    // permission.
                    print(getter.getName(), "throws " + e.getCause());
                }
            }
        }
    }
}
