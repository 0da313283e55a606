package com.bradevik.hanchu;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (the host's part, no more): starts the stand-in server, starts the
 * manifest's launcher activity, lets time pass, follows the activities that get started, and prints
 * each screen as a text tree with a screenshot under target/screens/. Where a screen starts nothing by
 * itself, it taps the first button of -Dlaunch.taps (view id names, comma-separated) that the screen has.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherTest {

    @Test
    public void launch() throws Exception {
        HostMapping.install();
        Application app = RuntimeEnvironment.getApplication();
        // Defaults are 2 seconds per screen, taps on btnGetStarted then facebookLogin, and at most
        // 8 screens.
        long seconds = Long.getLong("launch.seconds", 2);
        String[] taps = System.getProperty("launch.taps", "btnGetStarted,facebookLogin").split(",");
        int screens = Integer.getInteger("launch.screens", 8);

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        assertFalse("no launcher activity in the manifest", found.isEmpty());
        // If several activities match, the first one is taken.
        intent.setClassName(app, found.get(0).activityInfo.name);

        // Stops after the set number of screens, or when a screen and its taps start nothing.
        for (int n = 1; n <= screens && intent != null; n++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Gives background work and timers time to start the next activity.
            Wait.pass(seconds * 1000);
            View root = activity.getWindow().getDecorView();
            // E.g. "01-SplashActivity", so the screenshots sort in the order the screens were
            // visited.
            String name = String.format("%02d-%s", n, activity.getClass().getSimpleName());
            System.out.println("=== " + activity.getClass().getName() + " ===");
            System.out.print(Screens.tree(root));
            System.out.println("screenshot: " + Screens.save(root, name));

            // Takes an activity the screen started by itself during the wait.
            intent = shadowOf(app).getNextStartedActivity();
            for (int t = 0; intent == null && t < taps.length; t++) {
                // getIdentifier returns 0 for an unknown name, and such a tap is skipped.
                int id = app.getResources().getIdentifier(taps[t].trim(), "id", app.getPackageName());
                View button = id == 0 ? null : root.findViewById(id);
                // Only a shown button is tapped. The taps go on in turn until one starts an
                // activity.
                if (button != null && button.isShown()) {
                    System.out.println("tap: " + taps[t].trim());
                    button.performClick();
                    Wait.pass(seconds * 1000);
                    intent = shadowOf(app).getNextStartedActivity();
                }
            }
        }
    }
}
