package com.pribevan.sdk;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bradevik.hanchu.Wait;
import com.pribevan.sdk.ui.preview.PreviewLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        List<String> texts = new ArrayList<>();
        if (root.getId() == id && root.isShown()) texts.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return texts;
    }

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
        Wait.until(() -> texts(list, R.id.txt_help_title).size() == 3);
        assertEquals(new HashSet<>(Arrays.asList("Getting started", "Orders")),
                new HashSet<>(texts(list, R.id.question_category)));
        assertTrue(texts(list, R.id.txt_help_title).containsAll(Arrays.asList(
                "How do I add a game?", "Where is the help button?", "Can I get a refund?")));

        row(list, "How do I add a game?").performClick();
        Wait.until(() -> help.findViewById(R.id.img_static_WT_layout) != null
                && ((PreviewLayout) help.findViewById(R.id.img_static_WT_layout)).getImageView().getDrawable() != null);
        PreviewLayout step = (PreviewLayout) help.findViewById(R.id.img_static_WT_layout);
        assertEquals("1 / 3", ((TextView) step.findViewById(R.id.step)).getText().toString());
        assertEquals("Tap +", ((TextView) step.findViewById(R.id.txtTitle)).getText().toString());
        // The screenshot and its spotlight cover the preview from its own corner, wherever it sits.
        assertTrue(step.getLeft() > 0);
        assertEquals(0, step.getImageView().getLeft());
        assertEquals(step.getWidth(), step.getImageView().getWidth());
        // Three steps, then the feedback card.
        assertEquals(4, ((RecyclerView) help.findViewById(R.id.infinite_view_pager)).getAdapter().getItemCount());
    }

    @Test
    public void searchShowsTheMatchesHighlightedAndBackReturnsToTheCategories() {
        EditText search = (EditText) help.findViewById(R.id.pribevan_search);
        final View results = help.findViewById(R.id.pribevan_results);
        search.setText("refund");
        Wait.until(() -> texts(results, R.id.txt_help_title).equals(Arrays.asList("Can I get a refund?")));
        assertEquals("A", texts(results, R.id.img_music).get(0));

        search.setText("GAME");
        Wait.until(() -> texts(results, R.id.txt_help_title).equals(Arrays.asList("How do I add a game?")));
        assertFalse(help.findViewById(R.id.pribevan_categories).isShown());
        // The row that showed the text-only question now shows one with steps.
        assertEquals(help.getString(R.string.PLAY_CIRCLE), texts(results, R.id.img_music).get(0));
        Spanned title = (Spanned) ((TextView) results.findViewById(R.id.txt_help_title)).getText();
        BackgroundColorSpan[] marks = title.getSpans(0, title.length(), BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals("game", title.subSequence(title.getSpanStart(marks[0]), title.getSpanEnd(marks[0])).toString());

        search.setText("zzz");
        Wait.until(() -> help.findViewById(R.id.pribevan_no_results).isShown());
        assertFalse(results.isShown());

        help.onBackPressed();
        Wait.until(() -> help.findViewById(R.id.pribevan_categories).isShown());
        assertEquals("", search.getText().toString());
        assertFalse(help.isFinishing());
        help.onBackPressed();
        assertTrue(help.isFinishing());
    }
}
