/*
 * Checks where the splash screen leads: the welcome screen on a first launch, login after that,
 * and login from the welcome button.
 */
package com.bradevik.hanchu;


import com.bradevik.hanchu.activities.SplashActivity;
import com.bradevik.hanchu.activities.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.bradevik.hanchu.Helpers.next;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstRunOpensWelcomeThenLaterRunsOpenLogin() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(WelcomeScreen.class);
        // This launch depends on what the first one left behind; next takes each started intent
        // off the queue in turn.
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(LoginActivity.class);
    }

    @Test
    public void welcomeLeadsToLogin() {
        WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
        welcome.findViewById(R.id.btnGetStarted).performClick();
        next(LoginActivity.class);
    }
}
