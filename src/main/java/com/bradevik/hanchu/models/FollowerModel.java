/*
 * Plain data holder for one user in a followers or following list, with a getter and setter per
 * field and no checks; the two int scores read 0 when unset.
 */
package com.bradevik.hanchu.models;

/**
 * One user in a followers or following list.
 */
public class FollowerModel {
    /**
     * followingFrom is kept as given; nothing in this class parses it.
     */
    private String followingFrom;
    private String userId;
    private String profilePicture;
    private String profileName;
    /**
     * rating and hanchuScore are ints, so a fractional value cannot be held here; GameDetailModel
     * holds profilePicture, profileName, rating and hanchuScore under the same names and types.
     */
    private int rating;
    private int hanchuScore;

    public String getFollowingFrom() {
        return followingFrom;
    }

    public void setFollowingFrom(String followingFrom) {
        this.followingFrom = followingFrom;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getHanchuScore() {
        return hanchuScore;
    }

    public void setHanchuScore(int hanchuScore) {
        this.hanchuScore = hanchuScore;
    }
}
