package com.bradevik.hanchu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The app's alert dialogs, as a user waits for and answers them. */
public final class Dialogs {

    private Dialogs() {
    }

    /** Waits for the newest alert dialog shown (other kinds of dialog do not count) to show the given message. */
    public static AlertDialog alert(String message) {
        // Waits instead of checking once, because the dialog may be shown by posted work.
        Wait.until(() -> {
            AlertDialog d = newest();
            return d != null && d.isShowing()
                    && message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString());
        });
        // Read again to return the newest alert as it was when the wait ended.
        return newest();
    }

    private static AlertDialog newest() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The list is in show order, so the last AlertDialog in it is the newest.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog) return (AlertDialog) shown.get(i);
        }
        return null;
    }

    /** Taps the dialog's positive button and runs what that posts. */
    public static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper, so what the click posts runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
