/*
 * Exercises another user's profile screen and the screens it opens, building each one under
 * Robolectric from the intent the previous screen started. The tests follow and unfollow seller
 * u3, then check the toasts and the follow list read through FollowTest.follows. They also open
 * the reviews and library, and write a review as a buyer that must appear first in the seller's
 * reviews. A last test recreates each screen to check that the seller is still known afterwards.
 * The library's row count is compared with the owner's items fetched and parsed by the app's own
 * JsonParser.
 */
package com.bradevik.hanchu.profile;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.Screens;
import com.bradevik.hanchu.TestUser;
import com.bradevik.hanchu.Wait;
import com.bradevik.hanchu.activities.AlertsActivity;
import com.bradevik.hanchu.activities.FollowActivity;
import com.bradevik.hanchu.activities.LibraryAndHistoryActivity;
import com.bradevik.hanchu.activities.OtherUserProfileActivity;
import com.bradevik.hanchu.activities.UserReviewActivity;
import com.bradevik.hanchu.activities.fragments.ActionFragment;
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

import static com.bradevik.hanchu.Dialogs.alert;
import static com.bradevik.hanchu.Dialogs.ok;
import static com.bradevik.hanchu.Helpers.next;
import static com.bradevik.hanchu.Helpers.text;
import static com.bradevik.hanchu.profile.FollowTest.follows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J12: another user's profile (follow, unfollow, reviews, library) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileTest {
    /**
     * The application context used to build the explicit intents for the activities under test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void otherUsersProfileFollowsUnfollowsAndOpensReviewsAndLibrary() throws Exception {
        TestUser me = TestUser.create().signIn();
        // The seller id and picture extras are what the profile screen reads; the score "340"
        // awaited next is the value the test expects for u3 once loading ends.
        Intent intent = new Intent(app, OtherUserProfileActivity.class)
                .putExtra("SellerIdFromGameProfile", "u3")
                .putExtra("SellerPicFromGameProfile", "https://graph.facebook.com/10150000000000003/picture?type=large");
        final Activity profile = Robolectric.buildActivity(OtherUserProfileActivity.class, intent).setup().get();
        Wait.until(() -> "340".equals(text(profile, R.id.hanchuScore)));

        profile.findViewById(R.id.follow).performClick();
        // The follow click is expected to start FollowActivity, and the toast then names the
        // seller as gamer_arjun.
        next(FollowActivity.class);
        assertEquals("You are now following gamer_arjun", ShadowToast.getTextOfLatestToast());
        assertTrue(follows(me, true).contains("u3"));

        profile.findViewById(R.id.unfollow).performClick();
        Wait.until(() -> "You have unfollowed gamer_arjun".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(follows(me, true).contains("u3"));
        // The session ends meanwhile: the refused follow repeats no earlier message and opens nothing.
        ReflectionHelpers.setField(profile, "TokenKey", "expired");
        // Counting toasts before the click lets the later equality show that the refused follow
        // showed none, not even a repeat of the last message.
        int toasts = ShadowToast.shownToastCount();
        profile.findViewById(R.id.follow).performClick();
        // Waits until the latest dialog, the progress shown for the refused follow, is hidden
        // again.
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());

        profile.findViewById(R.id.ratingHelp).performClick();
        // The reviews screen is built from the intent the rating help click started, which carries
        // the seller along.
        final Activity reviews = Robolectric.buildActivity(UserReviewActivity.class, next()).setup().get();
        Wait.until(() -> !text(reviews, R.id.reviews).isEmpty());
        assertEquals("gamer_arjun", text(reviews, R.id.userName));
        int shown = ((RecyclerView) reviews.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
        // The reviews count text must equal the adapter's item count, so the header counts exactly
        // the rows bound.
        assertEquals(String.valueOf(shown), text(reviews, R.id.reviews));
        // A fixed pause lets the rows bind before the whole view tree's text is searched for the
        // known review.
        Wait.pass(300);
        assertTrue(Screens.tree(reviews.getWindow().getDecorView()).contains("Great seller, well packed."));

        profile.findViewById(R.id.libraryButton).performClick();
        Intent libraryIntent = next();
        assertEquals("u3", libraryIntent.getStringExtra("SellerIdFromGameProfile"));
        // Opening the library finishes the profile screen, and the intent passes the same seller
        // id extra on.
        assertTrue(profile.isFinishing());
        final Activity library = Robolectric.buildActivity(LibraryAndHistoryActivity.class, libraryIntent).setup().get();
        // The expected row count comes from the same owner endpoint parsed by the app's parser;
        // the later owned > 0 check keeps the wait from passing on an empty match.
        int owned = JsonParser.parseGame(me.send("GET", "item/owner/u3")).size();
        Wait.until(() -> {
            RecyclerView grid = library.findViewById(R.id.recyclerView);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() == owned;
        });
        assertTrue(owned > 0);
    }

    @Test
    public void buyerWritesAReviewThatTheSellersReviewsShow() throws Exception {
        // Signs in as an existing user by id and email rather than a new one, since the test needs
        // a pending review action for seller u1.
        TestUser.login("10150000000000002", "priya@example.com").signIn();
        // The nanoTime suffix makes the comment unique on each run, so the final check cannot
        // match a review left by an earlier run.
        String comment = "Smooth trade " + System.nanoTime();
        AppCompatActivity alerts = Robolectric.buildActivity(AlertsActivity.class).setup().get();
        // A one-element array lets the polling lambda hand the found row out, since a lambda can
        // only capture effectively final locals.
        View[] row = new View[1];
        Wait.until(() -> {
            // Scans each ActionFragment's list for a row whose action reads Review and whose
            // seller is u1. The last match wins, and fragments whose view is not built yet are
            // skipped until a later poll.
            for (Fragment f : alerts.getSupportFragmentManager().getFragments()) {
                RecyclerView list = f instanceof ActionFragment && f.getView() != null
                        ? (RecyclerView) f.getView().findViewById(R.id.recyclerView) : null;
                for (int i = 0; list != null && i < list.getChildCount(); i++) {
                    View r = list.getChildAt(i);
                    if ("Review".equals(text(r, R.id.action)) && "u1".equals(text(r, R.id.seller))) row[0] = r;
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
        Dialog review = ShadowDialog.getLatestDialog();
        ((RatingBar) review.findViewById(R.id.userRatingInput)).setRating(4);
        ((EditText) review.findViewById(R.id.userComment)).setText(comment);
        review.findViewById(R.id.submit).performClick();
        // Confirming the thanks alert, which names the seller as rahul_m, ends the review dialog.
        ok(alert("Thanks for reviewing rahul_m"));

        Intent intent = new Intent(app, OtherUserProfileActivity.class).putExtra("SellerIdFromGameProfile", "u1");
        final Activity seller = Robolectric.buildActivity(OtherUserProfileActivity.class, intent).setup().get();
        // Without a picture extra the test only waits for any score text as the sign that loading
        // finished.
        Wait.until(() -> !text(seller, R.id.hanchuScore).isEmpty());
        seller.findViewById(R.id.ratingHelp).performClick();
        final Activity reviews = Robolectric.buildActivity(UserReviewActivity.class, next()).setup().get();
        Wait.until(() -> {
            RecyclerView list = reviews.findViewById(R.id.recyclerView);
            // The wait ends only when the first row carries this run's comment, so the newest
            // review must be listed first; its author must then be priya_s.
            return list.getChildCount() > 0 && comment.equals(text(list.getChildAt(0), R.id.userComment));
        });
        assertEquals("priya_s", text(((RecyclerView) reviews.findViewById(R.id.recyclerView)).getChildAt(0), R.id.userName));
    }

    @Test
    public void recreatedScreensKeepTheSeller() throws Exception {
        TestUser me = TestUser.create().signIn();
        // The picture extra is the empty string here; the score wait shows the screen still loads.
        Intent intent = new Intent(app, OtherUserProfileActivity.class)
                .putExtra("SellerIdFromGameProfile", "u3").putExtra("SellerPicFromGameProfile", "");
        ActivityController<OtherUserProfileActivity> profile =
                Robolectric.buildActivity(OtherUserProfileActivity.class, intent).setup();
        Wait.until(() -> "340".equals(text(profile.get(), R.id.hanchuScore)));
        profile.get().findViewById(R.id.ratingHelp).performClick();
        // Both follow-on intents are captured before recreating, so the screens can be built from
        // them afterwards.
        Intent reviewsIntent = next();
        profile.get().findViewById(R.id.libraryButton).performClick();
        Intent libraryIntent = next();

        // Recreating rebuilds the activity from the same intent. The score reloading and the
        // follow toast naming gamer_arjun show it still knows seller u3.
        profile.recreate();
        Wait.until(() -> "340".equals(text(profile.get(), R.id.hanchuScore)));
        profile.get().findViewById(R.id.follow).performClick();
        Wait.until(() -> "You are now following gamer_arjun".equals(ShadowToast.getTextOfLatestToast()));

        ActivityController<UserReviewActivity> reviews =
                Robolectric.buildActivity(UserReviewActivity.class, reviewsIntent).setup();
        // Each follow-on screen is recreated right after setup, so it must reload its seller from
        // the intent extras.
        reviews.recreate();
        Wait.until(() -> "gamer_arjun".equals(text(reviews.get(), R.id.userName))
                && ((RecyclerView) reviews.get().findViewById(R.id.recyclerView)).getChildCount() > 0);
        assertTrue(Screens.tree(reviews.get().getWindow().getDecorView()).contains("Great seller, well packed."));

        ActivityController<LibraryAndHistoryActivity> library =
                Robolectric.buildActivity(LibraryAndHistoryActivity.class, libraryIntent).setup();
        library.recreate();
        int owned = JsonParser.parseGame(me.send("GET", "item/owner/u3")).size();
        Wait.until(() -> {
            RecyclerView grid = (RecyclerView) library.get().findViewById(R.id.recyclerView);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() == owned;
        });
    }
}
