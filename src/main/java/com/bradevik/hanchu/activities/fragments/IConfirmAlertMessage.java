/*
 * Callback with a single ok() for confirming an alert message.
 */
package com.bradevik.hanchu.activities.fragments;

public interface IConfirmAlertMessage {
    public void ok();
}
