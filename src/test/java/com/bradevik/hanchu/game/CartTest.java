/*
 * Drives the cart and address-confirmation screens under Robolectric against the server that
 * TestUser talks to. Each test signs a user in, fills that user's cart over the API with two
 * listings from a new seller, builds the activity, and polls with Wait.until until the screen
 * shows what the server answered. Checkout is checked through the intent the cart starts, and in
 * one case by building ConfirmAddressActivity from that same intent. Listings made here are
 * registered in TestUser and deleted after each test, so later tests find only the start data.
 */
package com.bradevik.hanchu.game;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.TestUser;
import com.bradevik.hanchu.Wait;
import com.bradevik.hanchu.activities.AddPickupAddressActivity;
import com.bradevik.hanchu.activities.CartActivity;
import com.bradevik.hanchu.activities.ConfirmAddressActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.bradevik.hanchu.Dialogs.alert;
import static com.bradevik.hanchu.Dialogs.ok;
import static com.bradevik.hanchu.Helpers.next;
import static com.bradevik.hanchu.Helpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J6: the cart lists, deletes, moves to the wishlist, redeems points and checks out to the address step. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CartTest {
    /**
     * Used to confirm that no activity was started, through
     * shadowOf(app).getNextStartedActivity().
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones too. removeListings deletes each listing
        // that list() made, as every user who listed or bought one, and then empties both
        // registries.
        TestUser.removeListings();
    }

    /** Puts two listings of a new seller into the user's cart; returns their ids. */
    private static String[] fill(TestUser user) throws Exception {
        // A new seller on every call puts its id into the listing names, so the names are unique
        // across tests and runs.
        TestUser seller = TestUser.create();
        // The prices 1500 and 700 are the figures behind the expected totals: 2200 in items, plus
        // two fees.
        String[] ids = {seller.list("Big Race " + seller.id, "Sony Playstation 4", "Racing", 1500),
                seller.list("Small Quest " + seller.id, "Nintendo Wii", "Adventure", 700)};
        // call parses each answer as a JSON object, so an answer that does not parse fails here
        // rather than later on screen.
        for (String id : ids) user.call("POST", "user/" + user.id + "/cart/" + id);
        return ids;
    }

    /**
     * Waits for both the count label and the laid-out row count, because they can update at
     * different times. row() can only search rows that are already laid out. Times out after 15
     * seconds.
     */
    private static CartActivity open(final int rows) {
        final CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        Wait.until(() -> text(cart, R.id.cartItemsTextView).equals(rows + " Item(s)")
                && ((RecyclerView) cart.findViewById(R.id.recyclerView)).getChildCount() == rows);
        return cart;
    }

    /**
     * Finds the row by the game id it shows rather than by its position, so the test assumes no
     * order for the cart rows. Throws when no laid-out row matches.
     */
    private static View row(CartActivity cart, String gameId) {
        RecyclerView list = (RecyclerView) cart.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row, R.id.gameId).equals(gameId)) return row;
        }
        throw new AssertionError("no row for " + gameId);
    }

    @Test
    public void listsTheCartAndChecksOutToTheAddressStep() throws Exception {
        // signIn stores the token and user id preferences that the activity reads, so it must run
        // before the activity is built.
        TestUser buyer = TestUser.create().signIn();
        // A single address gives the address step exactly one row to select.
        buyer.address("Buyer Home", "Bengaluru");
        fill(buyer);
        final CartActivity cart = open(2);
        // The totals are the server's checkout totals: both prices and both fees.
        Wait.until(() -> text(cart, R.id.grandTotal).equals(String.valueOf(1500 + 99 + 700 + 99)));
        // One fee of 99 for each of the two listings: 99 + 99 = 198.
        assertEquals("198", text(cart, R.id.convenienceTotal));
        // The row picture must be a downloaded bitmap, not the placeholder; GamePageTest.loaded
        // decides this.
        Wait.until(() -> GamePageTest.loaded(cart.findViewById(R.id.gameImage)));

        cart.findViewById(R.id.checkout).performClick();
        Intent intent = next(ConfirmAddressActivity.class);
        // The extras carry the figures as strings. Item price 2200 = 1500 + 700. Grand total and
        // total item price are both 2398 = 2200 + 198. Score 0 means nothing was redeemed.
        assertEquals("2398", intent.getStringExtra("GrandTotalFromCart"));
        assertEquals("2200", intent.getStringExtra("ItemPriceFromCart"));
        assertEquals("198", intent.getStringExtra("ConvenienceFeeFromCart"));
        assertEquals("2398", intent.getStringExtra("TotalItemPriceFromCart"));
        assertEquals("0", intent.getStringExtra("MonetizableScoreFromCart"));

        // Built from the very intent the cart started, so the step shows the cart's totals.
        final ConfirmAddressActivity step = Robolectric.buildActivity(ConfirmAddressActivity.class, intent).setup().get();
        assertEquals("Grand total: ₹2398", text(step, R.id.grandTotal));
        final RecyclerView addresses = (RecyclerView) step.findViewById(R.id.recyclerView);
        Wait.until(() -> addresses.getChildCount() == 1);
        View address = addresses.getChildAt(0).findViewById(R.id.addressInfoLayout);
        // A null background means the address is not selected yet.
        assertNull(address.getBackground());
        address.performClick();
        // Runs the work the click posted to the main looper before the row is looked up again and
        // its background read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(addresses.getChildAt(0).findViewById(R.id.addressInfoLayout).getBackground());
    }

    @Test
    public void deletesAndMovesToTheWishlistUntilTheCartIsEmpty() throws Exception {
        TestUser buyer = TestUser.create().signIn();
        String[] ids = fill(buyer);
        CartActivity cart = open(2);

        // Deleting asks for confirmation first. The count only drops after OK is pressed on the
        // "Are you sure?" alert.
        row(cart, ids[0]).findViewById(R.id.deleteCart).performClick();
        ok(alert("Are you sure?"));
        // cart is not final, so the lambdas use this final copy.
        final CartActivity one = cart;
        Wait.until(() -> text(one, R.id.cartItemsTextView).equals("1 Item(s)"));

        // Moving to the wishlist also removes the row from the cart. The server's wishlist is
        // checked below to confirm it arrived there.
        row(cart, ids[1]).findViewById(R.id.wishlistItem).performClick();
        Wait.until(() -> text(one, R.id.cartItemsTextView).equals("0 Item(s)"));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.emptyCart).getVisibility());
        // An empty cart shows a total of "0".
        assertEquals("0", text(cart, R.id.grandTotal));
        JSONArray wishes = buyer.call("GET", "user/" + buyer.id + "/wishlist/").getJSONObject("data").getJSONArray("wishList");
        assertEquals(ids[1], wishes.getJSONObject(0).getJSONObject("item").getString("_id"));

        cart.findViewById(R.id.checkout).performClick();
        alert("Sorry no item in cart");
        // Checking out an empty cart shows only an alert and starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void redeemingTakesTheMonetizedPointsOffTheTotalOnce() throws Exception {
        // A start-data user with points to redeem.
        TestUser player = TestUser.login("10150000000000003", "arjun@example.com").signIn();
        // The points are read from the server first; they are the expected figures for the dialog
        // and the new total.
        JSONObject points = player.call("GET", "user/" + player.id + "/monetizedscore/");
        fill(player);
        final CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        // A total that is empty or "0" means the cart answer has not arrived yet.
        Wait.until(() -> !text(cart, R.id.grandTotal).equals("0") && !text(cart, R.id.grandTotal).isEmpty());
        // Gives any later answers time to change the total, so "before" is not read from a total
        // that is still changing.
        Wait.pass(500);
        int before = Integer.parseInt(text(cart, R.id.grandTotal));

        cart.findViewById(R.id.redeem).performClick();
        final android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog fills its score asynchronously, so an empty score means it has not loaded
        // yet.
        Wait.until(() -> ((TextView) dialog.findViewById(R.id.score)).getText().length() > 0);
        assertEquals(points.getString("monetizedScore"), text(dialog.getWindow().getDecorView(), R.id.score));
        dialog.findViewById(R.id.redeemNow).performClick();
        // Redeeming subtracts monetizedScore from the shown total once.
        assertEquals(String.valueOf(before - points.getInt("monetizedScore")), text(cart, R.id.grandTotal));
        // Redeem is no longer clickable afterwards, so a second tap cannot subtract the points
        // again.
        assertFalse(cart.findViewById(R.id.redeem).isClickable());

        cart.findViewById(R.id.checkout).performClick();
        Intent intent = next();
        assertEquals(String.valueOf(before - points.getInt("monetizedScore")), intent.getStringExtra("GrandTotalFromCart"));
        // The intent carries monetizableScore, a different field of the same answer from the
        // monetizedScore subtracted above.
        assertEquals(points.getString("monetizableScore"), intent.getStringExtra("MonetizableScoreFromCart"));
    }

    @Test
    public void aFailedRedeemSaysSoAndClosesItsDialog() throws Exception {
        TestUser.create().signIn();
        // The user exists, but this token replaces the real one, so the server refuses the
        // requests.
        TestUser.store("HANCHU_TOKEN", "expired");
        final CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        // The refused cart request shows up as an empty cart.
        Wait.until(() -> cart.findViewById(R.id.emptyCart).getVisibility() == View.VISIBLE);
        cart.findViewById(R.id.redeem).performClick();
        final android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // After the failure the dialog closes itself, and the toast asserted below is shown.
        Wait.until(() -> !dialog.isShowing());
        assertEquals("Something went wrong, Please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAddressStepWithoutAddressesOffersToAddOne() throws Exception {
        TestUser.create().signIn();
        // The extras are the ones the cart would send for one listing: 700 + 99 = 799. The new
        // user has no addresses, so the step shows its address error.
        Intent intent = new Intent(app, ConfirmAddressActivity.class).putExtra("GrandTotalFromCart", "799")
                .putExtra("ItemPriceFromCart", "700").putExtra("ConvenienceFeeFromCart", "99")
                .putExtra("TotalItemPriceFromCart", "799").putExtra("MonetizableScoreFromCart", "0");
        final ConfirmAddressActivity step = Robolectric.buildActivity(ConfirmAddressActivity.class, intent).setup().get();
        Wait.until(() -> step.findViewById(R.id.addressError).getVisibility() == View.VISIBLE);
        step.findViewById(R.id.addAddressLayout).performClick();
        next(AddPickupAddressActivity.class);
    }
}
