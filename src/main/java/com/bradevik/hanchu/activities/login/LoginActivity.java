package com.bradevik.hanchu.activities.login;

import android.support.v7.app.AppCompatActivity;

/**
 * Sign-in screen.
 */
public class LoginActivity extends AppCompatActivity {
}
