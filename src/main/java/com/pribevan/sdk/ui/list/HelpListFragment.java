package com.pribevan.sdk.ui.list;

import android.app.Fragment;

/**
 * Smallest form written with the help library's core (issue 10) so that HelpCenterActivity
 * compiles; the help centre's issue writes the list itself.
 */
public class HelpListFragment extends Fragment {
    public boolean canNavigateBack() {
        return false;
    }

    public void navigateBack() {
    }
}
