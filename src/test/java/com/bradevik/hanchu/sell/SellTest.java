/*
 * Lists games end to end: one found through the title search and given a photo, and one typed in
 * by hand. It also opens the search screen from other screens. The static helpers here are shared
 * with LibraryTest and SellRulesTest. cameraAvailable sets up the device and a media provider
 * whose answers are recorded in SCANNED. takePhoto finds the file path a capture request names,
 * writes a picture there and returns the result. row, shown and tab find a title's row on a
 * fragment's list. addIt fills and sends the add form and hands back the intent for the home
 * screen. Listings are checked by reading them back through the signed-in account.
 */
package com.bradevik.hanchu.sell;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.TestUser;
import com.bradevik.hanchu.Wait;
import com.bradevik.hanchu.activities.AddTitleActivity;
import com.bradevik.hanchu.activities.LibraryActivity;
import com.bradevik.hanchu.activities.MainActivity;
import com.bradevik.hanchu.activities.TitleSearchActivity;
import com.bradevik.hanchu.activities.fragments.MyGamesFragment;
import com.bradevik.hanchu.activities.fragments.OthersListingFragment;
import com.bradevik.hanchu.models.GameDetailModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import static com.bradevik.hanchu.Dialogs.alert;
import static com.bradevik.hanchu.Dialogs.ok;
import static com.bradevik.hanchu.Helpers.next;
import static com.bradevik.hanchu.Helpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: a game is listed from a search hit (with a photo) and one is entered by hand. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SellTest {

    /**
     * The account signed in before each test; the listings are read back through it with listed.
     */
    private TestUser user;

    @Before
    public void signIn() throws IOException {
        user = TestUser.create().signIn();
        // The same static helper LibraryTest runs, so the camera is ready before each test's first
        // screen.
        cameraAvailable();
    }

    /** Fills and sends the form, then taps OK on the server's answer, which leads home. */
    static Intent addIt(AddTitleActivity add, String price, String story, int visibility, int quality) throws IOException {
        ((EditText) add.findViewById(R.id.setPrice)).setText(price);
        ((EditText) add.findViewById(R.id.storyOfThings)).setText(story);
        // visibility and quality are view ids of the toggles to tap, for example
        // R.id.publicToggleButton and R.id.excellent.
        add.findViewById(visibility).performClick();
        add.findViewById(quality).performClick();
        add.findViewById(R.id.addIt).performClick();
        // The success alert is answered first; the home intent and the form finishing are checked
        // only after OK.
        ok(alert("Your game is now listed"));
        Intent home = next(MainActivity.class);
        assertTrue(add.isFinishing());
        return home;
    }

    /** The files the media scanner stand-in has given content links for. */
    static final Map<Uri, String> SCANNED = new HashMap<>();

    /**
     * The host's part of a device with a camera: the feature, the permissions granted, and the media
     * scanner that the framework asks for a content link to the camera's output file.
     */
    static void cameraAvailable() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The package manager now reports a camera, and the four listed permissions are granted to
        // the application.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Only call does work. It makes a content link numbered one past the entries already
        // recorded, so the first call gives .../media/1 and the second .../media/2. It records the
        // passed path against that link and returns the link under EXTRA_STREAM. The other methods
        // return null or 0.
        ContentProvider scanner = new ContentProvider() {
            @Override
            public Bundle call(String method, String arg, Bundle extras) {
                Uri media = Uri.parse("content://media/external/images/media/" + (SCANNED.size() + 1));
                SCANNED.put(media, arg);
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, media);
                return out;
            }

            @Override
            public boolean onCreate() {
                // Reports successful creation; the provider keeps no state of its own beyond
                // SCANNED.
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                return null;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        };
        ProviderInfo info = new ProviderInfo();
        // Attaching the provider under MediaStore's authority and registering it makes
        // content-resolver requests for that authority reach this provider.
        info.authority = MediaStore.AUTHORITY;
        scanner.attachInfo(app, info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, scanner);
    }

    /**
     * The host's part of a photo: the camera app the screen asked for writes a picture of one colour
     * to the file named in the request and returns RESULT_OK.
     */
    static void takePhoto(Activity activity, int color) throws IOException {
        // The activity must just have started a capture request; taking it off the shadow's queue
        // means each photo uses up exactly one request.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A file link names the path directly; a content link is mapped back through SCANNED to
        // the path that call recorded.
        String path = "file".equals(out.getScheme()) ? out.getPath() : SCANNED.get(out);
        // Writes a 400 by 300 picture of the one colour, as JPEG at quality 90, and closes the
        // file before the result arrives, so the screen finds a complete file.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (FileOutputStream file = new FileOutputStream(path)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        // The result carries no data intent, so the screen has to read the file it named itself.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** The shown row of a list whose gameTitle reads the given title, or null. */
    static View row(RecyclerView list, String title) {
        // Only laid-out children are checked, so a row scrolled out of view is not found; the
        // first row whose title text matches exactly is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.gameTitle);
            if (text != null && title.contentEquals(text.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** The row of the given title once it shows with its picture. */
    static View shown(final RecyclerView list, final String title) {
        // Waits for both the row and its cover drawable, then looks the row up again because the
        // wait keeps no result.
        Wait.until(() -> row(list, title) != null
                && ((ImageView) row(list, title).findViewById(R.id.gameImage)).getDrawable() != null);
        return row(list, title);
    }

    /** The list of the tab that the given fragment shows. */
    static RecyclerView tab(FragmentActivity activity, Class<? extends Fragment> type) {
        // Returns the list of the first attached fragment of that type, found by class rather than
        // pager position, and fails if there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (RecyclerView) f.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void listsAGameFoundThroughSearchWithAPhoto() throws IOException {
        // Spinner position 5 and the typed text drive the search; the wait asks for exactly one
        // visible hit, with its cover drawn, before the tap.
        TitleSearchActivity search = Robolectric.buildActivity(TitleSearchActivity.class).setup().get();
        ((Spinner) search.findViewById(R.id.platform)).setSelection(5);
        ((EditText) search.findViewById(R.id.gameTitle)).setText("uncharted");
        final RecyclerView results = (RecyclerView) search.findViewById(R.id.recyclerView);
        final String title = "Uncharted 4: A Thief's End";
        Wait.until(() -> results.getChildCount() == 1 && row(results, title) != null
                && ((ImageView) row(results, title).findViewById(R.id.gameImage)).getDrawable() != null);
        row(results, title).performClick();

        Intent intent = next(AddTitleActivity.class);
        // The hit passes its game id, 1001, which the cover link checked later also contains.
        assertEquals("1001", intent.getExtras().getString("GameIdForAddTitle"));
        final AddTitleActivity add = Robolectric.buildActivity(AddTitleActivity.class, intent).setup().get();
        // The photo is taken only once the form's GameTitle has been set.
        Wait.until(() -> add.GameTitle != null);
        add.findViewById(R.id.frontCoverCardView).performClick();
        takePhoto(add, 0xFF2E7D32);
        Wait.until(() -> add.image1 != null);
        // Sends the form at a price of 1500, with public and excellent chosen.
        Intent next = addIt(add, "1500", "Played once, no scratches.", R.id.publicToggleButton, R.id.excellent);

        GameDetailModel item = user.listed(title);
        assertNotNull(item);
        // Platform, ESRB rating and cover are never typed into the form; they follow from the
        // chosen hit, while quality "3" is what excellent sends.
        assertEquals("Sony Playstation 4", item.getPlatform());
        assertEquals(1500, item.getPrice());
        assertEquals("Public", item.getVisibility());
        assertEquals("3", item.getDiscQuality());
        assertEquals("T - Teen", item.getEsrbRating());
        assertEquals("http://thegamesdb.net/banners/boxart/thumb/original/front/1001-1.jpg", item.getCoverImage());
        assertEquals(add.image1, item.getLink1());
        assertTrue(item.getLink1().startsWith("https://"));
        // Only the front cover was taken, so the second link is empty.
        assertEquals("", item.getLink2());

        // The home screen is built from the intent addIt returned; on its second page the
        // OthersListingFragment tab must come to show a row whose id field holds the new listing's
        // id.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        final RecyclerView newTitles = tab(home, OthersListingFragment.class);
        final String id = item.get_id();
        Wait.until(() -> {
            for (int i = 0; i < newTitles.getChildCount(); i++) {
                if (id.equals(text(newTitles.getChildAt(i), R.id.id))) return true;
            }
            return false;
        });

        // The listing also shows, with its picture, on the library's MyGamesFragment tab.
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        shown(tab(library, MyGamesFragment.class), title);
    }

    @Test
    public void listsAGameEnteredByHand() throws IOException {
        TitleSearchActivity search = Robolectric.buildActivity(TitleSearchActivity.class).setup().get();
        View addByHand = search.findViewById(R.id.manually_add_title_button);
        addByHand.performClick();
        // Runs the main looper's pending work so the dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(search.getString(R.string.select_platform_msg_content), shadowOf(choose).getMessage());
        // With the platform spinner still on its starting choice, the dialog only asks for a
        // platform, and OK must close it without starting any activity.
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles again so the dismissal takes effect before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(choose.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        ((Spinner) search.findViewById(R.id.platform)).setSelection(9);
        // After position 9 is chosen, the same button opens a dialog for the title, and OK starts
        // the add form with an empty game id.
        addByHand.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog manual = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) manual.findViewById(R.id.manual_title_text)).setText("Wii Sports Resort");
        manual.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent intent = next(AddTitleActivity.class);
        assertEquals("", intent.getStringExtra("GameIdForAddTitle"));
        AddTitleActivity add = Robolectric.buildActivity(AddTitleActivity.class, intent).setup().get();
        // Private and moderate are chosen and no photo is taken, which the private choice allows.
        addIt(add, "800", "Disc only, light marks.", R.id.privateToggleButton, R.id.moderate);

        GameDetailModel item = user.listed("Wii Sports Resort");
        assertNotNull(item);
        assertEquals("Nintendo Wii", item.getPlatform());
        assertEquals("Private", item.getVisibility());
        // Moderate is stored as "1"; with no game id the cover is a fixed placeholder link and
        // link1 stays empty.
        assertEquals("1", item.getDiscQuality());
        assertEquals("https://assets.marketplace.example/static_assets/placeholder.png", item.getCoverImage());
        assertEquals("", item.getLink1());
    }

    @Test
    public void ownItOpensTheSearchOnTheGamesTitle() {
        Intent ownIt = new Intent(RuntimeEnvironment.getApplication(), TitleSearchActivity.class)
                .putExtra("GameTitleFromOwnIt", "Halo 3");
        // The GameTitleFromOwnIt extra fills the title field, and the search shows a matching row
        // with no further tap.
        TitleSearchActivity search = Robolectric.buildActivity(TitleSearchActivity.class, ownIt).setup().get();
        assertEquals("Halo 3", text(search, R.id.gameTitle));
        final RecyclerView results = (RecyclerView) search.findViewById(R.id.recyclerView);
        Wait.until(() -> row(results, "Halo 3") != null);
    }

    @Test
    public void aRecreatedSearchKeepsTheCallersGame() {
        Intent fromPsn = new Intent(RuntimeEnvironment.getApplication(), TitleSearchActivity.class)
                .putExtra("GameTitleFromPSN", "Uncharted 4: A Thief's End").putExtra("PlatformFromPSN", "PS4");
        ActivityController<TitleSearchActivity> controller = Robolectric.buildActivity(TitleSearchActivity.class, fromPsn).setup();
        // After recreation, the screen opened with the GameTitleFromPSN and PlatformFromPSN extras
        // must finish on back without starting anything. The search opened from the library button
        // behaves differently: its back starts LibraryActivity.
        controller.recreate();
        TitleSearchActivity search = controller.get();
        search.onBackPressed();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertTrue(search.isFinishing());
    }
}
