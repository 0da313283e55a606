/*
 * Holds one cart entry as a mutable bean: identifiers for the entry, its game and its seller,
 * display text such as name, platform, cover image and disc quality, and five int amounts. Every
 * accessor reads or writes one field, so values stay exactly as set, and nothing here validates
 * input.
 */
package com.bradevik.hanchu.models;

public class CartModel {
    private String id;
    private String name;
    private String platform;
    private String coverImage;
    private String discQuality;
    /**
     * These amounts are plain ints that start at zero, and no method derives one from another.
     * Keeping them consistent is up to whoever sets them: changing itemPrice, for example, leaves
     * grandTotal untouched.
     */
    private int convenienceFee;
    private int itemPrice;
    private int totalItemPrice;
    private int grandTotal;
    private int price;
    /**
     * gameId and id are independent fields, and setting one never changes the other.
     */
    private String gameId;

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    /**
     * sellerId is declared after its accessors but is an ordinary private field like the rest, and
     * it is null until set.
     */
    private String sellerId;

    public String getGameId() {
        return gameId;
    }
    public void setGameId(String gameId){
        this.gameId = gameId;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getConvenienceFee() {
        return convenienceFee;
    }

    public void setConvenienceFee(int convenienceFee) {
        this.convenienceFee = convenienceFee;
    }

    public int getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(int itemPrice) {
        this.itemPrice = itemPrice;
    }

    public int getTotalItemPrice() {
        return totalItemPrice;
    }

    public void setTotalItemPrice(int totalItemPrice) {
        this.totalItemPrice = totalItemPrice;
    }

    public int getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(int grandTotal) {
        this.grandTotal = grandTotal;
    }

}
