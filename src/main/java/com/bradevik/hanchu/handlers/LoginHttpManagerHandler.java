package com.bradevik.hanchu.handlers;

import com.bradevik.hanchu.RequestPackage;

/**
 * The login request to the app's API: form parameters and no token, since the token is what it
 * asks for.
 */
public class LoginHttpManagerHandler {

    /**
     * @return the response body, or null when the request fails or the status is not 2xx
     */
    public static String getData(RequestPackage p) {
        // Passing null means no Authorization header is sent, whatever token the package holds.
        return HttpManagerHandler.send(p, null);
    }
}
