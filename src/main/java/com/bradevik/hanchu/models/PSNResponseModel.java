/*
 * Pairs an error flag with a profile id string. Both are plain stored values, with error false and
 * profileId null until set.
 */
package com.bradevik.hanchu.models;

public class PSNResponseModel {
    private boolean error;
    
    private String profileId;

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }
}
