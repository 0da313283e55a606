/*
 * Plain data holder for one order: a payment date, the buyer's shipping details from name to
 * contactNumber, and the fields of the ordered line. The first eleven fields have getters and
 * setters; category, _id, seller, coverImage and sellerPrice have getters only, so nothing in this
 * class sets them.
 */
package com.bradevik.hanchu.models;

/**
 * One order: the buyer's shipping address and an order line.
 */
public class OrderModel {
    /**
     * paymentDate is kept as text, so it is not parsed or checked as a date here.
     */
    private String paymentDate;
    private String name;
    private String fullAddress;
    private String city;
    private String state;
    private String country;
    private String pinCode;
    /**
     * Same address fields as AddressModel, but the phone is named contactNumber here.
     */
    private String contactNumber;
    private String item;
    private String scheduleId;
    /**
     * A whole number that reads 0 when unset.
     */
    private int quantity;
    private String category;
    private String _id;
    private String seller;
    private String coverImage;
    /**
     * sellerPrice is text, unlike the int price of GameModel and GameDetailModel, so it needs
     * parsing before any sum.
     */
    private String sellerPrice;

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getCategory() {
        return category;
    }

    public String get_id() {
        return _id;
    }

    public String getSeller() {
        return seller;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getSellerPrice() {
        return sellerPrice;
    }
}
