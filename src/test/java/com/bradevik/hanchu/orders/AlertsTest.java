/*
 * Checks the buyer's alerts end to end. Deal.make creates a sold game, the buyer signs in, and the
 * alerts screen's info and action fragments are found by type. The info list must show the order
 * confirmation, and the action list a Review row that opens a review dialog. Submitting is tried
 * without stars, with four stars, and then with a token swapped in by reflection. The test checks
 * the alert, the review stored on the server, and which dialogs are showing after each try.
 */
package com.bradevik.hanchu.orders;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.Wait;
import com.bradevik.hanchu.activities.AlertsActivity;
import com.bradevik.hanchu.activities.fragments.ActionFragment;
import com.bradevik.hanchu.activities.fragments.InfoFragment;
import com.bradevik.hanchu.models.UserReviewModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.bradevik.hanchu.Dialogs.alert;
import static com.bradevik.hanchu.Dialogs.ok;
import static com.bradevik.hanchu.Helpers.text;
import static com.bradevik.hanchu.orders.SchedulePickupTest.list;
import static com.bradevik.hanchu.orders.SchedulePickupTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: the buyer's alerts; the seller is reviewed from the "Review" action. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlertsTest {

    @Test
    public void buyerReviewsTheSellerFromTheActionAlert() throws Exception {
        Deal deal = Deal.make("Review Rally");
        deal.buyer.signIn();

        AlertsActivity alerts = Robolectric.buildActivity(AlertsActivity.class).setup().get();
        RecyclerView info = null, actions = null;
        Fragment action = null;
        // One pass over the attached fragments keeps the info list, and for actions both the
        // fragment, whose token field is replaced later, and its list.
        for (Fragment f : alerts.getSupportFragmentManager().getFragments()) {
            if (f instanceof InfoFragment) info = list(f);
            if (f instanceof ActionFragment) {
                action = f;
                actions = list(f);
            }
        }
        waitRows(info, 1);
        assertEquals("Your order for Review Rally is confirmed.", text(info.getChildAt(0), R.id.message));

        ((ViewPager) alerts.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        // Rows are awaited only after the second page is shown.
        waitRows(actions, 1);
        assertEquals("Review", text(actions.getChildAt(0), R.id.action));
        actions.getChildAt(0).performClick();

        // The tapped row opened the review dialog, which is now the latest one.
        Dialog review = ShadowDialog.getLatestDialog();
        RatingBar stars = (RatingBar) review.findViewById(R.id.userRatingInput);
        ((EditText) review.findViewById(R.id.userComment)).setText("Fast and friendly");
        // no stars: the server refuses, the review stays open for another try
        review.findViewById(R.id.submit).performClick();
        // The refusal comes back as an alert, and the review dialog behind it stays showing.
        ok(alert("Please rate the seller from 1 to 5 stars"));
        assertTrue(review.isShowing());

        stars.setRating(4);
        review.findViewById(R.id.submit).performClick();
        ok(alert("Thanks for reviewing " + deal.seller.email.replace("@example.com", "")));
        Wait.until(() -> !review.isShowing());

        // Read back through the seller's reviews path: exactly one review with this comment and 4
        // stars shows the first, starless try stored nothing.
        List<UserReviewModel> reviews = JsonParser.parseUserReview(deal.buyer.send("GET", "user/" + deal.seller.id + "/reviews/"));
        assertEquals(1, reviews.size());
        assertEquals("Fast and friendly", reviews.get(0).getComment());
        assertEquals(4, reviews.get(0).getRating());

        // the sign-in has run out: the next review fails, and the earlier thanks does not show for it
        ReflectionHelpers.setField(action, "TokenKey", "expired-token");
        actions.getChildAt(0).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.userComment)).setText("Once more");
        ((RatingBar) again.findViewById(R.id.userRatingInput)).setRating(5);
        again.findViewById(R.id.submit).performClick();
        // Right after submit the latest dialog is the progress dialog; waiting for it to close
        // waits for the request to end.
        Dialog progress = ShadowDialog.getLatestDialog();
        Wait.until(() -> !progress.isShowing());
        // Runs any posted main-thread work, so a late thanks alert would already be showing before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog opened after the progress one, and the review dialog remains for another try.
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertTrue(again.isShowing());
    }
}
