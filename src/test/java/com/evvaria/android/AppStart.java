/*
 * main hands this class to JUnitCore, so the Robolectric runner hosts the run. It prints the trace
 * of each failure and exits with 0 on success and 1 otherwise. The single test starts the server,
 * then visits at most ten screens: each activity is built from the explicit intent the previous
 * one started, and its visible texts are printed depth first after the main looper has run.
 */
package com.evvaria.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvaria.android.ui.SplashScreenActivity;
import com.evvaria.stubs.server.TimetableServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start command: runs the timetable server stand-in and the app under Robolectric, its host here.
 * It launches SplashScreenActivity, lets the main looper run, follows each activity the app starts and
 * prints for each screen its title and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        // Set before JUnitCore starts, so Robolectric sees it when it loads.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        TimetableServer.start(TimetableServer.DEFAULT_PORT);
        // The explicit component lets the loop read the class to build from the intent.
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.evvaria.android", SplashScreenActivity.class.getName());
        // Ends when no further activity was started, or after ten screens, so a cycle of
        // activities cannot run forever.
        for (int screens = 0; intent != null && screens < 10; screens++) {
            // asSubclass fails with ClassCastException if the started class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Thirty rounds, each a real 100 ms sleep plus 100 ms of looper time, give about 3 s
            // per screen. The sleep lets other threads progress, and idleFor runs the main-thread
            // tasks that are due.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            System.out.println("== " + type.getSimpleName() + ": " + activity.getTitle());
            print(activity.getWindow().getDecorView());
            // Skips started intents without a component and takes the next explicit one; null ends
            // the walk.
            do {
                intent = shadowOf(activity).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
    }

    private static void print(View view) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels print; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
