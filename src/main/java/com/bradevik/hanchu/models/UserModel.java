/*
 * Holds a user's profile details, contact fields and scores as a mutable bean; setters store
 * values unchanged, with no format check on email or phone and no range check on the numbers.
 */
package com.bradevik.hanchu.models;

/**
 * A user's profile.
 */
public class UserModel {
    private String profileName;
    private String profilePicture;
    /**
     * Email and phone are free text; nothing here validates or normalises them.
     */
    private String email;
    private String phone;
    /**
     * Gender is a free string, not an enum.
     */
    private String gender;
    /**
     * The three int fields default to 0 when never set, which reads the same as a real zero.
     */
    private int hanchuScore;
    private int rating;
    private int age;
    /**
     * Defaults to false until set.
     */
    private boolean notifications;

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getHanchuScore() {
        return hanchuScore;
    }

    public void setHanchuScore(int hanchuScore) {
        this.hanchuScore = hanchuScore;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setNotifications(boolean notifications) {
        this.notifications = notifications;
    }
}
