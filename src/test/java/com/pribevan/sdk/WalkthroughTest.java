/*
 * Runs the live walkthrough and screen detection over HostActivity on a fixed 360x640dp xhdpi
 * screen. setUp goes through HelpTests.start, so the cache, screen images and silent audio are
 * ready before any test, and tearDown resets the SDK. shownStep finds the step card among the
 * decor view's direct children. Screen detection is watched through a WalkthroughListener that
 * appends "enter"/"exit" entries to a synchronized list, which the test polls, checks and clears
 * between stages.
 */
package com.pribevan.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import com.bradevik.hanchu.Wait;
import com.pribevan.sdk.example.HostActivity;
import com.pribevan.sdk.models.Screen;
import com.pribevan.sdk.ui.HighlightView;
import com.pribevan.sdk.util.PathUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J21: the live walkthrough over a host activity, and the screen detection it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WalkthroughTest {
    private PribevanSDK sdk;

    @Before
    public void setUp() throws Exception {
        sdk = HelpTests.start();
    }

    @After
    public void tearDown() {
        PribevanSDK.reset();
    }

    /** The title of the step shown over the host, or null when none is. */
    private static String shownStep(Activity host) {
        // Only direct children of the decor are scanned, and the first HighlightView found gives
        // the title from its txtTitle.
        ViewGroup decor = (ViewGroup) host.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof HighlightView) {
                return ((TextView) decor.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void theLiveWalkthroughShowsEachScreensStepOverTheHostUntilClosed() {
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        // The host is paused as it would be under the help centre, then the lifecycle is replayed
        // in the order used when returning: help paused, host resumed, help stopped and destroyed.
        host.pause();
        ActivityController<HelpCenterActivity> help = Robolectric.buildActivity(HelpCenterActivity.class).setup();
        help.get().showPreview("q-add", null);
        // Gives the preview time to load before its live-walkthrough button is pressed.
        Wait.pass(300);
        help.get().findViewById(R.id.btn_live_wt).performClick();
        assertTrue(help.get().isFinishing());
        help.pause();
        host.resume();
        help.stop().destroy();

        Wait.until(() -> "Tap +".equals(shownStep(host.get())));
        // Moves the host on to its next screen, where the second step "Name it" is expected.
        host.get().findViewById(android.R.id.button1).performClick();
        Wait.until(() -> "Name it".equals(shownStep(host.get())));

        // The close button sits on the card attached to the decor, so it is looked up from there,
        // not from the content.
        host.get().getWindow().getDecorView().findViewById(R.id.closeTipBtn).performClick();
        Wait.until(() -> shownStep(host.get()) == null);
        assertEquals(2, LiveWalkthrough.getInstance().getStatus());
        // After closing, the help button tagged "FAB" is back on the host.
        assertNotNull(host.get().getWindow().getDecorView().findViewWithTag("FAB"));
    }

    @Test
    public void aScreenMatchesWhenAllItsPathsResolveAndIsLeftOnce() {
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        sdk.getActivityListener().enableScreenDetection(new WalkthroughListener() {
            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onTouchDown(Activity activity, float x, float y, Screen screen) {
            }

            public void onScreenEnter(Activity activity, Screen screen) {
                seen.add("enter " + screen.id);
            }

            public void onScreenExit(Activity activity, Screen screen) {
                // An exit reported with no screen is not recorded, so only real leaves show up in
                // the list.
                if (screen != null) seen.add("exit " + screen.id);
            }
        });
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        Wait.until(() -> seen.contains("enter scr-home"));
        // Clears the enter recorded when the host first showed home, so the next check sees only
        // the move to the editor.
        seen.clear();

        host.showEditor();
        Wait.until(() -> seen.contains("enter scr-editor"));
        // Going to the editor reports the old screen's exit before the new screen's enter.
        assertEquals(Arrays.asList("exit scr-home", "enter scr-editor"), seen);
        seen.clear();

        // One of the editor's two paths gone: no screen matches.
        host.findViewById(android.R.id.edit).setVisibility(View.GONE);
        Wait.until(() -> !seen.isEmpty());
        // Forces another layout pass; waiting a second after it shows the exit stays reported
        // once, not again on each pass.
        host.findViewById(android.R.id.button3).requestLayout();
        Wait.pass(1000);
        assertEquals(Arrays.asList("exit scr-editor"), seen);
        seen.clear();

        host.showHome();
        Wait.until(() -> !seen.isEmpty());
        Wait.pass(700);
        // Back home gives only an enter, since no screen was matched before.
        assertEquals(Arrays.asList("enter scr-home"), seen);
    }

    @Test
    public void aPathPastTheShownChildrenOfAToolbarMatchesNothing() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        Toolbar bar = new Toolbar(host);
        bar.addView(new TextView(host));
        host.setContentView(bar);
        Wait.pass(100);
        // With one TextView in the Toolbar, index @0 under it resolves to a rect and @1 past it to
        // null.
        assertNotNull(PathUtil.rectFromPath(host, "$content @0 @0"));
        assertNull(PathUtil.rectFromPath(host, "$content @0 @1"));
    }
}
