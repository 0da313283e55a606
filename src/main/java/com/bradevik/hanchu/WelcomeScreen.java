package com.bradevik.hanchu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bradevik.hanchu.activities.login.LoginActivity;

/**
 * Shown on the first run (and from the profile menu): a short welcome that leads on to sign-in.
 */
public class WelcomeScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_screen);

        findViewById(R.id.btnGetStarted).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeScreen.this, LoginActivity.class));
                // Finishing keeps the welcome screen off the back stack, so Back from sign-in does
                // not return to it.
                finish();
            }
        });
    }
}
