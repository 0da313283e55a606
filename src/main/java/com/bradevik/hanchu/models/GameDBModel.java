/*
 * Plain data holder for one search hit from the games database; unlike the other models its id is
 * an int, so an unset id reads as 0.
 */
package com.bradevik.hanchu.models;

/**
 * One game title from the games database search.
 */
public class GameDBModel {
    private int id;
    private String gameTitle;
    private String platform;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGameTitle() {
        return gameTitle;
    }

    public void setGameTitle(String gameTitle) {
        this.gameTitle = gameTitle;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
