package com.bradevik.hanchu.orders;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.activities.PurchasesDetailsActivity;
import com.bradevik.hanchu.activities.ShippingTrackingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.bradevik.hanchu.orders.PurchasesTest.details;
import static com.bradevik.hanchu.orders.SchedulePickupTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The courier's status as the purchase screens read it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrackingTest {
    private final Application app = RuntimeEnvironment.getApplication();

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
        waitRows(events, 0);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(View.GONE, latest.getVisibility());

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
        assertEquals("96", track.getStringExtra("ProgressValueFromPurchases"));
        ShippingTrackingActivity tracking = Robolectric.buildActivity(ShippingTrackingActivity.class, track).setup().get();
        GradientDrawable ring = (GradientDrawable) ((ProgressBar) tracking.findViewById(R.id.progressBar)).getProgressDrawable();
        assertEquals(0xFFE53935, ring.getColor().getDefaultColor());

        Deal.courier(booking, "Delivered");
        assertEquals("100", details(purchase(booking)).getStringExtra("ProgressValueFromPurchases"));
    }
}
