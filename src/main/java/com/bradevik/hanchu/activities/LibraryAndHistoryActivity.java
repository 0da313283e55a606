/*
 * Shows a single page, built by the inner ViewPageAdapter, under a sliding tab strip, with a
 * toolbar used as the action bar.
 */
package com.bradevik.hanchu.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.bradevik.hanchu.R;
import com.bradevik.hanchu.activities.fragments.OtherUserLibraryFragment;
import com.bradevik.hanchu.viewHandlers.tabs.SlidingTabLayout;

/**
 * Another user's library. The pager's fragment reads the seller extras
 * (SellerIdFromGameProfile, SellerPicFromGameProfile) from this activity's intent.
 */
public class LibraryAndHistoryActivity extends AppCompatActivity {

    Toolbar toolbar;
    ViewPager viewPager;
    SlidingTabLayout tabs;
    CharSequence TabTitles[] = {"Library"};
    int Numboftabs = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_and_history);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new ViewPageAdapter(getSupportFragmentManager()));

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setCustomTabView(R.layout.custom_tab, R.id.tabtext);
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(viewPager);
    }

    /**
     * Serves the pager from TabTitles and Numboftabs. With a count of 1, only position 0 is
     * requested. getPageTitle indexes TabTitles, so the count must not exceed its length.
     */
    class ViewPageAdapter extends FragmentStatePagerAdapter {

        public ViewPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh fragment with no arguments is returned for each position, so any data it
            // shows must come from elsewhere, such as this activity's intent.
            return new OtherUserLibraryFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TabTitles[position];
        }

        @Override
        public int getCount() {
            return Numboftabs;
        }
    }
}
