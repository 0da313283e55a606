package com.pribevan.sdk.example;

import android.app.Application;

import com.bradevik.hanchu.HostMapping;
import com.bradevik.hanchu.Wait;
import com.pribevan.sdk.EventLogger;
import com.pribevan.sdk.PribevanSDK;
import com.pribevan.sdk.db.Cache;
import com.pribevan.sdk.db.Db;
import com.pribevan.sdk.models.Question;
import com.pribevan.sdk.models.QuestionGroup;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.HelpCloud;

/**
 * The help library's example: what a host app does with it (init with its api key, identify its
 * user, log its events), run under Robolectric against the stand-in help cloud, printing what
 * comes back. README: mvn -q -B test -Dtest=HelpLibraryExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HelpLibraryExample {

    @Test
    public void hostApp() throws Exception {
        HostMapping.install();
        Application app = RuntimeEnvironment.getApplication();

        // The host's Application.onCreate.
        PribevanSDK sdk = PribevanSDK.init(app, HelpCloud.apiKey());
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
        Wait.pass(30_000);
        events.logEvent(app, data("items", "1"), "CHECKOUT");
        Wait.until(() -> !HelpCloud.batches("ann-42").isEmpty());
        List<JSONArray> batches = HelpCloud.batches("ann-42");
        System.out.println("batch of events received by the cloud: " + batches.get(batches.size() - 1));
        events.logEvent(app, data("game", "Halo 3"), "REVIEW_READ");
        events.flush();
        System.out.println("1 event logged and flushed to the cache until the next window");
        PribevanSDK.reset();
    }

    private static Map<String, String> data(String key, String value) {
        Map<String, String> dt = new HashMap<>();
        dt.put(key, value);
        return dt;
    }

    private static void print(Cache cache) {
        for (QuestionGroup group : cache.getQuestionGroups()) {
            System.out.println("  " + group.name + ":");
            for (Question q : cache.getQuestions(group.questions)) {
                System.out.println("    " + q.name + " (" + q.wfPages.size() + " screens)");
            }
        }
        System.out.println("  help button hidden: " + cache.getPreferences().hideFab
                + ", live walkthroughs: " + cache.getPreferences().enableLiveWF);
    }
}
