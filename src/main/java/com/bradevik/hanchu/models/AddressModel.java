/*
 * Plain data holder for one saved address, with a getter and setter per field and no checks; every
 * field is text, so pinCode and phone keep any leading zeros or symbols as given.
 */
package com.bradevik.hanchu.models;

/**
 * One saved address of the user, as the address list returns it.
 */
public class AddressModel {
    /**
     * Named _id, so its accessors are get_id and set_id; the other models that carry _id use the
     * same naming.
     */
    private String _id;
    private String name;
    private String country;
    private String state;
    private String fullAddress;
    private String city;
    private String pinCode;
    /**
     * OrderModel carries the same address fields under the same names, except that the phone is
     * contactNumber there.
     */
    private String phone;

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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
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

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
