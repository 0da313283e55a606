/*
 * Plain data holder for the detail view of one listed item: the item's own fields, the seller
 * fields and the photo and trailer links, with no logic and no checks. Unset strings read as null
 * and unset ints as 0.
 */
package com.bradevik.hanchu.models;

/**
 * Full details of one listed item, with its seller and up to three photo links.
 */
public class GameDetailModel {
    /**
     * _id, name, platform, coverImage, visibility, discQuality and price share their names and
     * types with GameModel, so a list entry and the detail of the same item line up field by
     * field.
     */
    private String _id;
    private String name;
    private String description;
    private String genre;
    private String platform;
    private String coverImage;
    private String publisher;
    private String visibility;
    private String remarks;
    private String discQuality;
    /**
     * Text as given, not an enum; nothing here checks it against a set of ratings.
     */
    private String esrbRating;
    /**
     * sellerId sits with profilePicture, profileName, rating and hanchuScore; those four have the
     * same names and types as in FollowerModel.
     */
    private String sellerId;
    private String profilePicture;
    private String profileName;
    /**
     * Each link may be null when fewer than three photos are set; nothing here packs them into a
     * list.
     */
    private String link1;
    private String link2;
    private String link3;
    /**
     * Two separate ratings: gameRating next to the item fields and rating with the seller fields;
     * both are ints and read 0 when unset.
     */
    private int gameRating;
    /**
     * Price is a whole number here and in GameModel, while OrderModel keeps sellerPrice as text.
     */
    private int price;
    private int rating;
    private int hanchuScore;
    /**
     * trailerLink has only a setter; no getter in this class reads it back.
     */
    private String trailerLink;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getDiscQuality() {
        return discQuality;
    }

    public void setDiscQuality(String discQuality) {
        this.discQuality = discQuality;
    }

    public String getEsrbRating() {
        return esrbRating;
    }

    public void setEsrbRating(String esrbRating) {
        this.esrbRating = esrbRating;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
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

    public String getLink1() {
        return link1;
    }

    public void setLink1(String link1) {
        this.link1 = link1;
    }

    public String getLink2() {
        return link2;
    }

    public void setLink2(String link2) {
        this.link2 = link2;
    }

    public String getLink3() {
        return link3;
    }

    public void setLink3(String link3) {
        this.link3 = link3;
    }

    public int getGameRating() {
        return gameRating;
    }

    public void setGameRating(int gameRating) {
        this.gameRating = gameRating;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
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

    public void setTrailerLink(String trailerLink) {
        this.trailerLink = trailerLink;
    }
}
