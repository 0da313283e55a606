/*
 * Holds a booking's id and status as plain strings, stored and returned through accessors with no
 * checks.
 */
package com.bradevik.hanchu.models;

/**
 * One courier booking.
 */
public class ParcelledModel {
    private String booking_id;
    private String status;

    public String getBooking_id() {
        return booking_id;
    }

    public void setBooking_id(String booking_id) {
        this.booking_id = booking_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
