/*
 * Plain data holder for one item row in a listing, library or wishlist, with a getter and setter
 * per field and no checks; it carries the summary fields, and GameDetailModel holds the full
 * record under matching names.
 */
package com.bradevik.hanchu.models;

/**
 * One listed item in a listing, library or wishlist; discQuality holds a number as text.
 */
public class GameModel {
    private String _id;
    private String name;
    /**
     * Named seller here but sellerId in GameDetailModel.
     */
    private String seller;
    private String platform;
    private String coverImage;
    private String visibility;
    /**
     * Any arithmetic or sort on it needs parsing first, and text that is not a number fails to
     * parse.
     */
    private String discQuality;
    /**
     * A whole number; an item whose price was never set reads 0.
     */
    private int price;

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

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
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

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public String getDiscQuality() {
        return discQuality;
    }

    public void setDiscQuality(String discQuality) {
        this.discQuality = discQuality;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
