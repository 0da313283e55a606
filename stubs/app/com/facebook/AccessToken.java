/*
 * STAND-IN for the Facebook SDK: not part of the app, and sign-in is not rebuilt. Only the members
 * the app calls. There is no current token until LoginManager.logInWithReadPermissions signs in the
 * stand-in user (see StandInUser); LoginManager.logOut clears it.
 */
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;

    AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
