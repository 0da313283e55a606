package com.bradevik.hanchu.models;

/**
 * Generic reply to a write: the error flag and the message to show.
 */
public class ErrorModel {
    /**
     * Starts false, so a reply that never sets the flag reads as no error.
     */
    private boolean error;
    private String message;

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
