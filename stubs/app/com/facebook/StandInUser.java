/*
 * STAND-IN for the Facebook SDK: not part of the app, and sign-in is not rebuilt. The one stand-in
 * user that LoginManager signs in. Its id, name and email come from the system properties
 * facebook.user.id, facebook.user.name and facebook.user.email, with plain defaults.
 */
package com.facebook;

public final class StandInUser {
    private StandInUser() {
    }

    /** Makes the stand-in user the current token and profile. */
    public static void signIn() {
        AccessToken.setCurrentAccessToken(new AccessToken());
        Profile.setCurrentProfile(new Profile(name()));
    }

    static String id() {
        return System.getProperty("facebook.user.id", "100000000000001");
    }

    static String name() {
        return System.getProperty("facebook.user.name", "Test Player");
    }

    static String email() {
        return System.getProperty("facebook.user.email", "player@example.com");
    }

    /** The profile picture address, as Graph serves it. */
    static String pictureUrl(int width, int height) {
        return "https://graph.facebook.com/" + id() + "/picture?width=" + width + "&height=" + height;
    }

    /** The cover photo address. */
    static String coverUrl() {
        return "https://graph.facebook.com/" + id() + "/cover";
    }
}
