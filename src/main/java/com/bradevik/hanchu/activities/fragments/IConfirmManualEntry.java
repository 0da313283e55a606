/*
 * Callback whose single ok method receives a title string.
 */
package com.bradevik.hanchu.activities.fragments;

public interface IConfirmManualEntry {
    public void ok(String title);
}
