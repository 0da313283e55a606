/*
 * STAND-IN for the Facebook SDK: not part of the app, and sign-in is not rebuilt. Only the members
 * the app calls. The current profile is the stand-in user (see StandInUser) once
 * LoginManager.logInWithReadPermissions has signed in, null before.
 */
package com.facebook;

import android.net.Uri;

public final class Profile {
    private static Profile current;

    private final String name;

    Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /**
     * Here the profile is only held in memory; the Facebook SDK also saves it.
     */
    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getName() {
        return name;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse(StandInUser.pictureUrl(width, height));
    }
}
