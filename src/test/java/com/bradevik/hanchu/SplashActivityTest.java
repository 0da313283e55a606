package com.bradevik.hanchu;

import android.app.Application;
import android.content.Intent;

import com.bradevik.hanchu.activities.SplashActivity;
import com.bradevik.hanchu.activities.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Intent next(Application app) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensWelcomeThenLaterRunsOpenLogin() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(WelcomeScreen.class.getName(), next(app).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), next(app).getComponent().getClassName());
    }

    @Test
    public void welcomeLeadsToLogin() {
        Application app = RuntimeEnvironment.getApplication();
        WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
        welcome.findViewById(R.id.btnGetStarted).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    }
}
