/*
 * Carries an error flag, a message and an id, each stored exactly as passed to its setter.
 */
package com.bradevik.hanchu.models;

/**
 * Reply that carries a user id.
 */
public class UserIdModel {
    private boolean error;
    private String message;
    private String id;

    public void setError(boolean error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setId(String id) {
        this.id = id;
    }
}
