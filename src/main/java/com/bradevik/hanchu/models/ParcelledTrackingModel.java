/*
 * Holds one event's city, message, timestamp and tag as plain strings; accessors store and return
 * values unchanged, so null or empty values pass through.
 */
package com.bradevik.hanchu.models;

/**
 * One tracking event of a courier shipment.
 */
public class ParcelledTrackingModel {
    private String city;
    private String message;
    /**
     * Kept as text; nothing here parses it or sorts by it.
     */
    private String timestamp;
    private String tag;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
