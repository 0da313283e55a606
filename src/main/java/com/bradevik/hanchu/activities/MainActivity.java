/*
 * Sets up the home screen's toolbar and a two-tab pager over ViewPageAdapter. The toolbar menu's
 * entries lead to the profile, filters, settings and welcome screens.
 */
package com.bradevik.hanchu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.WelcomeScreen;
import com.bradevik.hanchu.activities.adapters.ViewPageAdapter;
import com.bradevik.hanchu.viewHandlers.tabs.SlidingTabLayout;

/**
 * Home screen: the recommended and the new listings as two tabs, and the menu to the other screens.
 */
public class MainActivity extends AppCompatActivity {

    ViewPageAdapter adapter;
    Toolbar toolbar;
    ViewPager viewPager;
    SlidingTabLayout tabs;
    CharSequence TabTitles[] = {"Recommended", "New Titles"};
    int Numboftabs = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        // The adapter receives the tab titles and the page count of two.
        adapter = new ViewPageAdapter(getSupportFragmentManager(), TabTitles, Numboftabs);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);

        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known id starts its screen without finishing this one and returns true to mark the
        // tap as handled; any other id goes to the superclass. The welcome entry opens
        // WelcomeScreen again, whose button then leads to LoginActivity.
        int id = item.getItemId();

        if (id == R.id.userProfile) {
            startActivity(new Intent(this, UserProfileActivity.class));
            return true;
        }
        if (id == R.id.filter) {
            startActivity(new Intent(this, FiltersActivity.class));
            return true;
        }
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsListActivity.class));
            return true;
        }
        if (id == R.id.welcomeScreen) {
            startActivity(new Intent(this, WelcomeScreen.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
