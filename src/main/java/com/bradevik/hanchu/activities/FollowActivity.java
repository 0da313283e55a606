package com.bradevik.hanchu.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.activities.adapters.FollowersViewPageAdapter;
import com.bradevik.hanchu.viewHandlers.tabs.SlidingTabLayout;

/**
 * The follow lists: tab 0 the users the signed-in user follows, tab 1 the users who follow them.
 * The extra "FollowersFragment" set to "true" opens the followers tab.
 */
public class FollowActivity extends AppCompatActivity {

    FollowersViewPageAdapter adapter;
    ViewPager viewPager;
    SlidingTabLayout tabs;
    CharSequence TabTitles[] = {"Following", "Followers"};
    /**
     * Must match the length of TabTitles. Index 1 is the followers tab opened below.
     */
    int Numboftabs = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.follow);

        adapter = new FollowersViewPageAdapter(getSupportFragmentManager(), TabTitles, Numboftabs);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);

        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setCustomTabView(R.layout.custom_tab, R.id.tabtext);
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(viewPager);

        // The literal comes first, so a missing extra (null) or any other value leaves the pager
        // on tab 0. This runs after setAdapter so that page 1 exists.
        if ("true".equals(getIntent().getStringExtra("FollowersFragment"))) {
            viewPager.setCurrentItem(1);
        }
    }
}
