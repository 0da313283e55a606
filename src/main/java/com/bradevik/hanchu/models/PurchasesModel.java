/*
 * Holds one order line's payment, shipping, item and seller details as a mutable bean. Each setter
 * stores its argument unchanged and each getter returns the stored value, with no validation, so
 * null strings pass through and price reads 0 until it is set.
 */
package com.bradevik.hanchu.models;

/**
 * One order line of a purchase or a sale.
 */
public class PurchasesModel {
    /**
     * The date is kept as text; nothing here parses or formats it.
     */
    private String paymentDate;
    private String paymentSystemId;
    /**
     * The full address and the separate city and country fields are stored independently; nothing
     * keeps them consistent.
     */
    private String fullAddress;
    private String city;
    private String country;
    private String status;
    /**
     * Kept as a plain string; nothing here ties it to a booking object.
     */
    private String shipperBookingId;
    /**
     * The underscored name is used as it stands; get_id and set_id follow the same spelling.
     */
    private String _id;
    private String name;
    private String platform;
    private String coverImage;
    /**
     * Whole-number price; as a primitive it reads 0 rather than null when never set.
     */
    private int price;
    private String seller;
    private String discQuality;

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getPaymentSystemId() {
        return paymentSystemId;
    }

    public void setPaymentSystemId(String paymentSystemId) {
        this.paymentSystemId = paymentSystemId;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getShipperBookingId() {
        return shipperBookingId;
    }

    public void setShipperBookingId(String shipperBookingId) {
        this.shipperBookingId = shipperBookingId;
    }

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

    public int getPrice() {
        return price;
    }

    /**
     * Accepts any int, including zero or negative values; no range check is made.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public void setDiscQuality(String discQuality) {
        this.discQuality = discQuality;
    }
}
