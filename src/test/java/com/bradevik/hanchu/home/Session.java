package com.bradevik.hanchu.home;

import android.content.Context;

import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.handlers.LoginHttpManagerHandler;
import com.bradevik.hanchu.models.GameModel;
import com.bradevik.hanchu.models.RegisterModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** Test data through the stand-in backend, sent the way the app sends it. */
final class Session {
    private static int users;

    private Session() {
    }

    /** A Facebook id no other test uses. */
    static String newFacebookId() {
        return "2000" + System.nanoTime() + (++users);
    }

    /** Logs in at the backend; null when refused. */
    static RegisterModel login(String facebookId, String email) {
        RequestPackage p = new RequestPackage();
        p.setMethod("POST");
        p.setUri("https://api.gamestore.example/api/auth/login");
        p.setParam("email", email);
        p.setParam("facebookId", facebookId);
        p.setParam("loginType", "FACEBOOK");
        p.setParam("username", email);
        String body = LoginHttpManagerHandler.getData(p);
        return body == null ? null : JsonParser.parseToken(body).get(0);
    }

    /** A new user, signed in on the device: the token and user id preferences the screens read. */
    static RegisterModel signIn(Context context) {
        String id = newFacebookId();
        RegisterModel user = login(id, id + "@example.com");
        context.getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE).edit()
                .putString("HANCHU_TOKEN", user.getToken()).commit();
        context.getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE).edit()
                .putString("HANCHU_USER_ID", user.getUserId()).commit();
        return user;
    }

    static String send(String method, String uri, String token, String... params) {
        RequestPackage p = new RequestPackage();
        p.setMethod(method);
        p.setUri(uri);
        p.setToken(token);
        for (int i = 0; i < params.length; i += 2) p.setParam(params[i], params[i + 1]);
        return HttpManagerHandler.getData(p);
    }

    /** The ids of one page of a listing, as the server gives it to the given token. */
    static List<String> page(String uri, String token, int page) {
        String body = send("GET", uri, token, "filter", "{\"limit\" : 10, \"page\": " + page + ", \"order\" : \"-listedOn\"}");
        List<String> ids = new ArrayList<>();
        for (GameModel game : JsonParser.parseGame(body)) ids.add(game.get_id());
        return ids;
    }
}
