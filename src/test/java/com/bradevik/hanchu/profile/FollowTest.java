/*
 * Exercises the follow lists reached from the signed-in user's profile. Users are made on the test
 * server through TestUser, and follow relations are set up with direct POST requests. Screens are
 * built from the intents that earlier clicks started. Before clicking a row, each check waits
 * until a tab's RecyclerView shows exactly the expected user ids in order. A row click opens a
 * dialog whose follow or unfollow button calls the server, and results are confirmed by toasts and
 * by reading the server's lists through follows. page and list find the tab fragments by type,
 * with tab 0 for following and tab 1 for followers.
 */
package com.bradevik.hanchu.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.TestUser;
import com.bradevik.hanchu.Wait;
import com.bradevik.hanchu.WelcomeScreen;
import com.bradevik.hanchu.activities.FiltersActivity;
import com.bradevik.hanchu.activities.FollowActivity;
import com.bradevik.hanchu.activities.SettingsListActivity;
import com.bradevik.hanchu.activities.UserProfileActivity;
import com.bradevik.hanchu.activities.fragments.FollowersFragment;
import com.bradevik.hanchu.activities.fragments.FollowingFragment;
import com.bradevik.hanchu.models.FollowerModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.bradevik.hanchu.Helpers.next;
import static com.bradevik.hanchu.Helpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J13: the follow lists, follow back and unfollow, reached from the own profile's counts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FollowTest {

    @Test
    public void profileCountsOpenTheListsWhereFollowBackAndUnfollowWork() throws Exception {
        // The user follows two existing users and is followed by one new user, so the profile must
        // show 1 follower and 2 following.
        TestUser me = TestUser.create().signIn();
        TestUser fan = TestUser.create();
        fan.send("POST", "user/" + fan.id + "/follow/" + me.id);
        me.send("POST", "user/" + me.id + "/follow/u3");
        me.send("POST", "user/" + me.id + "/follow/u1");

        final Activity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        Wait.until(() -> text(profile, R.id.followers).equals("Followers 1")
                && text(profile, R.id.following).equals("Following 2"));

        profile.findViewById(R.id.followers).performClick();
        Intent intent = next();
        final Activity follow = Robolectric.buildActivity(FollowActivity.class, intent).setup().get();
        // Opening from the followers count lands on tab 1.
        assertEquals(1, ((ViewPager) follow.findViewById(R.id.viewPager)).getCurrentItem());
        final RecyclerView followers = list(follow, 1, fan.id);

        followers.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.follow).performClick();
        // The toast is compared by prefix. String.valueOf turns a missing toast into the text null
        // instead of throwing.
        Wait.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("You are now following p"));
        // The fan follow-back appears after the two earlier follows, in that order.
        assertEquals(Arrays.asList("u3", "u1", fan.id), follows(me, true));

        ((ViewPager) follow.findViewById(R.id.viewPager)).setCurrentItem(0);
        // The following tab shows the two earlier follows, and its first row is unfollowed next.
        RecyclerView following = list(follow, 0, "u3", "u1");
        following.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.unfollow).performClick();
        Wait.until(() -> "You have unfollowed gamer_arjun".equals(ShadowToast.getTextOfLatestToast()));
        // The following list must reload, dropping the first user and showing the new follow.
        list(follow, 0, "u1", fan.id);
        assertEquals(Arrays.asList("u1", fan.id), follows(me, true));

        // The session ends while the lists are open: the refused requests repeat no earlier message.
        int toasts = ShadowToast.shownToastCount();
        // Both tab fragments get their token field overwritten, so each tab's next request is
        // refused.
        for (Fragment f : ((FragmentActivity) follow).getSupportFragmentManager().getFragments()) {
            if (f instanceof FollowingFragment || f instanceof FollowersFragment) {
                ReflectionHelpers.setField(f, "TokenKey", "expired");
            }
        }
        following.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.unfollow).performClick();
        // Each dialog's closing marks its request as finished before the toast count is compared.
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        followers.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.follow).performClick();
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void followingButtonOpensTheFollowingTabAndTheMenuOpensItsScreens() throws Exception {
        TestUser.create().signIn();
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        // The following count opens tab 0. A new user follows nobody, so the tab shows its error
        // view and hides the list.
        profile.findViewById(R.id.following).performClick();
        Activity follow = Robolectric.buildActivity(FollowActivity.class, next()).setup().get();
        assertEquals(0, ((ViewPager) follow.findViewById(R.id.viewPager)).getCurrentItem());
        Wait.until(() -> page(follow, 0) != null && page(follow, 0).findViewById(R.id.followingError).isShown());
        assertFalse(page(follow, 0).findViewById(R.id.recyclerView).isShown());

        // Menu items and the screens they must start pair up by index.
        int[] items = {R.id.userProfile, R.id.action_settings, R.id.filter, R.id.welcomeScreen};
        Class<?>[] screens = {UserProfileActivity.class, SettingsListActivity.class, FiltersActivity.class,
                WelcomeScreen.class};
        for (int i = 0; i < items.length; i++) {
            // Each click's started intent is checked with next before the next item is clicked.
            shadowOf(profile).clickMenuItem(items[i]);
            next(screens[i]);
        }
    }

    @Test
    public void followAndUnfollowOutlastingTheirScreenStillTakeEffect() throws Exception {
        TestUser me = TestUser.create().signIn();
        TestUser fan = TestUser.create();
        fan.send("POST", "user/" + fan.id + "/follow/" + me.id);
        me.send("POST", "user/" + me.id + "/follow/u3");
        // The extra's text value true opens the followers tab directly, where the list call on tab
        // 1 then finds the fan.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowActivity.class)
                .putExtra("FollowersFragment", "true");
        ActivityController<FollowActivity> follow = Robolectric.buildActivity(FollowActivity.class, intent).setup();
        list(follow.get(), 1, fan.id).findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.follow).performClick();
        // The screen is recreated straight after the follow click, so the request must still reach
        // the server without the first activity.
        follow.recreate();
        Wait.until(() -> follows(me, true).contains(fan.id));

        ((ViewPager) follow.get().findViewById(R.id.viewPager)).setCurrentItem(0);
        list(follow.get(), 0, "u3", fan.id).findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.unfollow).performClick();
        // The activity is fully torn down before the unfollow can complete, and the server must
        // still end up with only the fan.
        follow.pause().stop().destroy();
        Wait.until(() -> follows(me, true).equals(Arrays.asList(fan.id)));
        // A final pause gives any late reply to the destroyed screen time to arrive while the test
        // is still running.
        Wait.pass(300);
    }

    /** The ids of the users the given user follows (following=true) or is followed by. */
    static List<String> follows(TestUser user, boolean following) {
        // The following flag picks both the endpoint and the matching parser.
        String body = user.send("GET", "user/" + user.id + (following ? "/following/" : "/followers/"));
        List<String> ids = new ArrayList<>();
        for (FollowerModel f : following ? JsonParser.parseFollowing(body) : JsonParser.parseFollowers(body)) {
            ids.add(f.getUserId());
        }
        return ids;
    }

    /** The given tab's list once its rows show the given user ids. */
    static RecyclerView list(Activity follow, int tab, String... ids) {
        // Only rows that are currently laid out are read, so the expected ids must all fit on
        // screen.
        Wait.until(() -> {
            View page = page(follow, tab);
            RecyclerView list = page == null ? null : (RecyclerView) page.findViewById(R.id.recyclerView);
            List<String> shown = new ArrayList<>();
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                shown.add(text(list.getChildAt(i), R.id.id));
            }
            return list != null && list.isShown() && shown.equals(Arrays.asList(ids));
        });
        // The page is looked up again because the lambda's lookup was local to it.
        return page(follow, tab).findViewById(R.id.recyclerView);
    }

    /**
     * Returns null until the tab's fragment has been added, and then its view, which may itself
     * still be null.
     */
    static View page(Activity follow, int tab) {
        for (Fragment f : ((FragmentActivity) follow).getSupportFragmentManager().getFragments()) {
            if (tab == 0 ? f instanceof FollowingFragment : f instanceof FollowersFragment) return f.getView();
        }
        return null;
    }
}
