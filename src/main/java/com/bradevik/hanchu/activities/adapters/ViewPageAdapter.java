/*
 * Supplies the pages of a tab pager: GameListingFragment at position 0 and OthersListingFragment
 * at position 1. The tab titles and the page count are given by the caller.
 */
package com.bradevik.hanchu.activities.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bradevik.hanchu.activities.fragments.GameListingFragment;
import com.bradevik.hanchu.activities.fragments.OthersListingFragment;
import com.bradevik.hanchu.core.ConstantsFragment;

public class ViewPageAdapter extends FragmentStatePagerAdapter {

    CharSequence TabTitles[];
    /**
     * Returned unchanged by getCount, so the pager asks for positions 0 through this value minus
     * one.
     */
    int NumbOfTabs;

    public ViewPageAdapter(FragmentManager fm, CharSequence mTabTitles[], int mNumbOfTabs) {
        super(fm);
        this.TabTitles = mTabTitles;
        this.NumbOfTabs = mNumbOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        ConstantsFragment fragment;

        switch (position) {
            case 0:
                fragment = new GameListingFragment();
                break;
            case 1:
                fragment = new OthersListingFragment();
                break;
            default:
                fragment = null;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexed directly by position, so the array needs at least NumbOfTabs entries.
        return TabTitles[position];
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }

}
