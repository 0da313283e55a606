/*
 * Builds a one-button alert from its arguments and, when OK is pressed, hands control back to the
 * hosting activity through IConfirmAlertMessage.ok(); the host must implement that interface and
 * the arguments must be set before the dialog is created.
 */
package com.bradevik.hanchu.activities.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Dialog with the "title" and "message" of its arguments; OK calls the host's IConfirmAlertMessage.ok()
 */
public class AlertFragment extends DialogFragment {

    private IConfirmAlertMessage mCallBack;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A host that does not implement the interface fails here, when the dialog is created,
        // rather than later on the OK tap.
        try {
            mCallBack = (IConfirmAlertMessage) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement IConfirmAlertMessage");
        }

        Bundle args = getArguments();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCallBack.ok();
                    }
                });
        return alertDialogBuilder.create();
    }
}
