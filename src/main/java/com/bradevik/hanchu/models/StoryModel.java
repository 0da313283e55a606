/*
 * Holds one past owner's profile, platform ids, rating, score and sale details as a mutable bean;
 * setters store values unchanged, with no range checks on the numbers and no conversion of the
 * strings.
 */
package com.bradevik.hanchu.models;

/**
 * One past owner of a game, with what they paid and said.
 */
public class StoryModel {
    private String userId;
    private String profilePicture;
    private String profileName;
    private String remarks;
    /**
     * The two platform ids are independent strings; either stays null until its setter is called.
     */
    private String xboxId;
    private String psnId;
    /**
     * The int fields default to 0 until set, so a 0 cannot be told apart from a missing value.
     */
    private int rating;
    private int hanchuScore;
    /**
     * The sale price is a whole number.
     */
    private int soldPrice;
    /**
     * The sale date is kept as text, not parsed.
     */
    private String soldOn;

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

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getXboxId() {
        return xboxId;
    }

    public void setXboxId(String xboxId) {
        this.xboxId = xboxId;
    }

    public String getPsnId() {
        return psnId;
    }

    public void setPsnId(String psnId) {
        this.psnId = psnId;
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

    public void setSoldPrice(int soldPrice) {
        this.soldPrice = soldPrice;
    }

    public void setSoldOn(String soldOn) {
        this.soldOn = soldOn;
    }
}
