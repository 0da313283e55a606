/*
 * Dialog for typing a game title by hand, which hands the entered text to the hosting activity
 * through IConfirmManualEntry.ok. onCreateDialog first checks that the activity implements that
 * callback, then inflates the text field and builds a non-cancelable AlertDialog. Once the dialog
 * is shown, the positive button's handler is replaced so that an empty title keeps the dialog
 * open. Cancel only dismisses, with no callback.
 */
package com.bradevik.hanchu.activities.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bradevik.hanchu.R;

/**
 * Dialog to enter the title manually
 *
 */
public class ManualTitleEntryFragment extends DialogFragment {

    public static final String TAG = "MANUAL_TITLE_ENTRY_FRAGMENT";

    private EditText mTitle;
    private AlertDialog dialog;
    private IConfirmManualEntry mCallBack;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Verify that the calling activity implements the callback interface
        try {
            // Casting here makes a host that does not implement the callback fail when the dialog
            // is created, rather than later when OK is pressed.
            mCallBack = (IConfirmManualEntry) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement IConfirmAlertMessage");
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A null parent is passed because the AlertDialog supplies the container for the view
        // through setView.
        View dialogView = inflater.inflate(R.layout.add_title_manually, null);

        mTitle = (EditText) dialogView.findViewById(R.id.manual_title_text);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.ManualEntryDialog);
        // Not cancelable, so Back and touches outside do not close it; only the two buttons can.
        alertDialogBuilder.setTitle(R.string.add_title_manually_title)
                .setView(dialogView)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty because we will override this later
                    }
                });

        // The dialog is only created here; its buttons exist once it is shown, which is why the
        // real OK handler is attached in onShow.
        dialog =  alertDialogBuilder.create();
        // Replace the positive button's handler so an empty title keeps the dialog open
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The text is checked only for emptiness: "" leaves the dialog open, while
                        // "Halo", or even "  ", dismisses it and calls ok with that exact text.
                        String title = mTitle.getText().toString();
                        if (!title.isEmpty()) {
                            dialog.dismiss();
                            mCallBack.ok(title);
                        }
                    }
                });
            }
        });
        return dialog;
    }
}
