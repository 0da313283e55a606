package com.bradevik.hanchu.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;

/**
 * Base of the fragments that check the network before they load.
 */
public class ConstantsFragment extends Fragment {

    /**
     * Returns true when a network is connected or in the middle of connecting.
     */
    protected boolean isOnline() {
        // getActivity() must not be null here, so call this only while the fragment is attached.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
