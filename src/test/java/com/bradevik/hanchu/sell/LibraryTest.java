/*
 * Exercises the library screen and the listing editor with Robolectric, using the account that
 * TestUser signs in before each test. Most tests first post a listing through that account with
 * list. They then open LibraryActivity or EditTitleActivity on it, wait with Wait.until for the
 * screen's asynchronous loads, act through view clicks and read the stored item back. Photos go
 * through SellTest's helpers: cameraAvailable must run before a screen is built, and takePhoto
 * answers the capture request that a card tap has just started. The user field is the only shared
 * state, and one test replaces it with a second account.
 */
package com.bradevik.hanchu.sell;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.TestUser;
import com.bradevik.hanchu.Wait;
import com.bradevik.hanchu.activities.EditTitleActivity;
import com.bradevik.hanchu.activities.LibraryActivity;
import com.bradevik.hanchu.activities.TitleSearchActivity;
import com.bradevik.hanchu.activities.fragments.IWantFragment;
import com.bradevik.hanchu.activities.fragments.MyGamesFragment;
import com.bradevik.hanchu.models.GameDetailModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import static com.bradevik.hanchu.Dialogs.alert;
import static com.bradevik.hanchu.Dialogs.ok;
import static com.bradevik.hanchu.Helpers.next;
import static com.bradevik.hanchu.Helpers.text;
import static com.bradevik.hanchu.sell.SellTest.cameraAvailable;
import static com.bradevik.hanchu.sell.SellTest.shown;
import static com.bradevik.hanchu.sell.SellTest.tab;
import static com.bradevik.hanchu.sell.SellTest.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: the library's two tabs, and a listing edited from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LibraryTest {

    /**
     * The signed-in account; list posts as it, and the first test reads the updated item back
     * through it.
     */
    private TestUser user;

    @Before
    public void signIn() throws IOException {
        user = TestUser.create().signIn();
        // Sets up the camera feature, permissions and media provider before any activity is built,
        // so that a card tap starts the capture request takePhoto expects to find.
        cameraAvailable();
    }

    /** Lists a game as the signed-in user, the way the sell form posts it, and gives its id. */
    private String list(String name, String platform, String gameId) throws Exception {
        // Posts the fields the form would send. The itemQuality "2" and visibility "Public" are
        // what the editor later shows as the good and public toggles, and 650 is the price its
        // tests wait for. The three image links start empty. The _id of the answer becomes the
        // GameIdFromLibraryAdapter extra.
        return user.call("POST", "item", "owner", user.id, "name", name, "category", platform,
                "coverImage", "http://thegamesdb.net/banners/boxart/thumb/original/front/" + gameId + "-1.jpg",
                "remarks", "Complete in box.", "visibility", "Public", "itemQuality", "2", "price", "650",
                "images[0][link]", "", "images[1][link]", "", "images[2][link]", "").getString("_id");
    }

    @Test
    public void aListingTappedInTheLibraryIsEditedWithANewPhoto() throws Exception {
        String id = list("Halo 3", "Microsoft Xbox 360", "1008");
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // Without the OpensWishlist extra the pager starts on its first page; the wishlist test
        // expects page 1 instead.
        assertEquals(0, ((ViewPager) library.findViewById(R.id.viewPager)).getCurrentItem());
        // shown waits until the row exists and has its cover drawn, so the tap does not race the
        // list's loading.
        View row = shown(tab(library, MyGamesFragment.class), "Halo 3");
        row.performClick();

        Intent intent = next(EditTitleActivity.class);
        // The tap must pass the listing's server id under the same key that the other tests hand
        // to EditTitleActivity directly.
        assertEquals(id, intent.getExtras().getString("GameIdFromLibraryAdapter"));
        final EditTitleActivity edit = Robolectric.buildActivity(EditTitleActivity.class, intent).setup().get();
        final EditText price = (EditText) edit.findViewById(R.id.setPrice);
        // The editor fills its fields after setup, so the checks wait for the posted price 650
        // before reading the other fields.
        Wait.until(() -> "650".equals(price.getText().toString()));
        assertEquals("Halo 3", text(edit, R.id.gameTitle));
        // Visibility "Public" and itemQuality "2" from list show as these two toggles checked.
        assertTrue(((ToggleButton) edit.findViewById(R.id.publicToggleButton)).isChecked());
        assertTrue(((ToggleButton) edit.findViewById(R.id.good)).isChecked());

        // The disk card starts the camera; image2 turning into an https link and the thumbnail
        // being set mark the upload as finished.
        edit.findViewById(R.id.diskCardView).performClick();
        takePhoto(edit, 0xFF1565C0);
        Wait.until(() -> edit.image2.startsWith("https://")
                && ((ImageView) edit.findViewById(R.id.diskGameImage)).getDrawable() != null);
        // Price, visibility and quality are all changed, so the read-back below can tell the
        // update from the original 650, Public and 2.
        price.setText("900");
        edit.findViewById(R.id.privateToggleButton).performClick();
        edit.findViewById(R.id.excellent).performClick();
        edit.findViewById(R.id.addIt).performClick();
        // Saving confirms with this alert, and after OK the editor must be finishing.
        ok(alert("Your listing has been updated"));
        assertTrue(edit.isFinishing());

        // Read back from the server: the excellent toggle is stored as "3", and link2 must equal
        // the link the upload gave the screen.
        GameDetailModel item = user.item(id);
        assertEquals("Halo 3", item.getName());
        assertEquals(900, item.getPrice());
        assertEquals("Private", item.getVisibility());
        assertEquals("3", item.getDiscQuality());
        assertEquals(edit.image2, item.getLink2());

        // The floating button both starts the title search and finishes the library; pressing back
        // in a search opened this way starts LibraryActivity again, which next checks.
        library.findViewById(R.id.floatingButton).performClick();
        TitleSearchActivity search = Robolectric.buildActivity(TitleSearchActivity.class,
                next(TitleSearchActivity.class)).setup().get();
        assertTrue(library.isFinishing());
        search.onBackPressed();
        next(LibraryActivity.class);
    }

    @Test
    public void aRecreatedEditScreenLoadsTheSameListing() throws Exception {
        String id = list("Mass Effect 2", "Microsoft Xbox 360", "1009");
        ActivityController<EditTitleActivity> controller = Robolectric.buildActivity(EditTitleActivity.class,
                new Intent().putExtra("GameIdFromLibraryAdapter", id)).setup();
        // recreate tears the editor down and builds it again from the same intent, so the listing
        // id must survive and the fields must load a second time.
        controller.recreate();
        final EditTitleActivity edit = controller.get();
        Wait.until(() -> "Mass Effect 2".equals(text(edit, R.id.gameTitle)));
        assertEquals("650", text(edit, R.id.setPrice));
    }

    @Test
    public void theCartsIWantOpensTheWishlistTabWithTheWantedGame() throws Exception {
        String id = list("Tekken 6", "Sony Playstation 3", "1004");
        // A second account replaces the user field, so the wishlisted listing belongs to a
        // different user than the one who wants it.
        user = TestUser.create().signIn();
        // what the cart's "move to wishlist" and "I want" buttons send and start
        user.send("POST", "user/" + user.id + "/wishlist/" + id);
        // OpensWishlist is passed as the string "True", not a boolean extra; with it the pager
        // opens on page 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryActivity.class)
                .putExtra("OpensWishlist", "True");
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) library.findViewById(R.id.viewPager)).getCurrentItem());
        // The wanted listing must show in the wishlist tab with its picture.
        shown(tab(library, IWantFragment.class), "Tekken 6");
    }

    @Test
    public void aFailedUploadOrUpdateLeavesTheEditReadyToRetry() throws Exception {
        String id = list("Gears of War 2", "Microsoft Xbox 360", "1010");
        final EditTitleActivity edit = Robolectric.buildActivity(EditTitleActivity.class,
                new Intent().putExtra("GameIdFromLibraryAdapter", id)).setup().get();
        Wait.until(() -> "650".equals(text(edit, R.id.setPrice)));
        edit.findViewById(R.id.frontCoverCardView).performClick();
        takePhoto(edit, 0xFF2E7D32);
        // The first photo uploads while the token is still valid, so the later failure happens on
        // a form that already holds one link.
        Wait.until(() -> edit.image1.startsWith("https://"));

        // The session expires: the server refuses the next upload and the update, and getData gives null.
        ReflectionHelpers.setField(edit, "TokenKey", "expired-token");
        edit.findViewById(R.id.diskCardView).performClick();
        takePhoto(edit, 0xFF1565C0);
        // Once the token field is overwritten, the disk photo's upload fails: its spinner hides
        // and image2 stays the empty string rather than taking a link.
        Wait.until(() -> edit.findViewById(R.id.imageProgress2).getVisibility() == View.INVISIBLE);
        assertEquals("", edit.image2);
        edit.findViewById(R.id.addIt).performClick();
        // The update fails too; once its progress bar hides, the save button must be clickable
        // again and the toast asks for a retry.
        Wait.until(() -> edit.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
        assertTrue(edit.findViewById(R.id.addIt).isClickable());
        assertEquals("Something went wrong. Please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOfflineLibraryKeepsItsNetworkPanel() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection when the library starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // The check runs after Wait.pass, so the error panel has to remain shown, not just appear
        // at first.
        Wait.pass(2000);
        // Looks through the attached fragments for the first MyGamesFragment, returns after
        // checking its panel, and fails if none is attached.
        for (Fragment f : library.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyGamesFragment) {
                assertEquals(View.VISIBLE, f.getView().findViewById(R.id.networkError).getVisibility());
                return;
            }
        }
        throw new AssertionError("no MyGamesFragment");
    }
}
