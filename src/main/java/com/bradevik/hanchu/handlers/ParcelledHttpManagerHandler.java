package com.bradevik.hanchu.handlers;

import com.bradevik.hanchu.RequestPackage;

/**
 * Requests to the Parcelled courier (parcelled.in): a booking is POSTed as the JSON body set with
 * setData, tracking is a plain GET; no app token.
 */
public class ParcelledHttpManagerHandler {

    /**
     * @return the response body, or null when the request fails or the status is not 2xx
     */
    public static String getData(RequestPackage p) {
        // The null token keeps the user's Authorization header out of these requests even when the
        // package carries one.
        return HttpManagerHandler.send(p, null);
    }
}
