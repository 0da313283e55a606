/*
 * Tests the help centre activity with the content served in tests: the category list and its
 * previews, search with highlighted matches and back navigation, audio muting in a preview whose
 * sound cannot be read, and category rows reused after an empty category. texts and row walk the
 * view tree depth-first to find rows by id or title. setUp calls HelpTests.start and builds a
 * fresh HelpCenterActivity, and tearDown resets the SDK.
 */
package com.pribevan.sdk;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bradevik.hanchu.Wait;
import com.pribevan.sdk.ui.preview.PreviewLayout;
import com.pribevan.sdk.util.MediaUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: the help centre's list, search and preview, with the stand-in cloud's content. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HelpCenterTest {
    private HelpCenterActivity help;

    @Before
    public void setUp() throws Exception {
        HelpTests.start();
        help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        PribevanSDK.reset();
    }

    /** The shown texts of the views with this id under root, in order. */
    private static List<String> texts(View root, int id) {
        // Depth-first, so texts come back in tree order, and only views that are shown count. A
        // shown view with this id that is not a TextView throws on the cast.
        List<String> texts = new ArrayList<>();
        if (root.getId() == id && root.isShown()) texts.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return texts;
    }

    /**
     * Returns the parent of the first TextView, in depth-first order, whose text equals title
     * exactly, so the click lands on the row rather than its label; null when no view matches.
     */
    private static View row(View root, String title) {
        if (root instanceof TextView && title.equals(((TextView) root).getText().toString())) return (View) root.getParent();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View row = row(((ViewGroup) root).getChildAt(i), title);
                if (row != null) return row;
            }
        }
        return null;
    }

    @Test
    public void theListShowsTheCloudsCategoriesAndAPickOpensItsPreview() {
        final View list = help.findViewById(R.id.pribevan_categories);
        // The list fills after the content loads, so this waits for the three question titles.
        Wait.until(() -> texts(list, R.id.txt_help_title).size() == 3);
        // The categories are compared as a set, so their order and any repeats are not checked.
        assertEquals(new HashSet<>(Arrays.asList("Getting started", "Orders")),
                new HashSet<>(texts(list, R.id.question_category)));
        assertTrue(texts(list, R.id.txt_help_title).containsAll(Arrays.asList(
                "How do I add a game?", "Where is the help button?", "Can I get a refund?")));

        row(list, "How do I add a game?").performClick();
        // The preview exists before its screenshot loads, so the wait is for both the layout and
        // its image.
        Wait.until(() -> help.findViewById(R.id.img_static_WT_layout) != null
                && ((PreviewLayout) help.findViewById(R.id.img_static_WT_layout)).getImageView().getDrawable() != null);
        PreviewLayout step = (PreviewLayout) help.findViewById(R.id.img_static_WT_layout);
        // The counter shows the current step over the question's step count.
        assertEquals("1 / 3", ((TextView) step.findViewById(R.id.step)).getText().toString());
        assertEquals("Tap +", ((TextView) step.findViewById(R.id.txtTitle)).getText().toString());
        // The screenshot and its spotlight cover the preview from its own corner, wherever it sits.
        assertTrue(step.getLeft() > 0);
        assertEquals(0, step.getImageView().getLeft());
        // The screenshot starts at the preview's own left edge and spans its full width, even
        // though the preview itself sits away from the screen's edge.
        assertEquals(step.getWidth(), step.getImageView().getWidth());
        // Three steps, then the feedback card.
        assertEquals(4, ((RecyclerView) help.findViewById(R.id.infinite_view_pager)).getAdapter().getItemCount());
    }

    @Test
    public void searchShowsTheMatchesHighlightedAndBackReturnsToTheCategories() {
        EditText search = (EditText) help.findViewById(R.id.pribevan_search);
        final View results = help.findViewById(R.id.pribevan_results);
        search.setText("refund");
        // The only match for "refund" is a question with no steps.
        Wait.until(() -> texts(results, R.id.txt_help_title).equals(Arrays.asList("Can I get a refund?")));
        // Its icon text is "A" for a question without steps.
        assertEquals("A", texts(results, R.id.img_music).get(0));

        // An upper-case query matches a lower-case title, so search ignores case.
        search.setText("GAME");
        Wait.until(() -> texts(results, R.id.txt_help_title).equals(Arrays.asList("How do I add a game?")));
        assertFalse(help.findViewById(R.id.pribevan_categories).isShown());
        // The row that showed the text-only question now shows one with steps.
        assertEquals(help.getString(R.string.PLAY_CIRCLE), texts(results, R.id.img_music).get(0));
        Spanned title = (Spanned) ((TextView) results.findViewById(R.id.txt_help_title)).getText();
        BackgroundColorSpan[] marks = title.getSpans(0, title.length(), BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        // Exactly one highlight, over the matched span in the title's own case.
        assertEquals("game", title.subSequence(title.getSpanStart(marks[0]), title.getSpanEnd(marks[0])).toString());

        search.setText("zzz");
        // No matches swaps the results view for the no-results view.
        Wait.until(() -> help.findViewById(R.id.pribevan_no_results).isShown());
        assertFalse(results.isShown());

        // The first back clears the search and returns to the categories without finishing; only
        // the second back finishes the activity.
        help.onBackPressed();
        Wait.until(() -> help.findViewById(R.id.pribevan_categories).isShown());
        assertEquals("", search.getText().toString());
        assertFalse(help.isFinishing());
        help.onBackPressed();
        assertTrue(help.isFinishing());
    }

    @Test
    public void aPreviewWithAnUnreadableSoundOpensAndItsMuteLastsOnlyWhileItShows() throws Exception {
        String sound = help.getFilesDir().getAbsolutePath() + "/unfold/q-add-1.wav";
        // The path is the file of the q-add question's first step; setting it as the player's
        // source now throws IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(sound), new IOException("unreadable"));
        // The shared player answers a call in the wrong state as a device's does.
        Field player = MediaUtil.class.getDeclaredField("player");
        player.setAccessible(true);
        // The player is a private static field of MediaUtil, reached by reflection.
        shadowOf((MediaPlayer) player.get(null)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        ActivityController<HelpCenterActivity> shown = Robolectric.buildActivity(HelpCenterActivity.class).setup();
        // Opens the q-add preview directly, without going through the list.
        shown.get().showPreview("q-add", null);
        Wait.pass(300);
        TextView audio = (TextView) shown.get().findViewById(R.id.btn_audio);
        AudioManager am = (AudioManager) shown.get().getSystemService(Context.AUDIO_SERVICE);
        audio.performClick();
        // Muting works even though the sound never loaded.
        assertTrue(am.isStreamMute(AudioManager.STREAM_MUSIC));

        shown.pause();
        // Pausing the screen lifts the mute, and resuming brings it back, while the button keeps
        // its muted label.
        assertFalse(am.isStreamMute(AudioManager.STREAM_MUSIC));
        shown.resume();
        assertTrue(am.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals(shown.get().getString(R.string.VOLUME_MUTE), audio.getText().toString());
    }

    @Test
    public void categoriesScrolledInAfterAnEmptyOneShowTheirTitles() throws Exception {
        AtomicReference<Http.Response> sync = new AtomicReference<>();
        new Http.Request("GET", "https://cloud.helpsdk.example/-/sdk/v1/sync")
                .header(PribevanSDK.UNFOLD_API_KEY, PribevanSDK.getInstance().getApiKey())
                .execute((request, response, e) -> sync.set(response));
        Wait.until(() -> sync.get() != null);
        // The empty group named None comes first, followed by 20 groups that each hold q-add.
        JSONArray groups = new JSONArray().put(new JSONObject().put("id", "g-none").put("name", "None")
                .put("questions", new JSONArray()));
        for (int i = 0; i < 20; i++) {
            groups.put(new JSONObject().put("id", "g-" + i).put("name", "Group " + i)
                    .put("questions", new JSONArray().put("q-add")));
        }
        JSONObject content = sync.get().asJSONObject();
        content.getJSONObject("results").put("qGroups", groups);
        // The edited content is written to the SDK's cache, so the activity built next lists these
        // groups.
        PribevanSDK.getInstance().getDb().updateCache(content);

        RecyclerView list = (RecyclerView) Robolectric.buildActivity(HelpCenterActivity.class).setup().get()
                .findViewById(R.id.pribevan_categories);
        Wait.pass(200);
        for (int step = 0; step < 40; step++) {
            // Twenty scrolls of 200 px down and twenty back up make the list reuse row views,
            // including the one bound to the empty group.
            list.scrollBy(0, step < 20 ? 200 : -200);
            Wait.pass(20);
            for (int i = 0; i < list.getChildCount(); i++) {
                View category = list.getChildAt(i);
                String title = ((TextView) category.findViewById(R.id.question_category)).getText().toString();
                // Every visible category except None must show its layout, so a row reused from
                // the empty group must not keep it hidden; the title is the failure message.
                assertEquals(title, !"None".equals(title), category.findViewById(R.id.category_layout).isShown());
            }
        }
    }
}
