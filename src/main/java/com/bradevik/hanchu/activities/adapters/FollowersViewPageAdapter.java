/*
 * Supplies a ViewPager with two tab pages, FollowingFragment at position 0 and FollowersFragment
 * at position 1. A new fragment is built each time the pager asks for a page, while the tab titles
 * and the tab count both come from the caller.
 */
package com.bradevik.hanchu.activities.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bradevik.hanchu.activities.fragments.FollowersFragment;
import com.bradevik.hanchu.activities.fragments.FollowingFragment;

public class FollowersViewPageAdapter extends FragmentStatePagerAdapter {

    CharSequence TabTitles[];
    int NumbOfTabs;

    public FollowersViewPageAdapter(FragmentManager fm, CharSequence mTabTitles[], int mNumbOfTabs) {
        super(fm);

        this.TabTitles = mTabTitles;
        this.NumbOfTabs = mNumbOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        // Only positions 0 and 1 produce a fragment; any other position returns null.
        switch (position){
            case 0:
                fragment = new FollowingFragment();
                break;
            case 1:
                fragment = new FollowersFragment();
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Reads the caller's array directly, so the array needs at least getCount() entries or
        // this throws ArrayIndexOutOfBoundsException.
        return TabTitles[position];
    }


    @Override
    public int getCount() {

        return NumbOfTabs;
    }
}
