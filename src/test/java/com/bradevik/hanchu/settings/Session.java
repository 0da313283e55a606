package com.bradevik.hanchu.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.bradevik.hanchu.HostMapping;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.Wait;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.handlers.LoginHttpManagerHandler;
import com.bradevik.hanchu.models.RegisterModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** A fresh stand-in user signed in as LoginActivity stores it, the server's state, and the app's dialogs. */
final class Session {
    private static int count;
    final String userId;
    final String token;

    Session() throws Exception {
        HostMapping.install();
        String facebookId = "2015" + System.nanoTime() + (count++);
        RequestPackage p = new RequestPackage();
        p.setMethod("POST");
        p.setUri("https://api.gamestore.example/api/auth/login");
        p.setParam("email", facebookId + "@example.com");
        p.setParam("facebookId", facebookId);
        p.setParam("loginType", "FACEBOOK");
        p.setParam("username", facebookId + "@example.com");
        RegisterModel signedIn = JsonParser.parseToken(LoginHttpManagerHandler.getData(p)).get(0);
        userId = signedIn.getUserId();
        token = signedIn.getToken();
        useToken(token);
        RuntimeEnvironment.getApplication().getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE)
                .edit().putString("HANCHU_USER_ID", userId).commit();
    }

    /** What the app will send as its token (e.g. one the server no longer knows). */
    void useToken(String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE)
                .edit().putString("HANCHU_TOKEN", value).commit();
    }

    /** A request of this user straight to the server; params as name, value pairs. */
    String call(String method, String path, String... params) {
        RequestPackage p = new RequestPackage();
        p.setMethod(method);
        p.setUri("https://api.app.example/api/user/" + userId + path);
        p.setToken(token);
        for (int i = 0; i < params.length; i += 2) p.setParam(params[i], params[i + 1]);
        return HttpManagerHandler.getData(p);
    }

    static String feedbackList() {
        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri("https://api.app.example/api/feedback");
        return HttpManagerHandler.getData(p);
    }

    /** Waits for the newest shown app dialog whose message is the given one. */
    static AlertDialog dialog(final String message) {
        Wait.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing()
                    && message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True once the last dialog shown is a dismissed progress dialog: the request ended with no message. */
    static boolean endedSilently() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof ProgressDialog && !d.isShowing();
    }
}
