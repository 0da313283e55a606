/*
 * Holds a location string and an error flag. The flag stays false until setError is called, and
 * nothing links it to the location.
 */
package com.bradevik.hanchu.models;

public class ImageResponseModel{
    private String Location;

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    private boolean error;
}
