/*
 * Drives the login screen under Robolectric through its Facebook button, with the Facebook profile
 * given as system properties that each test sets and tearDown clears. signIn builds the activity,
 * clicks the button and waits until either a next activity has started or a dialog has appeared.
 * It then returns the started intent, which is null when only a dialog came. The success test
 * checks the stored values against the server's own reply and checks the stored expiry. The
 * failure test checks that a dialog with a message shows while the token and user id stay
 * unstored.
 */
package com.bradevik.hanchu.home;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.bradevik.hanchu.HostMapping;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.TestUser;
import com.bradevik.hanchu.Wait;
import com.bradevik.hanchu.activities.MainActivity;
import com.bradevik.hanchu.activities.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        HostMapping.install();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // System properties are process-wide, so they are cleared after each test or one test's
        // Facebook profile would carry into the next.
        System.clearProperty("facebook.user.id");
        System.clearProperty("facebook.user.name");
        System.clearProperty("facebook.user.email");
    }

    private void facebookUser(String id, String email) {
        // The name is derived from the id, so id "42" gives "Player 42", which the first test
        // checks against the stored name.
        System.setProperty("facebook.user.id", id);
        System.setProperty("facebook.user.name", "Player " + id);
        System.setProperty("facebook.user.email", email);
    }

    /** Taps the Facebook button and waits for the home screen or a dialog. */
    private Intent signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.facebookLogin).performClick();
        // Waiting on either outcome lets one helper serve both tests; peeking leaves the intent in
        // place, so the next line can still take it.
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
        // Null when the sign-in ended in a dialog without starting an activity.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void signInKeepsTheSessionAndOpensHome() {
        String id = TestUser.newFacebookId();
        facebookUser(id, id + "@example.com");
        // Taken before signing in, so it is a lower bound on the moment the expiry was computed.
        long before = System.currentTimeMillis();

        Intent next = signIn();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, TestUser.stored("FACEBOOK_ID"));
        assertEquals("Player " + id, TestUser.stored("FACEBOOK_NAME"));
        assertEquals(id + "@example.com", TestUser.stored("FACEBOOK_EMAIL"));
        // The stored user and token are the server's: the profile it gives for them has this email.
        String profile = TestUser.sendAs(TestUser.stored("HANCHU_TOKEN"), "GET", "user/" + TestUser.stored("HANCHU_USER_ID"));
        assertTrue(profile, profile.contains(id + "@example.com"));
        // The token lasts as long as the server says (expiresIn, 7200 s).
        long expiry = app.getSharedPreferences("EXPIRY_TIME", Context.MODE_PRIVATE).getLong("EXPIRY_TIME", 0);
        // The expiry must be 7200 s after some moment between the start of sign-in and now; 7200 *
        // 1000L is computed as a long, giving 7,200,000 ms.
        assertTrue(expiry >= before + 7200 * 1000L && expiry <= System.currentTimeMillis() + 7200 * 1000L);
    }

    @Test
    public void refusedOrIncompleteSignInShowsTheErrorAndStays() throws Exception {
        // Facebook gave no email: nothing is sent.
        facebookUser(TestUser.newFacebookId(), "");
        // No activity started, so signIn gave null.
        assertNull(signIn());
        assertDialogAndNoSession();

        // The email already belongs to another Facebook account: the server refuses.
        String email = TestUser.newFacebookId() + "@example.com";
        // Another Facebook id signs in with this email first, so the email is already taken when
        // the screen tries it.
        assertNotNull(TestUser.login(TestUser.newFacebookId(), email));
        facebookUser(TestUser.newFacebookId(), email);
        // Forgets the first case's dialog, so that signIn waits for a new one and the checks read
        // the second case's dialog.
        ShadowDialog.reset();
        assertNull(signIn());
        assertDialogAndNoSession();
    }

    private void assertDialogAndNoSession() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog must carry a non-empty message for the user.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().length() > 0);
        // Neither a token nor a user id was stored by the failed attempt.
        assertEquals("", TestUser.stored("HANCHU_TOKEN"));
        assertEquals("", TestUser.stored("HANCHU_USER_ID"));
    }
}
