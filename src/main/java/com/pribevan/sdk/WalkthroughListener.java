/*
 * Callbacks for activity pause and resume, screen entry and exit, and touch-downs at raw screen
 * coordinates; WalkthroughManager implements them.
 */
package com.pribevan.sdk;

import android.app.Activity;

import com.pribevan.sdk.models.Screen;

public interface WalkthroughListener {

    void onActivityResumed(Activity activity);
    void onTouchDown(Activity activity, float x, float y, Screen screen);
    void onScreenEnter(Activity activity, Screen screen);
    void onActivityPaused(Activity activity);
    void onScreenExit(Activity activity, Screen screen);
}
