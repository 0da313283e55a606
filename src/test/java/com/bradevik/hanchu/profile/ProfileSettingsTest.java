/*
 * Drives the profile settings screen under Robolectric and checks what the server stores for a
 * freshly created, signed-in test user. The first test picks consoles, phone, gender and age, then
 * saves. It reads the user back through the test user's send call and opens the screen again to
 * see the same values. The other two tests cover a save that is stopped on the screen for lack of
 * a console, and a save without a gender that goes out. That second test then sends a save with
 * the activity's TokenKey field replaced, which the server refuses.
 */
package com.bradevik.hanchu.profile;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.TestUser;
import com.bradevik.hanchu.Wait;
import com.bradevik.hanchu.activities.MainActivity;
import com.bradevik.hanchu.activities.UserProfileSettingsActivity;
import com.facebook.StandInUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.bradevik.hanchu.Dialogs.alert;
import static com.bradevik.hanchu.Dialogs.ok;
import static com.bradevik.hanchu.Helpers.next;
import static com.bradevik.hanchu.Helpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: profile settings with the Facebook picture and cover, saved and shown again on reload. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileSettingsTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test's own TestUser sign-in happens after this one.
        StandInUser.signIn();
    }

    @Test
    public void savedSettingsComeBackOnReload() throws Exception {
        TestUser me = TestUser.create().signIn();
        final Activity settings = Robolectric.buildActivity(UserProfileSettingsActivity.class).setup().get();
        // Waits until the email matches the signed-in user and both the cover and the profile
        // image hold a drawable, so the later clicks act on a loaded screen.
        Wait.until(() -> me.email.equals(text(settings, R.id.email))
                && ((ImageView) settings.findViewById(R.id.userProfileCover)).getDrawable() != null
                && ((ImageView) settings.findViewById(R.id.userProfilePic)).getDrawable() != null);

        settings.findViewById(R.id.consoleLayout).performClick();
        Dialog consoles = ShadowDialog.getLatestDialog();
        // The clicks turn ps4 on, xboxOne on, ps4 off again and ps3 on. That leaves Xbox One and
        // PS3 picked, and the console text lists them in that order with each line ending in a
        // newline.
        consoles.findViewById(R.id.ps4).performClick();
        consoles.findViewById(R.id.xboxOne).performClick();
        consoles.findViewById(R.id.ps4).performClick();
        consoles.findViewById(R.id.ps3).performClick();
        consoles.findViewById(R.id.ok).performClick();
        assertEquals("Microsoft Xbox One\nSony Playstation 3\n", text(settings, R.id.console));

        settings.findViewById(R.id.phoneLayout).performClick();
        Dialog phone = ShadowDialog.getLatestDialog();
        ((EditText) phone.findViewById(R.id.phoneEditText)).setText("9876543210");
        // The phone dialog has its own save, pressed before the screen's save, so the number is
        // already on the screen when the profile goes out.
        phone.findViewById(R.id.save).performClick();
        settings.findViewById(R.id.female).performClick();
        ((NumberPicker) settings.findViewById(R.id.age)).setValue(30);
        settings.findViewById(R.id.save).performClick();
        // Confirming the success alert is expected to start MainActivity and finish the settings
        // screen.
        ok(alert("Your profile has been updated"));
        next(MainActivity.class);
        assertTrue(settings.isFinishing());

        // Reads the stored user straight from the server: the female choice is expected as gender
        // "2", and the consoles as a JSON array in the same order as the on-screen text.
        JSONObject user = new JSONObject(me.send("GET", "user/" + me.id));
        assertEquals("2", user.getString("gender"));
        assertEquals(30, user.getInt("age"));
        assertEquals("9876543210", user.getString("phone"));
        assertEquals("[\"Microsoft Xbox One\",\"Sony Playstation 3\"]", user.getJSONArray("consoles").toString());

        // A new instance must load the saved profile itself; waiting on the phone text first means
        // the radio button and picker are checked only after that load.
        final Activity again = Robolectric.buildActivity(UserProfileSettingsActivity.class).setup().get();
        Wait.until(() -> "9876543210".equals(text(again, R.id.phone)));
        assertTrue(((RadioButton) again.findViewById(R.id.female)).isChecked());
        assertEquals(30, ((NumberPicker) again.findViewById(R.id.age)).getValue());
    }

    @Test
    public void savingWithoutAConsoleAsksForOneAndSendsNothing() throws Exception {
        TestUser me = TestUser.create().signIn();
        final Activity settings = Robolectric.buildActivity(UserProfileSettingsActivity.class).setup().get();
        Wait.until(() -> me.email.equals(text(settings, R.id.email)));
        settings.findViewById(R.id.consoleLayout).performClick();
        Dialog consoles = ShadowDialog.getLatestDialog();
        consoles.findViewById(R.id.ps4).performClick();
        // Cancel drops the ps4 pick, so the screen has no console when save is pressed.
        consoles.findViewById(R.id.cancel).performClick();
        settings.findViewById(R.id.male).performClick();
        settings.findViewById(R.id.save).performClick();
        alert("Please select atleast one console");
        // A fixed pause gives any wrongly sent request or started activity time to show. After it,
        // no activity may have started, and the gender must still be the empty string a new user
        // has.
        Wait.pass(300);
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals("", new JSONObject(me.send("GET", "user/" + me.id)).getString("gender"));
    }

    @Test
    public void aSaveWithoutAGenderGoesOutAndARefusedOneAfterItShowsNoSuccess() throws Exception {
        TestUser me = TestUser.create().signIn();
        final Activity settings = Robolectric.buildActivity(UserProfileSettingsActivity.class).setup().get();
        Wait.until(() -> me.email.equals(text(settings, R.id.email)));
        settings.findViewById(R.id.consoleLayout).performClick();
        Dialog consoles = ShadowDialog.getLatestDialog();
        consoles.findViewById(R.id.ps4).performClick();
        consoles.findViewById(R.id.ok).performClick();
        // No gender picked, as a new user's profile has none: the save still goes out.
        settings.findViewById(R.id.save).performClick();
        // The success alert is cancelled rather than confirmed, so the screen stays open for a
        // second save.
        alert("Your profile has been updated").cancel();

        // The session ends before the second save: the server refuses it.
        ReflectionHelpers.setField(settings, "TokenKey", "expired");
        settings.findViewById(R.id.save).performClick();
        // The dialog that appears on the second save is the progress dialog for the refused
        // request.
        Dialog progress = ShadowDialog.getLatestDialog();
        Wait.until(() -> !progress.isShowing());
        // Once the progress dialog hides, it must still be the latest dialog, which shows that no
        // success alert followed the refusal.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }
}
