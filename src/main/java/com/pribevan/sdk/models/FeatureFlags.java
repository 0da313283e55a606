/*
 * Carries three on/off switches read from a JSON object; each flag is false when its key is
 * absent.
 */
package com.pribevan.sdk.models;

import org.json.JSONObject;

public class FeatureFlags {
    final public boolean hideFab;
    final public boolean whiteLabeled;
    final public boolean enableLiveWF;

    public FeatureFlags(boolean hideFab, boolean whiteLabeled, boolean enableLiveWF) {
        this.hideFab = hideFab;
        this.whiteLabeled = whiteLabeled;
        this.enableLiveWF = enableLiveWF;
    }

    public static FeatureFlags parseFeatureFlags(JSONObject o) {
        // optBoolean does not throw here: a missing key or a value it cannot read as a boolean
        // gives false.
        boolean hideFab = o.optBoolean("hideFab");
        boolean whiteLabeled = o.optBoolean("whiteLabeled");
        boolean enableLiveWF = o.optBoolean("enableLiveWF");

        return new FeatureFlags(hideFab, whiteLabeled, enableLiveWF);
    }

}
