/*
 * Stand-in for the phone that hosts the app (Robolectric plays the device): the README's start
 * command runs it, and the tests drive the app through its helpers.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import backend.LenderBackend;
import rx.plugins.RxJavaHooks;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone that hosts the app: it starts the stand-in backend, points the app at it
 * (system property bail.backend), launches the manifest's launcher activity in Robolectric, lets the
 * main looper and the app's requests run, and prints what each screen shows as it opens.
 * The README's start command runs it; the tests use its helpers to drive the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {

    @Test
    public void start() {
        LenderBackend backend = LenderBackend.start();
        System.setProperty("bail.backend", backend.origin());
        try {
            int answered = 0;
            Activity screen = launch();
            print(screen);
            // The device runs for only 20 ticks of one second, then stops.
            for (int i = 0; i < 20; i++) {
                for (String request : backend.requests().subList(answered, backend.requests().size())) {
                    System.out.println("  [backend] " + request);
                    answered++;
                }
                elapse(Duration.ofSeconds(1));
                Activity next = next();
                if (next != null) {
                    screen = next;
                    print(screen);
                }
            }
        } finally {
            backend.stop();
        }
    }

    /** Starts the launcher activity of the manifest, as tapping the app's icon does. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(intent);
    }

    /** Creates, starts and resumes the activity an intent names, then lets it settle. */
    public static Activity open(Intent intent) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) == null) {
            // a phone has its ANDROID_ID from its first start on
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the next activity the app has started, or returns null when it started none. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : open(intent);
    }

    /** Background work of the app (its requests on RxJava's schedulers) that has not finished yet. */
    private static final AtomicInteger running = new AtomicInteger();

    static {
        RxJavaHooks.setOnScheduleAction(action -> {
            running.incrementAndGet();
            return () -> {
                try {
                    action.call();
                } finally {
                    running.decrementAndGet();
                }
            };
        });
    }

    /** Runs the main looper until the app's requests have answered and no task is left. */
    public static void settle() {
        long end = System.currentTimeMillis() + 15000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Brings a screen back to the front after another one was over it: paused, stopped, restarted, resumed. */
    public static void returnTo(Activity activity) {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        settle();
    }

    /** Lets time pass on the device clock (timers, countdowns), settling in between. */
    public static void elapse(Duration time) {
        // The clock moves in whole 250 ms steps, so 100 ms advances it 250 ms and 600 ms advances
        // it 750 ms, where a phone's clock passes exactly the time asked.
        for (long ms = 0; ms < time.toMillis(); ms += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            settle();
        }
    }

    /** The texts a user sees on a screen, one line each. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getContentDescription() != null) {
            out.append('[').append(view.getContentDescription()).append("]\n");
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.print(texts(activity).replaceAll("(?m)^", "  "));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder out = new StringBuilder();
            collect(dialog.getWindow().getDecorView(), out);
            System.out.print(("[dialog]\n" + out).replaceAll("(?m)^", "  "));
        }
    }
}
