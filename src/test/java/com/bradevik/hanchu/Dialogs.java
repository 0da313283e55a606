package com.bradevik.hanchu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The app's alert dialogs, as a user waits for and answers them. */
public final class Dialogs {

    private Dialogs() {
    }

    /** Waits for the newest shown alert dialog whose message is the given one. */
    public static AlertDialog alert(String message) {
        Wait.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing()
                    && message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the dialog's positive button and runs what that posts. */
    public static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
