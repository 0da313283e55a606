/*
 * Runs the PSN sign-in, trophy list and story screens, plus a bare PSNFragment, under Robolectric.
 * Shared helpers fill and submit the login dialog, wait for a list to reach an exact row count,
 * and host a fragment in a plain FragmentActivity. XboxTest reuses rows and host. The tests check
 * what a good login stores locally and on the server, and that a title row opens the title search
 * with its platform. They also check that a wrong password stores nothing, and that a login
 * refused after the host is destroyed still hides the progress bar.
 */
package com.bradevik.hanchu.psn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.TestUser;
import com.bradevik.hanchu.Wait;
import com.bradevik.hanchu.activities.PSNActivity;
import com.bradevik.hanchu.activities.PSNStoryActivity;
import com.bradevik.hanchu.activities.TitleSearchActivity;
import com.bradevik.hanchu.activities.UserSettingsActivity;
import com.bradevik.hanchu.activities.fragments.PSNFragment;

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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J17: the PSN screens against the stand-in PSN API and backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PsnTest {

    /**
     * A fresh user signed in before each test, used to read the server's copy of the profile.
     */
    private TestUser me;

    @Before
    public void signIn() throws Exception {
        me = TestUser.create().signIn();
    }

    /**
     * Fills and submits whatever dialog is latest, so it must be called while the PSN login dialog
     * is the newest one; the dialog is returned so callers can check whether it stayed open.
     */
    private static Dialog login(String email, String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText(email);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(R.id.psnLoginButton).performClick();
        return dialog;
    }

    /**
     * Waits for exactly count children, not at least that many. The list is looked up once, so it
     * must already exist when this is called.
     */
    static RecyclerView rows(Activity activity, int count) {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        Wait.until(() -> list.getChildCount() == count);
        return list;
    }

    /** The fragment on a screen of its own, as a host activity would show it. */
    static ActivityController<FragmentActivity> host(Fragment fragment) {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment synchronously, so its view exists as soon as host
        // returns.
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return screen;
    }

    @Test
    public void signInImportsTheGamesAndATitleGoesOnSale() throws Exception {
        Activity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        settings.findViewById(R.id.psn).performClick();
        // Built from the intent the settings screen's psn click started.
        PSNActivity psn = Robolectric.buildActivity(PSNActivity.class, next()).setup().get();

        assertTrue(login("rahul.psn@example.com", "rahul-psn-pass").isShowing());
        // Three trophy rows are expected for this account, and the toolbar title is the profile id
        // in upper case.
        RecyclerView list = rows(psn, 3);
        Wait.until(() -> "RAHUL_PSN".contentEquals(
                ((CollapsingToolbarLayout) psn.findViewById(R.id.collapsing_toolbar)).getTitle()));
        // After the login, the PSN id must reach both the server copy of the user and local
        // storage under PSN_ID.
        Wait.until(() -> me.send("GET", "user/" + me.id).contains("\"psnId\":\"rahul_psn\""));
        assertEquals("rahul_psn", TestUser.stored("PSN_ID"));
        assertEquals(View.VISIBLE, psn.findViewById(R.id.mainLayout).getVisibility());

        View row = list.getChildAt(0);
        assertEquals("Uncharted 4: A Thief's End", text(row, R.id.gameTitle));
        assertEquals("17", text(row, R.id.bronzeTextView));
        row.performClick();
        Intent sell = next(TitleSearchActivity.class);
        // Clicking a title is expected to start the title search with the title's platform in
        // PlatformFromPSN, and the search screen then shows that title.
        assertEquals("PS4", sell.getExtras().getString("PlatformFromPSN"));
        Activity search = Robolectric.buildActivity(TitleSearchActivity.class, sell).setup().get();
        assertEquals("Uncharted 4: A Thief's End", text(search, R.id.gameTitle));
    }

    @Test
    public void aWrongLoginIsRefusedAndTheDialogStays() {
        PSNActivity psn = Robolectric.buildActivity(PSNActivity.class).setup().get();
        Dialog dialog = login("rahul.psn@example.com", "not-the-password");
        alert("Invalid login, Please try again");
        assertTrue(dialog.isShowing());
        // A refused login leaves the stored PSN_ID empty and the main layout gone.
        assertEquals("", TestUser.stored("PSN_ID"));
        assertEquals(View.GONE, psn.findViewById(R.id.mainLayout).getVisibility());
    }

    @Test
    public void aStoryShowsTheOwnersTrophiesOrTheErrorPanel() throws Exception {
        Intent story = new Intent(RuntimeEnvironment.getApplication(), PSNStoryActivity.class).putExtra("PSNIdFromStory", "arjun_psn");
        PSNStoryActivity arjun = Robolectric.buildActivity(PSNStoryActivity.class, story).setup().get();
        RecyclerView list = rows(arjun, 2);
        assertEquals("The Last of Us", text(list.getChildAt(0), R.id.gameTitle));
        Wait.until(() -> "ARJUN_PSN".contentEquals(
                ((CollapsingToolbarLayout) arjun.findViewById(R.id.collapsing_toolbar)).getTitle()));

        // Reuses the same intent with the id swapped for an unknown one, so the second activity
        // reads the changed extra.
        story.putExtra("PSNIdFromStory", "nobody_psn");
        PSNStoryActivity nobody = Robolectric.buildActivity(PSNStoryActivity.class, story).setup().get();
        // An unknown PSN id must show the error panel while the main layout stays gone.
        Wait.until(() -> nobody.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, nobody.findViewById(R.id.mainLayout).getVisibility());
    }

    @Test
    public void aLoginRefusedAfterTheUserLeftDoesNotCrash() {
        PSNFragment psn = new PSNFragment();
        ActivityController<FragmentActivity> screen = host(psn);
        ((EditText) psn.getView().findViewById(R.id.email)).setText("rahul.psn@example.com");
        ((EditText) psn.getView().findViewById(R.id.password)).setText("not-the-password");
        View progress = psn.getView().findViewById(R.id.progressBar);
        psn.getView().findViewById(R.id.psnLoginButton).performClick();
        // The host is destroyed while the refused login is still pending. The wait passes only if
        // the reply is still handled and the progress bar is set to INVISIBLE without a crash.
        screen.pause().stop().destroy();
        Wait.until(() -> progress.getVisibility() == View.INVISIBLE);
    }
}
