/*
 * Holds two scores, monetizable and monetized, as strings rather than numbers, so callers must
 * parse them before doing arithmetic. Both start as null.
 */
package com.bradevik.hanchu.models;

public class RedeemModel {
    private String monetizableScore;

    public String getMonetizableScore() {
        return monetizableScore;
    }

    public void setMonetizableScore(String monetizableScore) {
        this.monetizableScore = monetizableScore;
    }

    public String getMonetizedScore() {
        return monetizedScore;
    }

    public void setMonetizedScore(String monetizedScore) {
        this.monetizedScore = monetizedScore;
    }

    private String monetizedScore;
}
