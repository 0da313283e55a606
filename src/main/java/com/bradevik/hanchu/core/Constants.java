package com.bradevik.hanchu.core;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Base of the plain activities that check the network before they load.
 */
public class Constants extends Activity {

    /**
     * Returns true when a network is connected or in the middle of connecting.
     */
    protected boolean isOnline() {
        // A network that is still connecting counts as online, so a request made right away may
        // still fail.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
