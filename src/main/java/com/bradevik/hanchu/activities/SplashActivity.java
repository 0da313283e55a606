/*
 * Shows one of six startup images at random, then after about 1.5 seconds opens either the welcome
 * screen or the login screen. A private preference flag picks the route: it is true until the
 * welcome screen has been opened once. A background thread does the wait, so the image stays on
 * screen meanwhile.
 */
package com.bradevik.hanchu.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.widget.ImageView;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.WelcomeScreen;
import com.bradevik.hanchu.activities.login.LoginActivity;

import java.util.Random;

public class SplashActivity extends Activity {

    final String FIRST_BOOT = "firstboot";
    final Random rnd = new Random();
    static final int MAX_STARTUP_IMG = 6;

    /**
     * Must hold exactly MAX_STARTUP_IMG entries, since the random index is drawn over that count.
     */
    static final int[] resourceId = new int[]{R.drawable.startup_1,
            R.drawable.startup_2,
            R.drawable.startup_3,
            R.drawable.startup_4,
            R.drawable.startup_5,
            R.drawable.startup_6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        ImageView img = (ImageView) findViewById(R.id.imgRandom);
        // With MAX_STARTUP_IMG at 6, rndIdx ranges from 1 to 6, and the array index is rndIdx - 1.
        int rndIdx = rnd.nextInt(MAX_STARTUP_IMG) + 1;
        img.setImageDrawable(ResourcesCompat.getDrawable(getResources(), resourceId[rndIdx - 1], null));

        // The flag defaults to true, so an install with no stored value takes the welcome route.
        final SharedPreferences firstboot = getSharedPreferences(FIRST_BOOT,
                Context.MODE_PRIVATE);
        Thread timer = new Thread() {
            @Override
            public void run() {
                try {
                    // The finally block runs whether or not the sleep is interrupted, so the next
                    // screen opens in both cases.
                    sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    //check if this is first activity run
                    if (firstboot.getBoolean("my_first_time", true)) {
                        //first time run the app

                        //start Welcome activity
                        Intent intent = new Intent(SplashActivity.this, WelcomeScreen.class);
                        startActivity(intent);
                        finish();

                        //make a note that it's not first time now
                        firstboot.edit().putBoolean("my_first_time", false).apply();
                    } else {
                        //not first time run the app

                        //start Login activity
                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        };
        timer.start();
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause takes the splash off the back stack, so back navigation never returns
        // to it.
        finish();
    }
}
