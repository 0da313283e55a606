/*
 * Holds an online id and avatar URL together with the fields of one trophy title: its name, icon
 * URL, platform, last update date, progress and four trophy counts. All values are Strings, so
 * progress and the counts arrive as text and must be parsed before any arithmetic.
 */
package com.bradevik.hanchu.models;

public class PSNModel {
    /**
     * Only onlineId and avatarUrl are private. The trophy fields below are public, so code can
     * write them directly without going through the setters.
     */
    private String onlineId;
    private String avatarUrl;
    public String getOnlineId() {
        return onlineId;
    }

    public void setOnlineId(String onlineId) {
        this.onlineId = onlineId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }


    public String getTrophyTitleName() {
        return trophyTitleName;
    }

    public void setTrophyTitleName(String trophyTitleName) {
        this.trophyTitleName = trophyTitleName;
    }

    public String getTrophyTitleIconUrl() {
        return trophyTitleIconUrl;
    }

    public void setTrophyTitleIconUrl(String trophyTitleIconUrl) {
        this.trophyTitleIconUrl = trophyTitleIconUrl;
    }

    /**
     * The spelling Platfrom is shared by the field and both accessors, so renaming any of them
     * means changing all three and every caller together.
     */
    public String getTrophyTitlePlatfrom() {
        return trophyTitlePlatfrom;
    }

    public void setTrophyTitlePlatfrom(String trophyTitlePlatfrom) {
        this.trophyTitlePlatfrom = trophyTitlePlatfrom;
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getPlatinum() {
        return platinum;
    }

    public void setPlatinum(String platinum) {
        this.platinum = platinum;
    }

    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public String getSilver() {
        return silver;
    }

    public void setSilver(String silver) {
        this.silver = silver;
    }

    public String getBronze() {
        return bronze;
    }

    public void setBronze(String bronze) {
        this.bronze = bronze;
    }

    /**
     * These nine public fields are declared after their accessors, start as null and have no
     * checks on assignment.
     */
    public String trophyTitleName;
    public String trophyTitleIconUrl;
    public String trophyTitlePlatfrom;
    public String lastUpdateDate;
    public String progress;
    public String platinum;
    public String gold;
    public String silver;
    public String bronze;

}
