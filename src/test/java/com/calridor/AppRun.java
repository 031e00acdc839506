/*
 * Runs the app under Robolectric the way a device session would. launch starts the manifest's
 * launcher activity, and follow and followUntil then advance the main looper in 100 ms steps,
 * sleeping briefly each step so network and worker threads can answer, and start whichever
 * activity the app asked for in that step. Every activity built through start is kept in the
 * static list started; start prunes entries left by earlier tests' applications and closeAll tears
 * down this application's screens. describe flattens a screen's visible texts for assertion
 * messages, and resetPrefs clears the SharedPrefManager singleton so each test binds it to its own
 * application.
 */
package com.calridor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.calridor.Preferences.SharedPrefManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric as a device would: the manifest's launcher screen first, then each
 * screen the app starts, while the main looper's clock moves on so delays and server replies run.
 */
public final class AppRun {
    /**
     * Static, so it outlives one test; entries from an earlier test are told apart by comparing
     * their getApplication() with the current application.
     */
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    private AppRun() {
    }

    /** Starts the launcher screen and follows the app for maxMs of app time; returns the screen on top. */
    public static Activity launch(long maxMs) {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the launcher intent from the package manager, builds that screen through start,
        // then lets the app run from there.
        return follow(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())), maxMs);
    }

    /** Lets the app run for maxMs of app time (bounded), starting each screen it asks for. */
    public static Activity follow(Activity current, long maxMs) {
        // A condition that never holds, so the loop always runs the full maxMs.
        return followUntil(current, maxMs, () -> false);
    }

    /** As follow, but stops as soon as done holds. */
    public static Activity followUntil(Activity current, long maxMs, BooleanSupplier done) {
        // done is tested before each step, so if it already holds no time passes and current comes
        // back unchanged; maxMs 1500 gives 15 steps of 100 ms, and maxMs 150 gives 2 steps, i.e.
        // 200 ms.
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 100) {
            // Runs every message due within the next 100 ms of looper time, including delayed
            // posts queued earlier.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(25); // network and worker threads answer in real time
            } catch (InterruptedException e) {
                // Rethrown unchecked so callers need not declare InterruptedException.
                throw new IllegalStateException(e);
            }
            // Takes at most one started intent per step; a second one started in the same step is
            // followed on the next step, and intents without a component, such as a chooser, are
            // taken and ignored.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The earlier screen is not finished; it stays in started and is ended only by
            // closeAll.
            if (next != null && next.getComponent() != null) current = start(next);
        }
        return current;
    }

    /** Ends the screens this application started, as the end of its process would (observers of app-wide state go). */
    public static void closeAll() {
        // Only this application's screens can be driven through pause, stop and destroy; older
        // entries are dropped by the clear below without being ended.
        for (ActivityController<? extends Activity> c : started)
            if (c.get().getApplication() == RuntimeEnvironment.getApplication()) c.pause().stop().destroy();
        started.clear();
    }

    /**
     * Class.forName returns Class<?>, so the cast to an Activity class is unchecked.
     */
    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) {
        try {
            // Needs an explicit component; an unknown class name ends in the IllegalStateException
            // below.
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // ended always returns true, so every entry from another application is removed; its
            // side effect of marking the screen destroyed is what matters.
            started.removeIf(c -> c.get().getApplication() != RuntimeEnvironment.getApplication() && ended(c.get()));
            // setup() takes the new screen through create, start, resume and visible before it is
            // returned.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A screen an earlier test left open stops observing app-wide state (its looper is gone, so it cannot be destroyed). */
    private static boolean ended(Activity screen) {
        // Only a LifecycleRegistry can be set by hand; moving it to DESTROYED detaches observers
        // bound to this screen's lifecycle, so they stop reacting in the current test.
        if (screen instanceof LifecycleOwner && ((LifecycleOwner) screen).getLifecycle() instanceof LifecycleRegistry)
            ((LifecycleRegistry) ((LifecycleOwner) screen).getLifecycle()).setCurrentState(Lifecycle.State.DESTROYED);
        return true;
    }

    /** The screen's class and the texts it shows (an empty field shows its hint in brackets). */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("Screen: " + activity.getClass().getName() + "\n");
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString().trim();
            // An empty EditText with hint Email is written as [Email]; an empty plain TextView
            // adds nothing.
            if (text.isEmpty() && view instanceof EditText && tv.getHint() != null) text = "[" + tv.getHint() + "]";
            // Newlines are flattened so each view takes exactly one indented line of the
            // description.
            if (!text.isEmpty()) out.append("  ").append(text.replace('\n', ' ')).append('\n');
        }
        // Depth first in child order, so texts appear in layout order; hidden subtrees were
        // already cut off by the isShown check.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }

    /** SharedPrefManager keeps the first context it got; a new test has a new application. */
    public static void resetPrefs() {
        try {
            // The field is looked up by name; if it is renamed this fails as an
            // IllegalStateException. Setting it to null makes the next getInstance build a manager
            // on the current application.
            Field instance = SharedPrefManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
