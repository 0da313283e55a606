package com.bradevik.hanchu.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Placeholder: written with its issue.
 */
public class LibraryActivity extends AppCompatActivity {
}
