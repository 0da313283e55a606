/*
 * Tests the game page and the image viewer against the server, using a listing that has changed
 * hands. In setUp, seller lists a game, owner buys it and relists it at 1400, so the page shows
 * owner as the seller and seller in the past-owner list on the second ViewPager page. page()
 * builds the activity from the extras a list adapter passes, and shown() waits until the server's
 * answer is displayed before any assertion runs. loaded() is shared with CartTest and SearchTest
 * to tell a downloaded picture from the placeholder. pinch() and touch() build two-finger
 * MotionEvents for the zoom checks.
 */
package com.bradevik.hanchu.game;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.TestUser;
import com.bradevik.hanchu.Wait;
import com.bradevik.hanchu.activities.CartActivity;
import com.bradevik.hanchu.activities.ImageViewerActivity;
import com.bradevik.hanchu.activities.OtherUserProfileActivity;
import com.bradevik.hanchu.activities.TitleSearchActivity;
import com.bradevik.hanchu.activities.ViewGameProfileActivity;
import com.bradevik.hanchu.activities.login.LoginActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.bradevik.hanchu.Dialogs.alert;
import static com.bradevik.hanchu.Dialogs.ok;
import static com.bradevik.hanchu.Helpers.next;
import static com.bradevik.hanchu.Helpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4: the game page, its details and past owners, its images, "want it", "own it" and the seller card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GamePageTest {
    private Application app;
    private TestUser seller, owner;
    private String gameId, title;

    @After
    public void tearDown() {
        // Deletes the listing both as seller and as owner, because buy() registered owner too and
        // the listing is owner's after the sale.
        TestUser.removeListings();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // seller lists the game, owner buys it and lists it again: seller becomes a past owner.
        seller = TestUser.create();
        owner = TestUser.create();
        // The owner's id makes the title unique, so other listings with similar names cannot match
        // it.
        title = "Drift Kings " + owner.id;
        gameId = seller.list(title, "Sony Playstation 4", "Racing", 1500);
        // buy() puts the listing in owner's cart and checks out to owner's new address. This is
        // what makes seller a past owner.
        owner.buy(gameId, owner.address("Owner Home", "Bengaluru"));
        // The relisting sets the price and remarks the page shows. The seller's remark, "Kept in
        // its case.", stays on the past-owner entry.
        owner.call("PUT", "item/" + gameId, "visibility", "Public", "price", "1400", "remarks", "Second hand, like new.");
    }

    private ActivityController<ViewGameProfileActivity> page() {
        // Returns the controller rather than the activity, so the recreate test can drive the
        // lifecycle.
        return Robolectric.buildActivity(ViewGameProfileActivity.class, new Intent(app, ViewGameProfileActivity.class)
                .putExtra("GameTitleFromAdapter", title).putExtra("GameIdFromAdapter", gameId)).setup();
    }

    private ViewGameProfileActivity open() {
        return shown(page().get());
    }

    private static ViewGameProfileActivity shown(final ViewGameProfileActivity page) {
        // Price and publisher are both filled from the server answer, so once both are non-empty
        // the page has loaded.
        Wait.until(() -> text(page, R.id.price).length() > 0 && text(page, R.id.publisher).length() > 0);
        return page;
    }

    /** The image shows a picture from the server, not the grey placeholder. */
    static boolean loaded(View image) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) image).getDrawable();
        // instanceof is false for a null drawable, so an image that has nothing yet also counts as
        // not loaded.
        if (!(d instanceof android.graphics.drawable.BitmapDrawable)) return false;
        android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
        // Only the centre pixel is sampled. A null bitmap, or a centre with the placeholder
        // colour, counts as not loaded.
        return b != null && b.getPixel(b.getWidth() / 2, b.getHeight() / 2) != 0xFFBDBDBD;
    }

    @Test
    public void showsTheListingItsDetailsAndItsPastOwners() throws Exception {
        // A third user, neither seller nor owner, views the page.
        TestUser.create().signIn();
        final ViewGameProfileActivity page = open();
        assertEquals(title, text(page, R.id.gameTitle));
        // 1400 comes from owner's relisting, not from the seller's 1500.
        assertEquals("₹ 1400", text(page, R.id.price));
        assertEquals("Sony Playstation 4", text(page, R.id.platform));
        // The seller card names the current owner.
        assertEquals(owner.call("GET", "user/" + owner.id).getString("profileName"), text(page, R.id.userName));
        assertEquals("Test House", text(page, R.id.publisher));
        assertEquals("Racing", text(page, R.id.genre));
        assertEquals("Second hand, like new.", text(page, R.id.remark));
        Wait.until(() -> loaded(page.findViewById(R.id.gameImage1)));

        ((ViewPager) page.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        // The second pager page holds the past-owner list. Its view and adapter may not exist yet,
        // hence the null checks before counting rows.
        Wait.until(() -> {
            RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
            return list != null && list.getAdapter() != null && list.getChildCount() == 1;
        });
        // The only past owner is the seller.
        View story = ((RecyclerView) page.findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals(seller.call("GET", "user/" + seller.id).getString("profileName"), text(story, R.id.userName));
        assertEquals("Kept in its case.", text(story, R.id.message));
    }

    @Test
    public void wantItAddsToTheCartOnceAndOpensTheCart() throws Exception {
        TestUser buyer = TestUser.create().signIn();
        ViewGameProfileActivity page = open();
        // The tap adds the listing to the cart on the server, shows an alert, and after OK opens
        // the cart and finishes the page.
        page.findViewById(R.id.wantIt).performClick();
        ok(alert("Item added to cart"));
        next(CartActivity.class);
        assertTrue(page.isFinishing());
        // Confirms on the server that the listing is the first entry in the buyer's cart.
        assertEquals(gameId, buyer.call("GET", "user/" + buyer.id + "/cart/")
                .getJSONObject("cart").getJSONArray("cart").getJSONObject(0).getJSONObject("item").getString("_id"));

        // The server refuses a second copy: its message shows, and the page stays.
        ViewGameProfileActivity again = open();
        again.findViewById(R.id.wantIt).performClick();
        ok(alert("This game is already in your cart"));
        // No activity is started and the page does not finish when the server refuses the second
        // copy.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertTrue(!again.isFinishing());
    }

    @Test
    public void signedOutWantItOpensLogin() {
        // An empty user id is the signed-out state, so no user is signed in for this test.
        TestUser.store("HANCHU_USER_ID", "");
        ViewGameProfileActivity page = open();
        // The seller info block is hidden when signed out.
        assertEquals(View.GONE, page.findViewById(R.id.userInfoLayout).getVisibility());
        page.findViewById(R.id.wantIt).performClick();
        next(LoginActivity.class);
    }

    @Test
    public void sellerCardOpensTheSellersProfileAndOwnItOpensTitleSearch() throws Exception {
        TestUser fan = TestUser.create().signIn();
        // owner is a new user, so after this follow its follower count is exactly 1.
        fan.call("POST", "user/" + fan.id + "/follow/" + owner.id);
        ViewGameProfileActivity page = open();
        page.findViewById(R.id.userProfileCardView).performClick();
        final Dialog card = ShadowDialog.getLatestDialog();
        // The card loads the follower count asynchronously; "1" means it reflects the follow
        // above.
        Wait.until(() -> text(card.getWindow().getDecorView(), R.id.followers).equals("1"));
        card.findViewById(R.id.userProfile).performClick();
        Intent profile = next(OtherUserProfileActivity.class);
        // The profile opened is the current owner's, not the original seller's.
        assertEquals(owner.id, profile.getStringExtra("SellerIdFromGameProfile"));

        ViewGameProfileActivity again = open();
        again.findViewById(R.id.ownIt).performClick();
        Intent search = next(TitleSearchActivity.class);
        // The title is sent as a CharSequence extra, so it is read back with getCharSequenceExtra.
        assertEquals(title, search.getCharSequenceExtra("GameTitleFromOwnIt").toString());
    }

    @Test
    public void aTappedImageOpensTheViewerOnThatImage() throws Exception {
        TestUser.create().signIn();
        ViewGameProfileActivity page = open();
        page.findViewById(R.id.gameImage3).performClick();
        Intent intent = next(ImageViewerActivity.class);
        // ClickGameImage counts from 1, while the flipper's child index counts from 0. The third
        // image is therefore child 2, as checked below.
        assertEquals("3", intent.getStringExtra("ClickGameImage"));
        assertEquals("https://api.marketplace.example/uploads/photo-2.png", intent.getStringExtra("GameImage3"));

        final ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        final android.widget.ViewFlipper flipper = (android.widget.ViewFlipper) viewer.findViewById(R.id.viewFlipper);
        assertEquals(2, flipper.getDisplayedChild());
        // The dots image marks the third position in the viewer.
        assertEquals(R.drawable.image_dots3,
                shadowOf(((android.widget.ImageView) viewer.findViewById(R.id.dotsImage)).getDrawable()).getCreatedFromResId());
        Wait.until(() -> loaded(viewer.findViewById(R.id.gameImage3)));

        // Two fingers moving apart zoom the image, up to three times its size.
        View image = viewer.findViewById(R.id.gameImage3);
        // A spread from 400 to 700 pixels zooms in, but less than the cap of 3 after one gesture.
        pinch(image, 400, 700);
        assertTrue(image.getScaleX() > 1.2f && image.getScaleX() < 3f);
        // Two more spreads push the scale to the cap, and equality with 3 on both axes shows it
        // holds there.
        pinch(image, 400, 700);
        pinch(image, 400, 700);
        assertEquals(3f, image.getScaleX(), 0.001f);
        assertEquals(3f, image.getScaleY(), 0.001f);
    }

    @Test
    public void recreatedPageAndViewerKeepTheGameTheyShow() throws Exception {
        TestUser.create().signIn();
        ActivityController<ViewGameProfileActivity> controller = page();
        shown(controller.get());
        // recreate destroys the activity and builds a new one from its saved state. The new
        // instance must load again, so shown() waits a second time.
        controller.recreate();
        final ViewGameProfileActivity page = shown(controller.get());
        assertEquals(title, text(page, R.id.gameTitle));
        assertEquals("₹ 1400", text(page, R.id.price));
        assertEquals("Racing", text(page, R.id.genre));
        ((ViewPager) page.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        Wait.until(() -> {
            RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
            return list != null && list.getAdapter() != null && list.getChildCount() == 1;
        });
        assertEquals("Kept in its case.", text(((RecyclerView) page.findViewById(R.id.recyclerView)).getChildAt(0), R.id.message));

        page.findViewById(R.id.gameImage3).performClick();
        // The viewer is built from the intent the page started and then recreated. It must still
        // show child 2 and load that image again.
        ActivityController<ImageViewerActivity> viewer = Robolectric.buildActivity(ImageViewerActivity.class, next(ImageViewerActivity.class)).setup();
        viewer.recreate();
        assertEquals(2, ((android.widget.ViewFlipper) viewer.get().findViewById(R.id.viewFlipper)).getDisplayedChild());
        Wait.until(() -> loaded(viewer.get().findViewById(R.id.gameImage3)));
    }

    /** Two pointers on a horizontal line, their distance going from one span to the other. */
    private static void pinch(View view, float from, float to) {
        // All events share one time base, with moves 10 ms apart and both lifts at t + 50.
        long t = android.os.SystemClock.uptimeMillis();
        // Both fingers sit on the view's middle row, placed symmetrically around its centre, so
        // only the distance between them changes.
        float mid = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(touch(t, android.view.MotionEvent.ACTION_DOWN, y, mid - from / 2));
        // Pointer index 1 goes into the action's index bits, which start at bit 8, marking the
        // second finger going down.
        view.dispatchTouchEvent(touch(t, android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << 8), y, mid - from / 2, mid + from / 2));
        for (int i = 1; i <= 4; i++) {
            // Spreads in four equal steps. From 400 to 700 the spans are 475, 550, 625 and 700.
            float span = from + (to - from) * i / 4;
            view.dispatchTouchEvent(touch(t + 10 * i, android.view.MotionEvent.ACTION_MOVE, y, mid - span / 2, mid + span / 2));
        }
        // The second finger lifts first, again marked by index 1 in the action bits, then the
        // first finger lifts with ACTION_UP.
        view.dispatchTouchEvent(touch(t + 50, android.view.MotionEvent.ACTION_POINTER_UP | (1 << 8), y, mid - to / 2, mid + to / 2));
        view.dispatchTouchEvent(touch(t + 50, android.view.MotionEvent.ACTION_UP, y, mid - to / 2));
    }

    /**
     * Builds one event with pointers numbered 0 to n-1, each a finger at the given x on the same
     * y. All pointers have pressure and size 1. Meta and button state, device id, edge flags and
     * flags are 0, precision is 1, and the source is the touchscreen.
     */
    private static android.view.MotionEvent touch(long time, int action, float y, float... xs) {
        android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[xs.length];
        android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new android.view.MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new android.view.MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return android.view.MotionEvent.obtain(time, time, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0,
                android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
