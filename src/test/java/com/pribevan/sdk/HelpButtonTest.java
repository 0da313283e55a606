/*
 * Tests the floating help button that is laid over a host activity. A tap opens the help centre, a
 * drag moves the button and it settles at a side edge, and a downward drag cannot push it below
 * the usable screen. setUp calls HelpTests.start, builds HostActivity and waits for the button to
 * appear in its decor view, and tearDown resets the SDK. Touches are built as MotionEvents and
 * dispatched to the decor view from the button's centre.
 */
package com.pribevan.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bradevik.hanchu.Wait;
import com.pribevan.sdk.example.HostActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J22: the help button over the host's activities. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HelpButtonTest {
    private HostActivity host;
    private View button;

    @Before
    public void setUp() throws Exception {
        HelpTests.start();
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The button appears after setup returns, so its container is polled until present.
        Wait.until(() -> fab(host) != null);
        button = fab(host);
    }

    @After
    public void tearDown() {
        // Paired with HelpTests.start in setUp, once after every test.
        PribevanSDK.reset();
    }

    private static View fab(Activity activity) {
        // The button is the first child of a container tagged "FAB" in the decor view; null when
        // the container is absent, as on the help centre itself.
        ViewGroup container = (ViewGroup) activity.getWindow().getDecorView().findViewWithTag("FAB");
        return container == null ? null : container.getChildAt(0);
    }

    /** A gesture on the window from the button's centre, moved by dx, dy in the given number of steps. */
    private void gesture(float dx, float dy, int steps) {
        View window = host.getWindow().getDecorView();
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The centre in window coordinates is where every gesture starts.
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // With steps 0 the loop does nothing, and the down and up land on the same point: a tap.
        // Moves are spaced 8 ms apart, each a fraction of the offset: dx 6 in 2 steps moves by 3,
        // then 6.
        for (int i = 1; i <= steps; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 8, MotionEvent.ACTION_MOVE,
                    x + dx * i / (float) steps, y + dy * i / (float) steps, 0));
        }
        // The up lands on the full offset 8 ms after the last move.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + steps * 8 + 8, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private String started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Takes the next started intent off the queue, so each call sees a given launch only once;
        // null when nothing was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void aTapOnTheButtonOverTheHostOpensTheHelpCentre() {
        // No moves: a plain tap.
        gesture(0, 0, 0);
        assertEquals(HelpCenterActivity.class.getName(), started());

        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        // The help centre gets no button of its own.
        assertNull(fab(help));
    }

    @Test
    public void aDragMovesTheButtonToAnEdgeWhileJitterStillCountsAsATap() {
        // To 450, 300 (past the middle of the 720 px screen), 5 px or so a move.
        gesture(450 - button.getX(), 300 - button.getY(), 100);
        // A drag starts nothing.
        assertNull(started());
        // The vertical position stays where the finger stopped.
        assertEquals(300, button.getY(), 1);
        Wait.pass(500);
        int width = host.getWindow().getDecorView().getWidth();
        // After the 500 ms wait, the button has moved to the right side with a 20 px gap: on a 720
        // px wide window, x = 720 - button width - 20.
        assertEquals(width - button.getWidth() - 20, button.getX(), 1);

        // Two moves of 3 px each, 6 px in all, still count as a tap.
        gesture(6, 6, 2);
        assertEquals(HelpCenterActivity.class.getName(), started());
    }

    @Test
    public void aButtonDraggedDownOverANavigationBarStaysInSight() {
        Display display = host.getWindowManager().getDefaultDisplay();
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        // A navigation bar 96 px high under the usable screen.
        shadowOf(display).setRealHeight(usable.heightPixels + 96);
        // Rebuilt after the display change so that the new button is placed with the taller real
        // height in effect.
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        Wait.until(() -> fab(host) != null);
        button = fab(host);
        // A drag far past the bottom of the screen.
        gesture(0, 2000, 100);
        // The button stops with its bottom edge at its parent's bottom, not under the bar.
        assertEquals(((View) button.getParent()).getHeight() - button.getHeight(), button.getY(), 1);
    }
}
