package com.pribevan.sdk.example;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bradevik.hanchu.HostMapping;
import com.bradevik.hanchu.Screens;
import com.bradevik.hanchu.Wait;
import com.pribevan.sdk.EventLogger;
import com.pribevan.sdk.HelpCenterActivity;
import com.pribevan.sdk.PribevanSDK;
import com.pribevan.sdk.R;
import com.pribevan.sdk.db.Cache;
import com.pribevan.sdk.db.Db;
import com.pribevan.sdk.models.Question;
import com.pribevan.sdk.models.QuestionGroup;
import com.pribevan.sdk.ui.preview.PreviewLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.HelpCloud;

import static org.robolectric.Shadows.shadowOf;

/**
 * The help library's example: what a host app does with it (init with its api key, identify its
 * user, log its events, then its screen with the help button: help centre, search, preview, live
 * walkthrough), run under Robolectric against the stand-in help cloud, printing what comes back
 * and saving screenshots under target/screens/.
 * README: mvn -q -B test -Dtest=HelpLibraryExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HelpLibraryExample {

    @Test
    public void hostApp() throws Exception {
        HostMapping.install();
        Application app = RuntimeEnvironment.getApplication();

        // The host's Application.onCreate.
        PribevanSDK sdk = PribevanSDK.init(app, HelpCloud.apiKey());
        // Waits for the sync, which runs in the background after init.
        Wait.until(() -> sdk.getDb().getCache().getQuestionGroups().size() > 0);
        System.out.println("sync stored:");
        print(sdk.getDb().getCache());
        Wait.until(() -> sdk.getAssetManager().getImagePath("scr-home.png") != null
                && sdk.getAssetManager().getImagePath("scr-editor.png") != null
                && new File(app.getFilesDir(), "unfold/q-add-1.wav").isFile());
        System.out.println("assets fetched: " + Arrays.toString(new File(app.getFilesDir(), "unfold").list()));

        // The next start of the app reads the same SQLite file back.
        Db restarted = new Db(app);
        Wait.until(() -> restarted.getCache().getQuestionGroups().size() > 0);
        System.out.println("loaded back after a restart:");
        print(restarted.getCache());

        // The host's sign-in.
        PribevanSDK.getUser().setId("ann-42").setName("Ann").setEmail("ann@example.com")
                .addParam("plan", "pro").save();
        Wait.until(() -> HelpCloud.user("ann-42") != null);
        System.out.println("user saved on the cloud: " + HelpCloud.user("ann-42"));

        // The host's own events: kept until 30 s have passed since the last send.
        EventLogger events = sdk.getEventLogger();
        events.logEvent(app, data("game", "Halo 3"), "GAME_VIEWED");
        events.logEvent(app, data("game", "Halo 3"), "CART_ADD");
        System.out.println("2 events logged; waiting out the 30 s batching window");
        // The window runs on the wall clock, so the example really waits 30 s; the next event then
        // goes out in one batch with the two before it.
        Wait.pass(30_000);
        events.logEvent(app, data("items", "1"), "CHECKOUT");
        Wait.until(() -> !HelpCloud.batches("ann-42").isEmpty());
        List<JSONArray> batches = HelpCloud.batches("ann-42");
        System.out.println("batch of events received by the cloud: " + batches.get(batches.size() - 1));
        events.logEvent(app, data("game", "Halo 3"), "REVIEW_READ");
        // This event is only written to the cache; it goes with the next send after the window.
        events.flush();
        System.out.println("1 event logged and flushed to the cache until the next window");

        // Robolectric plays no audio and freezes when bitmaps are decoded off the main thread while
        // it draws: every audio file plays as a second of silence, AsyncTasks run on the main thread.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // The host's own screen: the library adds its help button over it; a tap opens the help centre.
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        View hostWindow = host.get().getWindow().getDecorView();
        // The help button is added to the host's window after setup, not during it.
        Wait.until(() -> hostWindow.findViewWithTag("FAB") != null);
        show(hostWindow, "host-help-button");
        // The tap goes through the window's touch dispatch like a finger, at the centre of the
        // button's first child.
        tap(hostWindow, ((ViewGroup) hostWindow.findViewWithTag("FAB")).getChildAt(0));
        host.pause();
        // Builds the help centre from the intent the tap started.
        ActivityController<HelpCenterActivity> help = Robolectric.buildActivity(HelpCenterActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        View helpWindow = help.get().getWindow().getDecorView();
        // Gives the help centre time to fill its list before the screenshot.
        Wait.pass(300);
        show(helpWindow, "help-centre");

        ((EditText) helpWindow.findViewById(R.id.pribevan_search)).setText("game");
        ViewGroup results = (ViewGroup) helpWindow.findViewById(R.id.pribevan_results);
        Wait.until(() -> results.isShown() && results.getChildCount() > 0);
        show(helpWindow, "help-search");

        results.getChildAt(0).performClick();
        // The preview counts as shown only once its screen image is decoded.
        Wait.until(() -> helpWindow.findViewById(R.id.img_static_WT_layout) != null && ((PreviewLayout)
                helpWindow.findViewById(R.id.img_static_WT_layout)).getImageView().getDrawable() != null);
        show(helpWindow, "help-preview");

        // "Show me in the app": the help centre closes and the step shows over the host's screen.
        helpWindow.findViewById(R.id.btn_live_wt).performClick();
        // Same order as a device: the help centre pauses, the host resumes, then the help centre
        // is torn down.
        help.pause();
        host.resume();
        help.stop().destroy();
        Wait.until(() -> hostWindow.findViewById(R.id.closeTipBtn) != null);
        show(hostWindow, "walkthrough-home");
        host.get().findViewById(android.R.id.button1).performClick();
        Wait.until(() -> ((TextView) hostWindow.findViewById(R.id.txtTitle)).getText().toString().equals("Name it"));
        show(hostWindow, "walkthrough-editor");
        hostWindow.findViewById(R.id.closeTipBtn).performClick();
        // Closing the tip brings the help button back.
        Wait.until(() -> hostWindow.findViewWithTag("FAB") != null);
        System.out.println("walkthrough closed, help button back");
        PribevanSDK.reset();
    }

    private static void show(View window, String name) throws IOException {
        System.out.print(Screens.tree(window));
        System.out.println("screenshot: " + Screens.save(window, name));
    }

    /**
     * Sends a down and an up 50 ms apart at the view's centre in window coordinates: a 48x48 view
     * at (300,560) is tapped at (324,584).
     */
    private static void tap(View window, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * One data entry, the form in which logEvent takes an event's details.
     */
    private static Map<String, String> data(String key, String value) {
        Map<String, String> dt = new HashMap<>();
        dt.put(key, value);
        return dt;
    }

    /**
     * Each group with its questions in the group's order, then the two preferences the example
     * relies on.
     */
    private static void print(Cache cache) {
        for (QuestionGroup group : cache.getQuestionGroups()) {
            System.out.println("  " + group.name + ":");
            for (Question q : cache.getQuestions(group.questions)) {
                System.out.println("    " + q.name + " (" + q.wfScreens.size() + " screens)");
            }
        }
        System.out.println("  help button hidden: " + cache.getPreferences().hideFab
                + ", live walkthroughs: " + cache.getPreferences().enableLiveWF);
    }
}
