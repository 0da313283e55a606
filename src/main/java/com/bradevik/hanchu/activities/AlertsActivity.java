/*
 * Hosts the notification tabs: a pager fed by AlertsViewPageAdapter with the titles and the tab
 * count, and a sliding tab strip bound to that pager.
 */
package com.bradevik.hanchu.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.activities.adapters.AlertsViewPageAdapter;
import com.bradevik.hanchu.viewHandlers.tabs.SlidingTabLayout;

/**
 * The user's notifications in two tabs: Info (InfoFragment) and Action (ActionFragment).
 */
public class AlertsActivity extends AppCompatActivity {

    ViewPager viewPager;
    AlertsViewPageAdapter adapter;
    SlidingTabLayout tabs;
    CharSequence TabTitles[] = {"Info", "Action"};
    int Numboftabs = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alerts);
        setTitle("Alerts");

        adapter = new AlertsViewPageAdapter(getSupportFragmentManager(), TabTitles, Numboftabs);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);

        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        // The strip gets its custom tab layout and even spacing before it is bound to the pager at
        // the end.
        tabs.setCustomTabView(R.layout.custom_tab, R.id.tabtext);
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(viewPager);
    }
}
