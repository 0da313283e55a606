/*
 * Carries a single status string, stored exactly as given, with no validation.
 */
package com.bradevik.hanchu.models;

/**
 * Status of a courier shipment.
 */
public class ParcelledStatusModel {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
