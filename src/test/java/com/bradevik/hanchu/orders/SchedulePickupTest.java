/*
 * Drives the seller's courier pickup journey under Robolectric. Deal.make sets up a sale of a
 * named game on the test server, and the seller signs in. Each activity is then built from the
 * intent that the previous screen started, read back with next. Every test checks both the screen
 * and the server, reading sales, bookings, addresses and bank accounts through the seller's send
 * calls and JsonParser. Wait.until polls for the asynchronous loads, so assertions on
 * server-backed views come after a wait. waitRows is package-visible and TrackingTest reuses it.
 */
package com.bradevik.hanchu.orders;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.Wait;
import com.bradevik.hanchu.activities.AddPickupAddressActivity;
import com.bradevik.hanchu.activities.AlertsActivity;
import com.bradevik.hanchu.activities.ConfirmBankActivity;
import com.bradevik.hanchu.activities.SchedulePickupActivity;
import com.bradevik.hanchu.activities.fragments.ActionFragment;
import com.bradevik.hanchu.models.PurchasesModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import org.json.JSONObject;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static com.bradevik.hanchu.Dialogs.alert;
import static com.bradevik.hanchu.Dialogs.ok;
import static com.bradevik.hanchu.Helpers.next;
import static com.bradevik.hanchu.Helpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: the seller schedules the courier pickup of a sold game, then the bank check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SchedulePickupTest {
    /**
     * The Robolectric application, used as the context for the intents built here and, through its
     * shadow, to see which activity was started next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * getView is only non-null once the fragment's view exists, so call this after the host
     * activity is set up and the fragment is created.
     */
    static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
    }

    /**
     * Waits until the adapter exists, reports exactly rows items, and the list has laid out that
     * many child views. Checking the child count too is what lets a caller click getChildAt(0)
     * straight after. With rows 0 it waits for an attached but empty adapter.
     */
    static void waitRows(final RecyclerView list, final int rows) {
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
    }

    /**
     * Shifts the current date by days and formats it in the default locale and time zone. For
     * example, date(1) is tomorrow written as day, short month name and year, the form that the
     * booking's date_pickup is compared against.
     */
    private static String date(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("dd-MMM-yyyy").format(c.getTime());
    }

    /**
     * Starts the pickup screen directly with the same order and item id extras the alert would
     * pass. It then waits for the game title loaded from the server to match the deal, so callers
     * get a screen whose order data has already arrived.
     */
    private ActivityController<SchedulePickupActivity> open(Deal deal) {
        Intent intent = new Intent(app, SchedulePickupActivity.class);
        intent.putExtra("OrderIdFromAlert", deal.orderId);
        intent.putExtra("OrderItemIdFromAlert", deal.itemId);
        ActivityController<SchedulePickupActivity> c = Robolectric.buildActivity(SchedulePickupActivity.class, intent).setup();
        final TextView title = (TextView) c.get().findViewById(R.id.gameTitle);
        Wait.until(() -> title.getText().toString().equals(deal.title));
        return c;
    }

    /** A new alerts screen, on its action tab. */
    private static ActionFragment actionTab() {
        // A fresh alerts activity is built on each call, so its lists are loaded from the server
        // anew.
        AlertsActivity alerts = Robolectric.buildActivity(AlertsActivity.class).setup().get();
        ((ViewPager) alerts.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        for (Fragment f : alerts.getSupportFragmentManager().getFragments()) {
            if (f instanceof ActionFragment) return (ActionFragment) f;
        }
        // Reached only if no fragment of that type has been added, meaning the page was never
        // created.
        throw new AssertionError("no action tab");
    }

    @Test
    public void sellerSchedulesPickupFromTheAlertWithANewAddress() throws Exception {
        Deal deal = Deal.make("Pickup Quest");
        // The seller gets one bank account before anything else, so the bank check that runs after
        // booking has an account to find.
        deal.seller.signIn();
        deal.seller.send("POST", "user/" + deal.seller.id + "/bankaccount/", "name", "Sam Seller",
                "accountNumber", "0012345", "branch", "MG Road", "bank", "HDFC Bank", "ifscCode", "HDFC0001");

        // The sale's pending pickup shows as the single row of the action tab, and clicking it
        // starts the pickup screen.
        RecyclerView actions = list(actionTab());
        waitRows(actions, 1);
        actions.getChildAt(0).performClick();

        // Built from the intent that the row click started, so the screen gets the order extras
        // that the alert passed.
        ActivityController<SchedulePickupActivity> controller =
                Robolectric.buildActivity(SchedulePickupActivity.class, next(SchedulePickupActivity.class)).setup();
        SchedulePickupActivity pickup = controller.get();
        TextView count = (TextView) pickup.findViewById(R.id.savedAddressCount);
        TextView title = (TextView) pickup.findViewById(R.id.gameTitle);
        // The seller has no saved address yet, so the count starts at 0.
        Wait.until(() -> title.getText().toString().equals("Pickup Quest") && count.getText().toString().equals("0"));

        pickup.findViewById(R.id.addAddressLayout).performClick();
        AddPickupAddressActivity add = Robolectric.buildActivity(AddPickupAddressActivity.class,
                next(AddPickupAddressActivity.class)).setup().get();
        // Fields and values pair up by index, so both arrays must keep the same length and order.
        int[] fields = {R.id.name, R.id.country, R.id.state, R.id.fullAddress, R.id.city, R.id.pinCode, R.id.phone};
        String[] values = {"Sam Seller", "India", "Karnataka", "5, Church Street", "Bengaluru", "560001", "9811111111"};
        for (int i = 0; i < fields.length; i++) ((EditText) add.findViewById(fields[i])).setText(values[i]);
        add.findViewById(R.id.save).performClick();
        // The save confirmation must be dismissed before the add screen finishes.
        ok(alert("Address saved"));
        Wait.until(add::isFinishing);

        // The return from the add screen is simulated by pausing and resuming the pickup screen,
        // after which its list is expected to hold the new address.
        controller.pause().resume();
        RecyclerView addresses = (RecyclerView) pickup.findViewById(R.id.recyclerView);
        waitRows(addresses, 1);
        assertEquals("1", count.getText().toString());
        // Selects the saved address and books for tomorrow. The confirmation dialog stays open, so
        // the server state is checked before dismissing it starts the bank check.
        addresses.getChildAt(0).performClick();
        pickup.findViewById(R.id.tomorrow).performClick();
        AlertDialog confirmed = alert("Schedule pickup confirmed. Please keep your product ready");

        // The booking id on the seller's sale leads to the courier booking. Its first entry must
        // carry tomorrow's date, the newly saved address as consignor and the buyer as consignee.
        PurchasesModel sale = JsonParser.parseSales(deal.seller.send("GET", "order/seller/" + deal.seller.id)).get(0);
        assertEquals("Pickup Scheduled", sale.getStatus());
        JSONObject booking = new JSONObject(Deal.booking(sale.getShipperBookingId()))
                .getJSONObject("data").getJSONArray("bookings").getJSONObject(0);
        assertEquals(date(1), booking.getString("date_pickup"));
        JSONObject consignor = booking.getJSONObject("consignor"), consignee = booking.getJSONObject("consignee");
        assertEquals("Sam Seller", consignor.getString("name"));
        assertEquals("5, Church Street", consignor.getString("address"));
        assertEquals("India", consignor.getString("country"));
        assertEquals("Bea Buyer", consignee.getString("name"));
        assertEquals("Mysuru", consignee.getString("city"));
        // The courier booking's parent order id is the order item id, not the order id.
        assertEquals(deal.itemId, booking.getJSONObject("parent_order").getString("order_id"));

        // the bank check reads the accounts: the seller has one, so the screen just closes
        ok(confirmed);
        Wait.until(pickup::isFinishing);
        // Null here means the pickup screen started no bank setup screen when it closed.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The seller still has exactly one account, so the bank check added none.
        assertEquals(1, JsonParser.parseBank(deal.seller.send("GET", "user/" + deal.seller.id + "/bankaccount/")).size());

        // the action is done: it is gone from the action tab
        View done = actionTab().getView().findViewById(R.id.actionError);
        Wait.until(() -> done.getVisibility() == View.VISIBLE);
    }

    @Test
    public void sellerWithoutBankAccountIsSentToBankSetupAfterBooking() throws Exception {
        Deal deal = Deal.make("Bankless Run");
        deal.seller.signIn();
        // One address is saved on the server before the screen opens, so its list comes back with
        // a single row.
        deal.seller.address("Sam Seller", "Bengaluru");
        ActivityController<SchedulePickupActivity> controller = open(deal);
        // a rotation keeps the order: the new screen reads the same game and order
        controller.recreate();
        SchedulePickupActivity pickup = controller.get();
        Wait.until(() -> deal.title.equals(text(pickup, R.id.gameTitle)));
        RecyclerView addresses = (RecyclerView) pickup.findViewById(R.id.recyclerView);
        waitRows(addresses, 1);

        // no address chosen yet: nothing is booked
        pickup.findViewById(R.id.today).performClick();
        ok(alert("Please select address first"));
        // An empty booking id on the sale shows that the refused attempt booked nothing.
        assertEquals("", JsonParser.parseSales(deal.seller.send("GET", "order/seller/" + deal.seller.id))
                .get(0).getShipperBookingId());

        addresses.getChildAt(0).performClick();
        pickup.findViewById(R.id.today).performClick();
        ok(alert("Schedule pickup confirmed. Please keep your product ready"));
        Wait.until(pickup::isFinishing);
        // With no bank account, the closing pickup screen must start the bank confirmation screen,
        // and next checks that the started activity is of that class.
        next(ConfirmBankActivity.class);
        assertEquals("Pickup Scheduled", JsonParser.parseSales(deal.seller.send("GET", "order/seller/" + deal.seller.id))
                .get(0).getStatus());
    }

    @Test
    public void deletingAnAddressRemovesItFromServerAndList() throws Exception {
        Deal deal = Deal.make("Delete Derby");
        deal.seller.signIn();
        // Two addresses are saved. The first row shown is the older one, and that row is the one
        // deleted below.
        deal.seller.address("Old Place", "Hubli");
        deal.seller.address("New Place", "Bengaluru");
        SchedulePickupActivity pickup = open(deal).get();
        RecyclerView addresses = (RecyclerView) pickup.findViewById(R.id.recyclerView);
        waitRows(addresses, 2);

        addresses.getChildAt(0).findViewById(R.id.deleteAddress).performClick();
        ok(alert("Are you sure..."));
        // Both the list and the saved count drop to one, and the server keeps only the other
        // address.
        waitRows(addresses, 1);
        assertEquals("1", text(pickup, R.id.savedAddressCount));
        String left = deal.seller.send("GET", "user/" + deal.seller.id + "/address/");
        assertFalse(left.contains("Old Place"));
        assertTrue(left.contains("New Place"));

        // the sign-in has run out: the next delete fails, and the earlier success does not show for it
        ReflectionHelpers.setField(pickup, "tokenKey", "expired-token");
        // The toast count is recorded before the refused delete, so any toast it raises would show
        // up as a difference.
        int toasts = ShadowToast.shownToastCount();
        addresses.getChildAt(0).findViewById(R.id.deleteAddress).performClick();
        ok(alert("Are you sure..."));
        // The dialog shown after confirming is taken as the delete's progress indicator, and its
        // closing marks the request as done.
        Dialog progress = ShadowDialog.getLatestDialog();
        Wait.until(() -> !progress.isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The address is still on the server, since the refused call removed nothing.
        assertTrue(deal.seller.send("GET", "user/" + deal.seller.id + "/address/").contains("New Place"));
    }
}
