/*
 * Holds a login reply's token, expiry, status, message and user id; fields are set and read
 * directly with no checks.
 */
package com.bradevik.hanchu.models;

/**
 * Reply to a login: the token and the user id.
 */
public class RegisterModel {
    private String token;
    /**
     * Primitive int, so it reads 0 when never set; its unit is not fixed by this class.
     */
    private int expiresIn;
    private String status;
    private String message;
    private String userId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
