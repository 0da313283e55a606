/*
 * Holds one review's rating and comment with the reviewer's picture, name and id; accessors store
 * and return values unchanged.
 */
package com.bradevik.hanchu.models;

/**
 * One review of a user; _id is the reviewer's id.
 */
public class UserReviewModel {
    /**
     * Any int is accepted; no bound on the rating is enforced here.
     */
    private int rating;
    /**
     * The comment stays null until it is set.
     */
    private String comment;
    private String profilePicture;
    private String profileName;
    /**
     * Accessed through get_id and set_id, matching the field's underscored name.
     */
    private String _id;

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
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

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
