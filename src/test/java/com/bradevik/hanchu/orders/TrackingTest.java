/*
 * Checks how the purchase details and tracking screens present a courier booking made through
 * Deal.bookPickup. Deal.courier moves that booking's courier status forward. Progress travels from
 * the details screen to the tracking screen as the ProgressValueFromPurchases string extra, so the
 * tests read it from the intent the details screen starts, obtained through PurchasesTest.details
 * or next. Recreation tests confirm that the booking survives a rebuilt activity. The last test
 * drives ParcelledTrackingAdapter directly to check a reused row.
 */
package com.bradevik.hanchu.orders;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.Wait;
import com.bradevik.hanchu.activities.PurchasesDetailsActivity;
import com.bradevik.hanchu.activities.ShippingTrackingActivity;
import com.bradevik.hanchu.activities.adapters.ParcelledTrackingAdapter;
import com.bradevik.hanchu.models.ParcelledTrackingModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.bradevik.hanchu.Helpers.next;
import static com.bradevik.hanchu.Helpers.text;
import static com.bradevik.hanchu.orders.PurchasesTest.details;
import static com.bradevik.hanchu.orders.SchedulePickupTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The courier's status as the purchase screens read it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrackingTest {
    /**
     * Used as the context for the intents built below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A purchase details intent carrying only the booking id, under the same extra key that the
     * tracking screen reads.
     */
    private Intent purchase(String booking) {
        Intent intent = new Intent(app, PurchasesDetailsActivity.class);
        intent.putExtra("BookingIdFromPurchases", booking);
        return intent;
    }

    @Test
    public void trackingShowsNoInfoUntilTheCourierMovesThenTheEvents() throws Exception {
        String booking = Deal.make("Quiet Parcel").bookPickup();
        Intent intent = new Intent(app, ShippingTrackingActivity.class);
        intent.putExtra("BookingIdFromPurchases", booking);
        ShippingTrackingActivity tracking = Robolectric.buildActivity(ShippingTrackingActivity.class, intent).setup().get();
        View none = tracking.findViewById(R.id.noTrackingInfo), latest = tracking.findViewById(R.id.shipmentText);
        RecyclerView events = (RecyclerView) tracking.findViewById(R.id.recyclerView);
        // The adapter is attached but empty, because the courier has logged no events yet.
        waitRows(events, 0);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(View.GONE, latest.getVisibility());

        // Deal.courier with no status adds one courier event. The refresh icon reloads the list,
        // so one row shows and the latest status line replaces the no-info view.
        Deal.courier(booking);
        tracking.findViewById(R.id.refreshIcon).performClick();
        waitRows(events, 1);
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(View.VISIBLE, latest.getVisibility());
    }

    @Test
    public void statusGivesTheProgressAndAProblemTurnsTheBarRed() throws Exception {
        String booking = Deal.make("Lost Parcel").bookPickup();
        // booked, not picked up yet: no progress to show
        assertNull(details(purchase(booking)).getStringExtra("ProgressValueFromPurchases"));

        Deal.courier(booking, "Delivery Attempted");
        Intent track = details(purchase(booking));
        // This status gives 96 rather than the delivered 100. The tracking screen built from the
        // same intent colours its progress ring with the colour asserted below.
        assertEquals("96", track.getStringExtra("ProgressValueFromPurchases"));
        ShippingTrackingActivity tracking = Robolectric.buildActivity(ShippingTrackingActivity.class, track).setup().get();
        GradientDrawable ring = (GradientDrawable) ((ProgressBar) tracking.findViewById(R.id.progressBar)).getProgressDrawable();
        // The drawable's colour is a ColorStateList, and its default colour is compared as an ARGB
        // int.
        assertEquals(0xFFE53935, ring.getColor().getDefaultColor());

        Deal.courier(booking, "Delivered");
        assertEquals("100", details(purchase(booking)).getStringExtra("ProgressValueFromPurchases"));
    }

    @Test
    public void recreatedPurchaseAndTrackingScreensKeepTheBooking() throws Exception {
        // A single plain courier event, which the details screen turns into progress 20.
        String booking = Deal.make("Turned Parcel").bookPickup();
        Deal.courier(booking);
        ActivityController<PurchasesDetailsActivity> details =
                Robolectric.buildActivity(PurchasesDetailsActivity.class, purchase(booking)).setup();
        // Waits for the first load's dialog to close, so the recreation starts after that load has
        // ended.
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        details.recreate();
        // The recreated screen still shows the booking id, so the id must come from the intent it
        // was rebuilt with.
        assertEquals(booking, text(details.get(), R.id.bookingId));
        // The recreated screen loads again, and its dialog must close before the tracking button
        // is clicked.
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        details.get().findViewById(R.id.shipmentTracking).performClick();
        Intent track = next(ShippingTrackingActivity.class);
        assertEquals("20", track.getStringExtra("ProgressValueFromPurchases"));

        ActivityController<ShippingTrackingActivity> tracking =
                Robolectric.buildActivity(ShippingTrackingActivity.class, track).setup();
        // After recreation the tracking screen must still list the one event and set the bar to
        // the passed progress. The bar is polled rather than read once, because it is set after
        // loading.
        tracking.recreate();
        waitRows((RecyclerView) tracking.get().findViewById(R.id.recyclerView), 1);
        ProgressBar bar = (ProgressBar) tracking.get().findViewById(R.id.progressBar);
        Wait.until(() -> bar.getProgress() == 20);
    }

    @Test
    public void aRowReusedForANormalEventLosesTheProblemDot() {
        // Two events, one tagged Exception and one In Transit, are bound in turn to a single view
        // holder, which is how a recycled row behaves.
        List<ParcelledTrackingModel> events = new ArrayList<>();
        for (String tag : new String[]{"Exception", "In Transit"}) {
            ParcelledTrackingModel event = new ParcelledTrackingModel();
            event.setTag(tag);
            events.add(event);
        }
        RecyclerView.Adapter adapter = new ParcelledTrackingAdapter(events);
        // A bare FrameLayout serves as the parent for inflation, and the view type is passed as 0.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(app), 0);
        ImageView dot = (ImageView) row.itemView.findViewById(R.id.dot);
        adapter.bindViewHolder(row, 0);
        // getCreatedFromResId tells which drawable resource the dot was last given. Binding the
        // Exception event gives circle_dot_red, and rebinding to In Transit must restore
        // tracking_dot.
        assertEquals(R.drawable.circle_dot_red, shadowOf(dot.getDrawable()).getCreatedFromResId());
        adapter.bindViewHolder(row, 1);
        assertEquals(R.drawable.tracking_dot, shadowOf(dot.getDrawable()).getCreatedFromResId());
    }
}
