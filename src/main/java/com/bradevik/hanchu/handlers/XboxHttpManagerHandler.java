package com.bradevik.hanchu.handlers;

import com.bradevik.hanchu.RequestPackage;

/**
 * GET requests to xboxapi.com: no app token. The body comes back as it is (the XUID lookup answers
 * with plain text).
 */
public class XboxHttpManagerHandler {

    /**
     * @return the response body, or null when the request fails or the status is not 2xx
     */
    public static String getData(RequestPackage p) {
        // Sends no token and returns the body as text without parsing it, so a plain-text reply
        // passes straight through.
        return HttpManagerHandler.send(p, null);
    }
}
