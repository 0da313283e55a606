/*
 * Runs the Xbox gamertag dialog, game list and story screens under Robolectric, reusing rows and
 * host from PsnTest. A known gamertag with a chosen console fills the list and stores the Xbox id
 * and console both locally and on the server. A later visit then skips the dialog. Other tests
 * cover the dialog's checks in order, story screens opened for a given Xbox id, and recreated
 * screens reloading the same player. A last test checks that a lookup answered after the host is
 * destroyed still hides the progress bar.
 */
package com.bradevik.hanchu.psn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.TestUser;
import com.bradevik.hanchu.Wait;
import com.bradevik.hanchu.activities.PSNStoryActivity;
import com.bradevik.hanchu.activities.UserSettingsActivity;
import com.bradevik.hanchu.activities.XboxActivity;
import com.bradevik.hanchu.activities.XboxStoryActivity;
import com.bradevik.hanchu.activities.fragments.XboxFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.bradevik.hanchu.Dialogs.alert;
import static com.bradevik.hanchu.Helpers.next;
import static com.bradevik.hanchu.Helpers.text;
import static com.bradevik.hanchu.psn.PsnTest.host;
import static com.bradevik.hanchu.psn.PsnTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J18: the Xbox screens against the stand-in xboxapi.com and backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class XboxTest {

    /**
     * A fresh user signed in before each test, used to read the server's copy of the profile.
     */
    private TestUser me;

    @Before
    public void signIn() throws Exception {
        me = TestUser.create().signIn();
    }

    @Test
    public void aGamertagShowsItsGamesAndIsRemembered() throws Exception {
        Activity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        settings.findViewById(R.id.xbox).performClick();
        XboxActivity xbox = Robolectric.buildActivity(XboxActivity.class, next()).setup().get();
        // The Xbox screen shows its gamertag dialog at start when no account is stored, so the
        // latest dialog is that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.gameTag)).setText("RahulPlays");
        dialog.findViewById(R.id.xboxOne).performClick();
        dialog.findViewById(R.id.save).performClick();

        RecyclerView list = rows(xbox, 1);
        assertEquals("Forza Horizon 3", text(list.getChildAt(0), R.id.name));
        assertEquals(84, ((SeekBar) list.getChildAt(0).findViewById(R.id.achievementsSeekbar)).getProgress());
        // Local storage holds the account's Xbox id and the console key xboxonegames, and the
        // toolbar shows the gamertag in upper case.
        assertEquals("2533274800000001", TestUser.stored("XBOX_ID"));
        assertEquals("xboxonegames", TestUser.stored("XBOX_CONSOLE"));
        assertEquals("RAHULPLAYS", ((CollapsingToolbarLayout) xbox.findViewById(R.id.collapsing_toolbar))
                .getTitle().toString());
        Wait.until(() -> me.send("GET", "user/" + me.id).contains("\"xboxId\":\"2533274800000001\""));
        // A fixed pause lets the remaining background work settle before a second screen is built.
        Wait.pass(500);

        // The next visit loads the stored account's games without asking again.
        XboxActivity again = Robolectric.buildActivity(XboxActivity.class).setup().get();
        // With an account stored, the new screen shows no dialog, so the latest one is not
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Forza Horizon 3", text(rows(again, 1).getChildAt(0), R.id.name));
    }

    @Test
    public void saveNeedsAGamertagAndAConsoleAndRefusesAnUnknownOne() {
        Robolectric.buildActivity(XboxActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View save = dialog.findViewById(R.id.save);
        // The checks run in order: an empty gamertag first, then a missing console, then the
        // lookup itself.
        save.performClick();
        alert("Please enter ur GameTag").dismiss();
        ((EditText) dialog.findViewById(R.id.gameTag)).setText("NoSuchTag");
        save.performClick();
        alert("Please select console").dismiss();

        // Picking one console un-picks the other; the last pick is the console asked for.
        ToggleButton x360 = (ToggleButton) dialog.findViewById(R.id.xbox360);
        // Clicking xboxOne after xbox360 leaves only xboxOne checked.
        ToggleButton one = (ToggleButton) dialog.findViewById(R.id.xboxOne);
        x360.performClick();
        one.performClick();
        assertTrue(one.isChecked());
        assertFalse(x360.isChecked());
        save.performClick();
        // The lookup refuses an unknown gamertag, and the dialog stays open.
        alert("Sorry wrong GameTag").dismiss();
        // The gamertag goes whole into the lookup: a '#' in it ends neither the path nor the tag.
        ((EditText) dialog.findViewById(R.id.gameTag)).setText("RahulPlays#2");
        save.performClick();
        alert("Sorry wrong GameTag").dismiss();
        // After every refusal the dialog is still open and no Xbox id has been stored.
        assertTrue(dialog.isShowing());
        assertEquals("", TestUser.stored("XBOX_ID"));
    }

    @Test
    public void aStoryShowsTheOwnersXboxOneGames() throws Exception {
        Intent story = new Intent(RuntimeEnvironment.getApplication(), XboxStoryActivity.class).putExtra("XboxIdFromStory", "2533274800000002");
        XboxStoryActivity arjun = Robolectric.buildActivity(XboxStoryActivity.class, story).setup().get();
        // Two rows are expected for this Xbox id, Halo 5 first and Gears of War 4 second.
        RecyclerView list = rows(arjun, 2);
        assertEquals("Halo 5: Guardians", text(list.getChildAt(0), R.id.name));
        assertEquals("Gears of War 4", text(list.getChildAt(1), R.id.name));
    }

    @Test
    public void recreatedStoryScreensKeepTheirPlayer() {
        Intent psn = new Intent(RuntimeEnvironment.getApplication(), PSNStoryActivity.class).putExtra("PSNIdFromStory", "arjun_psn");
        Intent xbox = new Intent(RuntimeEnvironment.getApplication(), XboxStoryActivity.class).putExtra("XboxIdFromStory", "2533274800000002");
        // XboxActivity gets a copy of the story intent retargeted to its class, so it carries the
        // XboxIdFromStory extra too. Each screen must show two rows both before and after a
        // recreate.
        for (ActivityController<?> screen : new ActivityController<?>[] {
                Robolectric.buildActivity(PSNStoryActivity.class, psn).setup(),
                Robolectric.buildActivity(XboxStoryActivity.class, xbox).setup(),
                Robolectric.buildActivity(XboxActivity.class, new Intent(xbox).setClass(RuntimeEnvironment.getApplication(), XboxActivity.class)).setup()}) {
            rows(screen.get(), 2);
            // recreate returns the same controller, and get then yields the new instance, whose
            // list must load again.
            rows(screen.recreate().get(), 2);
        }
    }

    @Test
    public void aGamertagLookupAnsweredAfterTheUserLeftDoesNotCrash() {
        XboxFragment xbox = new XboxFragment();
        ActivityController<FragmentActivity> screen = host(xbox);
        ((EditText) xbox.getView().findViewById(R.id.gameTag)).setText("NoSuchTag");
        xbox.getView().findViewById(R.id.xboxOne).performClick();
        View progress = xbox.getView().findViewById(R.id.progressBar);
        xbox.getView().findViewById(R.id.save).performClick();
        // The host is destroyed while the gamertag lookup is pending; the progress bar must still
        // reach INVISIBLE without a crash.
        screen.pause().stop().destroy();
        Wait.until(() -> progress.getVisibility() == View.INVISIBLE);
    }
}
