/*
 * STAND-IN for the Facebook SDK: not part of the app, and sign-in is not rebuilt. Only the members
 * the app calls. There is no current token until LoginManager.logInWithReadPermissions signs in the
 * stand-in user (see StandInUser).
 */
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    AccessToken() {
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Here the token is only held in memory; the Facebook SDK also saves it across restarts.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
