/*
 * Tests the filter screen and the search results. Toggles on FiltersActivity build
 * comma-terminated platform and genre strings, which apply sends to SearchActivity as the
 * FilterQuery and GenreQuery extras; an apply with nothing on stays and asks for a filter. Results
 * are read back through the list's adapter, and a tapped row is checked to open the game page for
 * that listing. Listings the tests create are deleted after each test through TestUser.
 */
package com.bradevik.hanchu.game;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.TestUser;
import com.bradevik.hanchu.Wait;
import com.bradevik.hanchu.activities.FiltersActivity;
import com.bradevik.hanchu.activities.SearchActivity;
import com.bradevik.hanchu.activities.ViewGameProfileActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.bradevik.hanchu.Dialogs.alert;
import static com.bradevik.hanchu.Helpers.next;
import static com.bradevik.hanchu.Helpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: FiltersActivity builds the platform and genre query, SearchActivity lists what matches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestUser.removeListings();
    }

    /**
     * Clicks the views in the given order. Tapping the same toggle twice turns it on and then off
     * again.
     */
    private static void tap(android.app.Activity a, int... ids) {
        for (int id : ids) a.findViewById(id).performClick();
    }

    /**
     * next() gives the intent that apply started; it is read before any other activity can start.
     */
    private Intent apply(FiltersActivity filters) {
        filters.findViewById(R.id.apply).performClick();
        return next();
    }

    /** The titles the results list holds, each bound as the list binds it. */
    private static List<String> titles(RecyclerView list) {
        // Binds every adapter position into a fresh holder of view type 0, so titles of rows not
        // laid out on screen are collected too.
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(holder, i);
            out.add(text(holder.itemView, R.id.gameTitle));
        }
        return out;
    }

    @Test
    public void filtersFindTheMatchingListingsAndATapOpensTheGame() throws Exception {
        TestUser seller = TestUser.create();
        // Each of the three listings differs from the match in at most one filter: one has another
        // genre, the other another platform.
        String match = "Farm Days " + seller.id, otherGenre = "Farm Wars " + seller.id, otherPlatform = "Farm Cars " + seller.id;
        String id = seller.list(match, "Nintendo 3DS", "Simulation", 900);
        seller.list(otherGenre, "Nintendo 3DS", "Strategy", 900);
        seller.list(otherPlatform, "Sony PSP", "Simulation", 900);
        TestUser.create().signIn();

        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class).setup().get();
        // The Nintendo toggle has to match "Nintendo 3DS" but not "Sony PSP".
        tap(filters, R.id.nintendo, R.id.simulation);
        Intent intent = apply(filters);
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(filters.isFinishing());

        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerView);
        Wait.until(() -> list.getAdapter() != null && list.getChildCount() > 0);
        List<String> found = titles(list);
        assertTrue(found.contains(match));
        assertFalse(found.contains(otherGenre));
        assertFalse(found.contains(otherPlatform));
        // The index of the match in the adapter is used as a child index. This relies on the
        // laid-out children being in adapter order from the first position.
        final View row = list.getChildAt(found.indexOf(match));
        Wait.until(() -> GamePageTest.loaded(row.findViewById(R.id.gameImage)));

        row.performClick();
        Intent game = next(ViewGameProfileActivity.class);
        // The tapped row passes its listing's id and title to the game page.
        assertEquals(id, game.getExtras().getString("GameIdFromAdapter"));
        assertEquals(match, game.getExtras().getString("GameTitleFromAdapter"));
    }

    @Test
    public void theQueryHoldsTheTogglesThatAreOnWhenApplied() {
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class).setup().get();
        // PS4 on, Wii on, PS4 off; sports on, RTS on, RTS off. That leaves only Wii and sports on,
        // giving the strings asserted below.
        tap(filters, R.id.ps4, R.id.wii, R.id.ps4, R.id.sports, R.id.rts, R.id.rts);
        Intent intent = apply(filters);
        assertEquals("Nintendo Wii,", intent.getStringExtra("FilterQuery"));
        assertEquals("SPORTS,", intent.getStringExtra("GenreQuery"));

        // Back from the background every toggle is off again, and so is its label.
        ActivityController<FiltersActivity> controller = Robolectric.buildActivity(FiltersActivity.class).setup();
        tap(controller.get(), R.id.xboxOne, R.id.survivalHorror);
        // The activity leaves to the background and returns. The Xbox One and survival-horror
        // toggles tapped before this must not reach the query.
        controller.pause().stop().restart().start().resume();
        tap(controller.get(), R.id.action);
        intent = apply(controller.get());
        // An empty platform query still applies, because one genre is on.
        assertEquals("", intent.getStringExtra("FilterQuery"));
        assertEquals("ACTION,", intent.getStringExtra("GenreQuery"));
    }

    @Test
    public void applyWithNoToggleOnAsksForOneAndStays() {
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class).setup().get();
        // The second tap turns FPS off again, so no toggle is on when apply is pressed.
        tap(filters, R.id.fps, R.id.fps);
        filters.findViewById(R.id.apply).performClick();
        alert("Please select at least one filter");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(filters.isFinishing());
    }

    @Test
    public void aSearchWithNoMatchSaysSo() throws Exception {
        TestUser.create().signIn();
        // No listing has this genre, so the search finds nothing and shows its message instead of
        // rows.
        Intent intent = new Intent(app, SearchActivity.class)
                .putExtra("FilterQuery", "Nintendo Wii U,").putExtra("GenreQuery", "NO SUCH GENRE,");
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        final View message = search.findViewById(R.id.searchMessage);
        Wait.until(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("No games match these filters.", text(search, R.id.searchMessage));
    }
}
