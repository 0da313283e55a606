/*
 * Runs the purchases and sales screen for both sides of a Deal. The buyer test books a pickup and
 * moves the courier one status on before opening the screen. It follows the purchase row into the
 * details screen and from there into tracking, where a further courier step and a refresh add a
 * second event. The seller test switches to the sales page and checks that its row opens the game
 * page marked as coming from sales. tab finds a page's list and details walks from details to
 * tracking.
 */
package com.bradevik.hanchu.orders;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.Wait;
import com.bradevik.hanchu.activities.PurchasesAndSalesActivity;
import com.bradevik.hanchu.activities.PurchasesDetailsActivity;
import com.bradevik.hanchu.activities.ShippingTrackingActivity;
import com.bradevik.hanchu.activities.ViewGameProfileActivity;
import com.bradevik.hanchu.activities.fragments.PurchasesFragment;
import com.bradevik.hanchu.activities.fragments.SalesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.bradevik.hanchu.Helpers.next;
import static com.bradevik.hanchu.Helpers.text;
import static com.bradevik.hanchu.orders.SchedulePickupTest.list;
import static com.bradevik.hanchu.orders.SchedulePickupTest.waitRows;
import static org.junit.Assert.assertEquals;

/** J9: the buyer's purchase and its courier tracking, the seller's sale. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PurchasesTest {
    private RecyclerView tab(PurchasesAndSalesActivity screen, Class<? extends Fragment> type) {
        // Gives the list of the first attached fragment of the type, failing with the type's name
        // if none is attached.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return list(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Opens the purchase's details once its courier status has been read; gives the tracking intent. */
    static Intent details(Intent intent) throws Exception {
        PurchasesDetailsActivity details = Robolectric.buildActivity(PurchasesDetailsActivity.class, intent).setup().get();
        // Expects the details screen to have shown a dialog while it reads the courier status; the
        // tracking button is pressed only after that dialog has closed.
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        details.findViewById(R.id.shipmentTracking).performClick();
        return next(ShippingTrackingActivity.class);
    }

    @Test
    public void buyerSeesThePurchaseAndTracksItThroughTwoStatuses() throws Exception {
        Deal deal = Deal.make("Track Saga");
        String booking = deal.bookPickup();
        // One courier step before the buyer looks, so the row's status already reads Picked Up.
        Deal.courier(booking);
        deal.buyer.signIn();

        PurchasesAndSalesActivity screen = Robolectric.buildActivity(PurchasesAndSalesActivity.class).setup().get();
        RecyclerView purchases = tab(screen, PurchasesFragment.class);
        waitRows(purchases, 1);
        android.view.View row = purchases.getChildAt(0);
        assertEquals("Track Saga", text(row, R.id.gameTitle));
        assertEquals("Picked Up", text(row, R.id.status));
        row.performClick();

        Intent open = next(PurchasesDetailsActivity.class);
        // The details intent carries the booking made above and the buyer's city from Deal.
        assertEquals(booking, open.getExtras().getString("BookingIdFromPurchases"));
        assertEquals("Mysuru", open.getExtras().getString("CityFromPurchases"));
        Intent track = details(open);
        assertEquals("20", track.getStringExtra("ProgressValueFromPurchases"));

        // Built from the intent the details screen started, as the app would open it.
        ShippingTrackingActivity tracking = Robolectric.buildActivity(ShippingTrackingActivity.class, track).setup().get();
        RecyclerView events = (RecyclerView) tracking.findViewById(R.id.recyclerView);
        waitRows(events, 1);
        assertEquals("Shipment picked up", text(tracking.getWindow().getDecorView(), R.id.message));

        // A second courier step; the refresh icon must reload the events into two rows, and the
        // message is read from the shipment text view.
        Deal.courier(booking);
        tracking.findViewById(R.id.refreshIcon).performClick();
        waitRows(events, 2);
        assertEquals("Received at origin hub", text(tracking.findViewById(R.id.shipmentText), R.id.message));
    }

    @Test
    public void sellerSeesTheSaleWhichOpensTheGamePage() throws Exception {
        Deal deal = Deal.make("Sold Saga");
        deal.seller.signIn();

        PurchasesAndSalesActivity screen = Robolectric.buildActivity(PurchasesAndSalesActivity.class).setup().get();
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        // The sales list is looked up after switching to the second page.
        RecyclerView sales = tab(screen, SalesFragment.class);
        waitRows(sales, 1);
        assertEquals("Sold Saga", text(sales.getChildAt(0), R.id.gameTitle));
        assertEquals("Paid", text(sales.getChildAt(0), R.id.status));
        sales.getChildAt(0).performClick();

        Intent game = next(ViewGameProfileActivity.class);
        // The game id must be the item the seller listed in Deal.
        assertEquals(deal.itemId, game.getExtras().getString("GameIdFromAdapter"));
        assertEquals("true", game.getStringExtra("FromSales"));
    }
}
