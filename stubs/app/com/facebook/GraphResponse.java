/*
 * STAND-IN for the Facebook SDK: not part of the app; Graph is not rebuilt. The response handed to
 * a GraphRequest callback; the app reads nothing from it.
 */
package com.facebook;

/**
 * Unlike the Facebook SDK's class, this has no getError or getJSONObject.
 */
public class GraphResponse {
    GraphResponse() {
    }
}
