/*
 * Collects a user's id, name, email and extra string parameters through chained setters, and
 * save() posts them to the SDK user endpoint when any set field differs from what is stored. The
 * id is compared with the SDK's current user id, the other fields with values in the private
 * preferences file. Only after a successful response are changed values written to preferences and
 * the callback run; a failed request leaves preferences as they were, so the next save compares
 * against the old values again.
 */
package com.pribevan.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class used to add user.
 */
public class AppUser {

    public static final String ID = "userId";
    private final SharedPreferences prefs;
    private final UserSaveCallback callback;
    private String userId = null;
    private String userName = null;
    private String userEmail = null;
    /**
     * Extra parameters are stored in the same preferences file as the fixed fields, under their
     * own key names.
     */
    private Map<String, String> extraParams = new HashMap<>();
    /**
     * One editor serves every write; each apply commits to disk asynchronously.
     */
    private final SharedPreferences.Editor prefsEditor;

    public AppUser(Application application, UserSaveCallback userSaveCallback) {
        this.prefs = application.getSharedPreferences("pribevan_sdk", Context.MODE_PRIVATE);
        this.callback = userSaveCallback;
        prefsEditor = this.prefs.edit();
    }

    /**
     * To persist changes to shared preferences
     */
    private void persistChanges() {
        // Writes only fields that are set and differ from the stored value; unset fields leave the
        // stored value in place.
        if (userId != null) {
            if (!userId.equals(prefs.getString(ID, ""))) {
                Log.d("Save userId", userId);

                prefsEditor.putString(ID, userId);
                prefsEditor.apply();
            }
        }

        if (userEmail != null) {
            if (!userEmail.equals(prefs.getString("email", ""))) {
                prefsEditor.putString("email", userEmail);
                prefsEditor.apply();

            }
        }

        if (userName != null) {
            if (!userName.equals(prefs.getString("name", ""))) {
                prefsEditor.putString("name", userName);
                prefsEditor.apply();
            }
        }

        // Stores every changed extra parameter.
        for (String key : extraParams.keySet()) {
            // Missing keys read as an empty string, so a parameter whose value is empty and which
            // was never stored counts as unchanged and is not written.
            if (!(extraParams.get(key).equals(prefs.getString(key, "")))) {
                //update entry;
                prefsEditor.putString(key, extraParams.get(key));
                prefsEditor.apply();
            }
        }
    }

    /**
     * Adding a key again replaces its earlier value.
     */
    public AppUser addParam(String key, String value) {
        extraParams.put(key, value);
        return this;

    }

    public void save() {
        PribevanSDK sdk = PribevanSDK.getInstance();

        String appLocale = sdk.getAppLocale();
        String apiKey = sdk.getApiKey();
        // The compared id comes from the SDK and is also sent as the user-id header, so the
        // request carries the previous id while the body carries the new one.
        String userId = sdk.getUserId();

        String email = prefs.getString("email", "");
        String name = prefs.getString("name", "");
        boolean changed = false;

        Log.d("old userId", userId);

        // Both version headers stay empty strings if the package lookup fails.
        String versionCode = "";
        String versionName = "";
        try {
            versionCode = sdk.getAppVersionCode();
            versionName = sdk.getAppVersionName();
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(PribevanSDK.TAG, e.getMessage());
        }

        // Stops at the first difference found, e.g. a new id marks a change without checking the
        // other fields; fields never set are not compared.
        if (this.userId != null && !this.userId.equals(userId)) {
            changed = true;
        } else if (userEmail != null && !userEmail.equals(email)) {
            changed = true;
        } else if (userName != null && !userName.equals(name)) {
            changed = true;
        } else {
            //check for extra params
            for (String key : extraParams.keySet()) {
                if (!(extraParams.get(key).equals(prefs.getString(key, "")))) {
                    changed = true;
                    break;
                }
            }
        }

        // Unset fields are put as null, which org.json treats as removing the key, so they are
        // left out of the body.
        JSONObject bodyData = new JSONObject();
        try {
            Log.d("new userId", String.valueOf(this.userId));
            bodyData.put("userId", this.userId);
            bodyData.put("name", this.userName);
            bodyData.put("email", this.userEmail);
            bodyData.put("extra", new JSONObject(this.extraParams));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When nothing changed, no request is sent and the callback is not run.
        if (changed) {
            //send the user data
            Http.Request request = new Http.Request("POST", "https://api.service.example/-/sdk/v1/user")
                    .header("sdk-version", String.valueOf(2))
                    .header("unfold-api-key", apiKey)
                    .header("app-version-code", versionCode)
                    .header("app-version-string", versionName)
                    .header("user-id", userId)
                    .header("app-locale", appLocale)
                    .body(bodyData);

            request.execute(new Http.HttpCb() {
                @Override
                public void response(Http.Request req, Http.Response response, Exception err) {
                    if (err != null) {
                        Log.d(PribevanSDK.TAG, "Set User failed", err);
                    } else {
                        Log.d(PribevanSDK.TAG, "Set User Success");
                        // Preferences are updated before the callback, so a save started from
                        // onUserSaved compares against the new values.
                        persistChanges();
                        callback.onUserSaved();

                    }
                }
            });
        }
    }

    public AppUser setEmail(String email) {
        this.userEmail = email;
        return this;
    }

    public AppUser setId(String userId) {
        this.userId = userId;
        return this;
    }

    public AppUser setName(String name) {
        this.userName = name;
        return this;
    }

    /**
     * Implemented by the caller to learn that the server accepted the user data.
     */
    interface UserSaveCallback {
        void onUserSaved();
    }

}
