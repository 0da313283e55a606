/*
 * Holds one title's name, last-played time, totals and title id, all as strings stored and
 * returned unchanged.
 */
package com.bradevik.hanchu.models;

/**
 * One Xbox title with its achievement and gamerscore totals as text.
 */
public class XboxModel {
    private String name;
    /**
     * Kept as text; nothing here parses it as a date.
     */
    private String lastPlayed;
    /**
     * The totals are strings, so callers must parse them before any arithmetic or numeric sorting.
     */
    private String totalAchievements;
    private String totalGamerscore;
    private String titleId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastPlayed() {
        return lastPlayed;
    }

    public void setLastPlayed(String lastPlayed) {
        this.lastPlayed = lastPlayed;
    }

    public String getTotalAchievements() {
        return totalAchievements;
    }

    public void setTotalAchievements(String totalAchievements) {
        this.totalAchievements = totalAchievements;
    }

    public String getTotalGamerscore() {
        return totalGamerscore;
    }

    /**
     * No numeric check is made, so text that is not digits is stored as given.
     */
    public void setTotalGamerscore(String totalGamerscore) {
        this.totalGamerscore = totalGamerscore;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }
}
