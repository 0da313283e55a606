/*
 * STAND-IN for the Facebook SDK: not part of the app, and sign-in is not rebuilt. The sign-in entry
 * for LoginActivity: logInWithReadPermissions signs in the one stand-in user at once (no dialog, no
 * callback), so that AccessToken.getCurrentAccessToken() and Profile.getCurrentProfile() hold it on
 * return; GraphRequest.newMeRequest then gives its email.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.StandInUser;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The activity and permissions are ignored; every call signs in the same user.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        StandInUser.signIn();
    }
}
