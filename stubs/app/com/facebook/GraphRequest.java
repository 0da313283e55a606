/*
 * STAND-IN for the Facebook SDK: not part of the app; Graph is not rebuilt. Only the "me" request
 * the app makes: it answers with the signed-in stand-in user's fields (id, name, email,
 * picture.data.url, cover.source), limited to the comma-separated "fields" parameter when one is
 * set, or null when the token is not the current one. The callback runs on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing here; the Facebook SDK returns the started GraphRequestAsyncTask.
     */
    public void executeAsync() {
        final JSONObject me = me();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse());
                }
            }
        });
    }

    private JSONObject me() {
        if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
            return null;
        }
        try {
            JSONObject all = new JSONObject()
                    .put("id", StandInUser.id())
                    .put("name", StandInUser.name())
                    .put("email", StandInUser.email())
                    .put("picture", new JSONObject().put("data",
                            new JSONObject().put("url", StandInUser.pictureUrl(200, 200))))
                    .put("cover", new JSONObject().put("source", StandInUser.coverUrl()));
            String fields = parameters.getString("fields");
            // Without "fields", every field is given here; Graph's /me then gives only id and
            // name.
            if (fields == null) {
                return all;
            }
            JSONObject some = new JSONObject();
            for (String field : fields.split(",")) {
                String key = field.trim();
                if (all.has(key)) {
                    some.put(key, all.get(key));
                }
            }
            return some;
        } catch (JSONException e) {
            return null;
        }
    }
}
