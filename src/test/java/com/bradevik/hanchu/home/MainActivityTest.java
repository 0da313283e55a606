/*
 * Exercises the home screen under Robolectric against real server replies. Each expectation is
 * fetched with page, using a fixed filter, and compared with the ids the tab grids hold, read
 * through shown. tab finds a fragment by type among those attached to the activity, grid takes its
 * recycler view, and count gives the adapter size, or 0 while no adapter is set. The tests cover
 * both tabs and a tap into a game, the menu entries, paging by scroll and pull to refresh, signing
 * in again only when the stored expiry has passed, and the panel shown when offline.
 */
package com.bradevik.hanchu.home;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradevik.hanchu.HostMapping;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.TestUser;
import com.bradevik.hanchu.Wait;
import com.bradevik.hanchu.WelcomeScreen;
import com.bradevik.hanchu.activities.FiltersActivity;
import com.bradevik.hanchu.activities.MainActivity;
import com.bradevik.hanchu.activities.SettingsListActivity;
import com.bradevik.hanchu.activities.UserProfileActivity;
import com.bradevik.hanchu.activities.ViewGameProfileActivity;
import com.bradevik.hanchu.activities.fragments.GameListingFragment;
import com.bradevik.hanchu.activities.fragments.OthersListingFragment;
import com.bradevik.hanchu.models.GameModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.bradevik.hanchu.Helpers.next;
import static com.bradevik.hanchu.Helpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    /**
     * Listing paths given to page; the recommended and new titles tabs are checked against these
     * two listings.
     */
    private static final String RECOMMENDED = "item/recommended/";
    private static final String NEW_TITLES = "item/newtitles/";

    private Application app;

    @Before
    public void setUp() throws Exception {
        HostMapping.install();
        app = RuntimeEnvironment.getApplication();
    }

    private static Fragment tab(MainActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The first attached fragment of the type wins.
            if (type.isInstance(f)) return f;
        }
        // Fails the test with the type's name instead of giving null when no such fragment is
        // attached.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView grid(Fragment tab) {
        return (RecyclerView) tab.getView().findViewById(R.id.recyclerView);
    }

    /** The game ids the grid's adapter holds, in order. */
    private static List<String> shown(RecyclerView grid) {
        List<String> ids = new ArrayList<>();
        RecyclerView.Adapter adapter = grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Binds each position into a fresh holder instead of reading laid-out children, so
            // items scrolled off screen are counted too, in adapter order.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
            adapter.bindViewHolder(holder, i);
            ids.add(text(holder.itemView, R.id.id));
        }
        return ids;
    }

    /** The ids of one page of a listing, as the server gives it to the given user. */
    private static List<String> page(String path, TestUser user, int page) {
        // Asks for pages of 10 with order -listedOn; the tests number pages from 1, and the grids
        // match only if the app asks the same way.
        String body = user.send("GET", path, "filter", "{\"limit\" : 10, \"page\": " + page + ", \"order\" : \"-listedOn\"}");
        List<String> ids = new ArrayList<>();
        for (GameModel game : JsonParser.parseGame(body)) ids.add(game.get_id());
        return ids;
    }

    private static int count(RecyclerView grid) {
        // Zero before any adapter is set, so waits can poll it from the moment the activity is
        // built.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }

    @Test
    public void homeListsBothTabsAndATapOpensTheGame() throws Exception {
        TestUser me = TestUser.create().signIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView recommended = grid(tab(home, GameListingFragment.class));
        // Loading is asynchronous, so the grid is compared only once it holds items.
        Wait.until(() -> count(recommended) > 0);
        assertEquals(page(RECOMMENDED, me, 1), shown(recommended));

        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        assertEquals("Recommended", pager.getAdapter().getPageTitle(0));
        assertEquals("New Titles", pager.getAdapter().getPageTitle(1));
        // Switching to the second page brings up the new titles fragment, which then loads its own
        // list.
        pager.setCurrentItem(1);
        RecyclerView newTitles = grid(tab(home, OthersListingFragment.class));
        Wait.until(() -> count(newTitles) > 0);
        assertEquals(page(NEW_TITLES, me, 1), shown(newTitles));

        pager.setCurrentItem(0);
        // Gives the recycler time to lay out again after switching back, so findViewByPosition(0)
        // finds a view.
        Wait.pass(200);
        View first = recommended.getLayoutManager().findViewByPosition(0);
        String title = text(first, R.id.gameTitle);
        // Home cells hide the seller line.
        assertEquals(View.GONE, first.findViewById(R.id.seller).getVisibility());
        first.performClick();
        Intent game = next(ViewGameProfileActivity.class);
        // The game screen must get the first recommended id and the title shown in the tapped
        // cell.
        assertEquals(page(RECOMMENDED, me, 1).get(0), game.getExtras().get("GameIdFromAdapter").toString());
        assertEquals(title, game.getExtras().get("GameTitleFromAdapter").toString());
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu ids and expected screens are paired by index; for each one the click must be
        // handled and next takes the intent of that screen.
        int[] items = {R.id.userProfile, R.id.filter, R.id.action_settings, R.id.welcomeScreen};
        Class<?>[] screens = {UserProfileActivity.class, FiltersActivity.class, SettingsListActivity.class,
                WelcomeScreen.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(home).clickMenuItem(items[i]));
            next(screens[i]);
        }
    }

    @Test
    public void scrollingLoadsTheNextPagesAndRefreshStartsOver() throws Exception {
        // A seller with more than a page of games, so that there is a next page to load.
        TestUser seller = TestUser.create();
        // Eleven listings, one more than a page of 10, so there is a second page.
        for (int i = 0; i < 11; i++) {
            seller.send("POST", "item", "name", "Paging " + i,
                    "category", "Sony Playstation 4", "itemQuality", "2", "price", "100", "visibility", "Public");
        }
        TestUser me = TestUser.create().signIn();
        me.send("PUT", "user/" + me.id, "consoles[0]", "Microsoft Xbox 360");
        List<String> expected = new ArrayList<>();
        // Keeps fetching while every page so far came back full. After page 1 gives 10 ids, 10
        // equals (2 - 1) * 10 and page 2 is fetched; if page 2 gives 3, 13 is not 20 and the loop
        // stops.
        for (int page = 1; expected.size() == (page - 1) * 10; page++) {
            expected.addAll(page(RECOMMENDED, me, page));
        }

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameListingFragment tab = (GameListingFragment) tab(home, GameListingFragment.class);
        RecyclerView grid = grid(tab);
        Wait.until(() -> count(grid) > 0);
        assertEquals(expected.subList(0, 10), shown(grid));

        // Each scroll to the end adds the next page, until the server has no more.
        for (int loaded = 10; loaded < expected.size(); loaded += 10) {
            // A final copy, since the lambda needs an effectively final value and loaded changes.
            final int before = loaded;
            grid.scrollBy(0, 1000000);
            Wait.until(() -> count(grid) > before);
            assertEquals(expected.subList(0, Math.min(expected.size(), loaded + 10)), shown(grid));
        }
        // After the last page one more scroll must add nothing; the fixed pause leaves time for a
        // load that should not happen, and the load-more spinner must be hidden.
        grid.scrollBy(0, 1000000);
        Wait.pass(3000);
        assertEquals(expected, shown(grid));
        assertEquals(View.GONE, tab.getView().findViewById(R.id.loadMoreProgress).getVisibility());

        // Pull to refresh shows the first page again; paging then goes on from page 2.
        tab.onRefresh();
        // Refreshing drops the later pages: the grid returns to exactly 10, and the next scroll
        // loads page 2 again, giving the first 20.
        Wait.until(() -> count(grid) == 10);
        assertEquals(expected.subList(0, 10), shown(grid));
        grid.scrollBy(0, 1000000);
        Wait.until(() -> count(grid) > 10);
        assertEquals(expected.subList(0, 20), shown(grid));
        // The refresh indicator is off once the list is back.
        assertTrue(!((SwipeRefreshLayout) tab.getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing());

        // The new titles tab goes on with its own pages, from page 2.
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView newTitles = grid(tab(home, OthersListingFragment.class));
        Wait.until(() -> count(newTitles) > 0);
        // The second tab pages on its own: one scroll must give its pages 1 and 2 in order.
        List<String> more = new ArrayList<>(page(NEW_TITLES, me, 1));
        more.addAll(page(NEW_TITLES, me, 2));
        newTitles.scrollBy(0, 1000000);
        Wait.until(() -> count(newTitles) > 10);
        assertEquals(more, shown(newTitles));
    }

    @Test
    public void homeSignsInAgainOnlyOnceTheTokenHasExpired() throws Exception {
        String facebookId = TestUser.newFacebookId();
        TestUser me = TestUser.login(facebookId, facebookId + "@example.com").signIn();
        // Stores the Facebook id and email the way a sign-in leaves them, as the login test
        // checks.
        TestUser.store("FACEBOOK_ID", facebookId);
        TestUser.store("FACEBOOK_EMAIL", me.email);
        SharedPreferences expiry = app.getSharedPreferences("EXPIRY_TIME", Context.MODE_PRIVATE);
        SharedPreferences token = app.getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);

        // An expiry an hour ahead: the home screen must keep the stored token, checked after the
        // grid loads plus a short pause for any late write.
        expiry.edit().putLong("EXPIRY_TIME", System.currentTimeMillis() + 3600 * 1000L).commit();
        RecyclerView fresh = grid(tab(Robolectric.buildActivity(MainActivity.class).setup().get(), GameListingFragment.class));
        Wait.until(() -> count(fresh) > 0);
        Wait.pass(300);
        assertEquals(me.token, token.getString("HANCHU_TOKEN", ""));

        // Expired: the server no longer knows the stored token. The user's own game is
        // recommended to others only, so the page asked with the new token leaves it out.
        me.list("Own Game", "Sony Playstation 4", "Action", 100);
        // A token the server does not know plus an expiry in the past, so building the next home
        // screen must sign in again.
        token.edit().putString("HANCHU_TOKEN", "expired").commit();
        expiry.edit().putLong("EXPIRY_TIME", System.currentTimeMillis() - 1000).commit();
        RecyclerView renewed = grid(tab(Robolectric.buildActivity(MainActivity.class).setup().get(), GameListingFragment.class));
        // First waits for a replacement token to be stored, then for the grid to equal page 1 as
        // asked with this user's own token.
        Wait.until(() -> !"expired".equals(token.getString("HANCHU_TOKEN", "")));
        Wait.until(() -> page(RECOMMENDED, me, 1).equals(shown(renewed)));
        // The renewed expiry lies more than an hour ahead of now.
        assertTrue(expiry.getLong("EXPIRY_TIME", 0) > System.currentTimeMillis() + 3600 * 1000L);
        // The renewed token is the same user's: the server lets it change that user's profile.
        String reply = TestUser.sendAs(token.getString("HANCHU_TOKEN", ""), "PUT", "user/" + me.id, "phone", "9800000000");
        assertTrue(reply, reply.contains("\"error\":false"));
        TestUser.removeListings();
    }

    @Test
    public void offlineStartShowsTheNetworkPanel() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the screen starts offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        // The second page is shown and given time, so both tabs have views to check.
        pager.setCurrentItem(1);
        Wait.pass(500);
        for (Class<?> type : new Class<?>[]{GameListingFragment.class, OthersListingFragment.class}) {
            View tab = tab(home, type).getView();
            assertEquals(View.VISIBLE, tab.findViewById(R.id.networkError).getVisibility());
            assertEquals(View.GONE, tab.findViewById(R.id.recyclerView).getVisibility());
            assertEquals(View.GONE, tab.findViewById(R.id.progressBar).getVisibility());
            // Neither grid gets an adapter while offline.
            assertNull(grid(tab(home, type)).getAdapter());
            tab.findViewById(R.id.networkSettings).performClick();
            // The settings button starts an intent whose action contains SETTINGS.
            assertTrue(next().getAction().contains("SETTINGS"));
        }
    }
}
