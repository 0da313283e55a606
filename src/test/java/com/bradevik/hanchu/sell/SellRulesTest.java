/*
 * Checks the rules the add and edit forms apply before and around a post. These are the credit
 * line derived from the price, the alerts and toasts that stop a send, the toggle groups that act
 * like radio buttons and the defaults of an untouched form. The tests also cover a failed request
 * after the token field is changed and storage that cannot hold a photo. Most tests use
 * manualEntry, an AddTitleActivity opened as a hand-entered game, and never send anything. Only
 * HostMapping.install runs before each test, so the two tests that send a listing sign in first.
 * Photos come from SellTest's takePhoto.
 */
package com.bradevik.hanchu.sell;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bradevik.hanchu.HostMapping;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.TestUser;
import com.bradevik.hanchu.Wait;
import com.bradevik.hanchu.activities.AddTitleActivity;
import com.bradevik.hanchu.activities.EditTitleActivity;
import com.bradevik.hanchu.models.GameDetailModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static com.bradevik.hanchu.Dialogs.alert;
import static com.bradevik.hanchu.Dialogs.ok;
import static com.bradevik.hanchu.sell.SellTest.cameraAvailable;
import static com.bradevik.hanchu.sell.SellTest.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the sell form rests on: the credited amount, the checks before posting, the toggles. */
@RunWith(RobolectricTestRunner.class)
public class SellRulesTest {

    @Before
    public void mapHosts() throws java.io.IOException {
        HostMapping.install();
    }

    /**
     * Opens the add form the way a hand-entered title does, with an empty GameIdForAddTitle, the
     * same empty id the by-hand path in SellTest is shown to pass.
     */
    private AddTitleActivity manualEntry() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddTitleActivity.class)
                .putExtra("GameTitleForAddTitle", "Old Cartridge")
                .putExtra("GameIdForAddTitle", "")
                .putExtra("PlatformForAddTitle", "Nintendo Wii");
        return Robolectric.buildActivity(AddTitleActivity.class, intent).setup().get();
    }

    @Test
    public void creditIsThePriceLessAHundred() {
        AddTitleActivity add = manualEntry();
        EditText price = (EditText) add.findViewById(R.id.setPrice);
        TextView credit = (TextView) add.findViewById(R.id.accountTextView);
        // The credit line follows the price as it is typed: 500 less 100 gives 400.
        price.setText("500");
        assertEquals("Your account will be credited with \u20b9400", credit.getText().toString());
        // An empty price shows a credit of 0, not an error or a negative amount.
        price.setText("");
        assertEquals("Your account will be credited with \u20b90", credit.getText().toString());
    }

    @Test
    public void formIsNotSentWithoutAPublicPhotoOrWithAnEmptyField() {
        AddTitleActivity add = manualEntry();
        EditText price = (EditText) add.findViewById(R.id.setPrice);
        EditText story = (EditText) add.findViewById(R.id.storyOfThings);
        android.view.View addIt = add.findViewById(R.id.addIt);

        price.setText("700");
        story.setText("Boxed, manual included.");
        // With public chosen and no photo taken, sending is refused for lack of an image, and the
        // button stays usable.
        add.findViewById(R.id.publicToggleButton).performClick();
        addIt.performClick();
        alert("Please capture at least one image");
        assertTrue(addIt.isClickable());

        // Switching to private lifts the photo demand, so each empty field in turn, first the
        // price and then the story, brings the fields alert instead.
        add.findViewById(R.id.privateToggleButton).performClick();
        price.setText("");
        addIt.performClick();
        alert("Please enter all fields");
        price.setText("700");
        story.setText("");
        addIt.performClick();
        alert("Please enter all fields");
        assertTrue(addIt.isClickable());

        // An editor opened on the id "none", with only the story filled, must still be refused,
        // here by a toast whose capitalisation differs from the add form's alert; the comparison
        // is exact.
        EditTitleActivity edit = Robolectric.buildActivity(EditTitleActivity.class,
                new Intent().putExtra("GameIdFromLibraryAdapter", "none")).setup().get();
        ((EditText) edit.findViewById(R.id.storyOfThings)).setText("Still sealed.");
        edit.findViewById(R.id.addIt).performClick();
        assertEquals("Please Enter All Fields", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.findViewById(R.id.addIt).isClickable());
    }

    @Test
    public void aToggleTappedAfterAnotherStaysTheOnlyOneOn() {
        AddTitleActivity add = manualEntry();
        ToggleButton pub = (ToggleButton) add.findViewById(R.id.publicToggleButton);
        ToggleButton priv = (ToggleButton) add.findViewById(R.id.privateToggleButton);
        ToggleButton excellent = (ToggleButton) add.findViewById(R.id.excellent);
        ToggleButton good = (ToggleButton) add.findViewById(R.id.good);
        ToggleButton moderate = (ToggleButton) add.findViewById(R.id.moderate);

        // The visibility pair works like radio buttons: the later tap wins and clears the other.
        pub.performClick();
        priv.performClick();
        assertTrue(priv.isChecked());
        assertFalse(pub.isChecked());

        // The three quality toggles behave the same way, and each tap is checked, so no earlier
        // choice stays on.
        excellent.performClick();
        moderate.performClick();
        assertTrue(moderate.isChecked());
        assertFalse(excellent.isChecked());
        good.performClick();
        assertTrue(good.isChecked());
        assertFalse(moderate.isChecked() || excellent.isChecked());
    }

    @Test
    public void untouchedTogglesListTheGameAsPublicAndGood() throws java.io.IOException {
        TestUser user = TestUser.create().signIn();
        cameraAvailable();
        final AddTitleActivity add = manualEntry();
        ((EditText) add.findViewById(R.id.setPrice)).setText("450");
        ((EditText) add.findViewById(R.id.storyOfThings)).setText("Works fine.");
        // An untouched form counts as public, which is why the first send asks for a photo.
        add.findViewById(R.id.addIt).performClick();
        ok(alert("Please capture at least one image"));
        add.findViewById(R.id.frontCoverCardView).performClick();
        takePhoto(add, 0xFF6A1B9A);
        // Waits for the upload to set image1 before sending.
        Wait.until(() -> add.image1 != null);
        add.findViewById(R.id.addIt).performClick();
        alert("Your game is now listed");
        // The stored item carries the defaults, Public and quality "2", the same codes list posts
        // in LibraryTest, and an empty link2 because only the front cover was taken.
        GameDetailModel item = user.listed("Old Cartridge");
        assertEquals("Public", item.getVisibility());
        assertEquals("2", item.getDiscQuality());
        assertEquals(add.image1, item.getLink1());
        assertEquals("", item.getLink2());
    }

    @Test
    public void aRequestThatFailsShowsNoEarlierAnswer() throws java.io.IOException {
        TestUser.create().signIn();
        cameraAvailable();
        final AddTitleActivity add = manualEntry();
        add.findViewById(R.id.frontCoverCardView).performClick();
        takePhoto(add, 0xFF2E7D32);
        Wait.until(() -> add.image1 != null);
        ((EditText) add.findViewById(R.id.setPrice)).setText("0");
        ((EditText) add.findViewById(R.id.storyOfThings)).setText("Works fine.");
        // A price of 0 is rejected with its own alert, before anything is sent.
        add.findViewById(R.id.addIt).performClick();
        ok(alert("Please enter a valid price"));

        // The session expires: the server refuses the next upload and post, and getData gives null.
        ReflectionHelpers.setField(add, "TokenKey", "expired-token");
        add.findViewById(R.id.diskCardView).performClick();
        takePhoto(add, 0xFF1565C0);
        // With the token field overwritten, the disk photo's upload fails and leaves image2 empty.
        Wait.until(() -> add.findViewById(R.id.imageProgress2).getVisibility() == View.INVISIBLE);
        assertEquals("", add.image2);
        ((EditText) add.findViewById(R.id.setPrice)).setText("450");
        // The corrected price passes the checks, so the post is sent and refused; the alert found
        // must carry the failure text, not the earlier valid-price answer shown again.
        add.findViewById(R.id.addIt).performClick();
        alert("Something went wrong. Please try cleaning up the application cache memory.");
    }

    @Test
    public void aPhotoThatCannotBeSavedStartsNoCamera() throws java.io.IOException {
        cameraAvailable();
        // Storage refused: the photo folder cannot be made (its path leads through a file).
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The blocker is a plain file beside the pictures folder; the link below points the Hanchu
        // Images folder to a path under that file, which can never become a directory.
        File blocker = new File(pictures.getParentFile(), "blocker");
        assertTrue(blocker.createNewFile());
        Files.createSymbolicLink(new File(pictures, "Hanchu Images").toPath(), new File(blocker, "photos").toPath());
        AddTitleActivity add = manualEntry();
        add.findViewById(R.id.frontCoverCardView).performClick();
        // When the folder cannot be made, tapping the card starts no camera and shows only a
        // toast.
        assertNull(shadowOf(add).getNextStartedActivityForResult());
        assertEquals("Unable to save the photo", ShadowToast.getTextOfLatestToast());

        EditTitleActivity edit = Robolectric.buildActivity(EditTitleActivity.class,
                new Intent().putExtra("GameIdFromLibraryAdapter", "none")).setup().get();
        // Clears the add form's toast, so the check below sees the editor's own.
        ShadowToast.reset();
        edit.findViewById(R.id.diskCardView).performClick();
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
        assertEquals("Unable to save the photo", ShadowToast.getTextOfLatestToast());
    }
}
