/*
 * Holds descriptive text about one game, such as title, publisher, platform, overview, release
 * date and rating, as a mutable bean that GameProfileXMLParser fills from matching XML tags. Every
 * field is a String, so dates, player counts and ratings stay as the raw text supplied.
 */
package com.bradevik.hanchu.models;

public class GameProfileDetailsModel {
    private String GameTitle;
    private String Publisher;
    private String Platform;
    private String Overview;
    private String ReleaseDate;
    private String ESRB;
    private String genre;
    private String Players;

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getReleaseDate() {
        return ReleaseDate;
    }

    /**
     * The parameter releaseDate differs from the field ReleaseDate only in case, so the bare
     * assignment reaches the field. If the two names are ever made equal, the assignment needs
     * this. to avoid writing the parameter to itself.
     */
    public void setReleaseDate(String releaseDate) {
        ReleaseDate = releaseDate;
    }

    public String getESRB() {
        return ESRB;
    }

    public void setESRB(String ESRB) {
        this.ESRB = ESRB;
    }

    public String getPlayers() {
        return Players;
    }

    public void setPlayers(String players) {
        Players = players;
    }

    public String getYoutube() {
        return Youtube;
    }

    public void setYoutube(String youtube) {
        Youtube = youtube;
    }

    public String getDeveloper() {
        return Developer;
    }

    public void setDeveloper(String developer) {
        Developer = developer;
    }

    public String getRating() {
        return Rating;
    }

    public void setRating(String rating) {
        Rating = rating;
    }

    /**
     * These three fields sit below their accessors but behave like the others, and each is null
     * until set.
     */
    private String Youtube;
    private String Developer;
    private String Rating;

    public String getPlatform() {
        return Platform;
    }

    public void setPlatform(String platform) {
        Platform = platform;
    }

    public String getGameTitle() {
        return GameTitle;
    }

    public void setGameTitle(String gameTitle) {
        GameTitle = gameTitle;
    }

    public String getPublisher() {
        return Publisher;
    }

    public void setPublisher(String publisher) {
        Publisher = publisher;
    }

    public String getOverview() {
        return Overview;
    }

    public void setOverview(String overview) {
        Overview = overview;
    }
}
