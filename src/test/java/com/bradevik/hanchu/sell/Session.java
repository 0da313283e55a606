package com.bradevik.hanchu.sell;

import android.content.Context;

import com.bradevik.hanchu.HostMapping;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.handlers.LoginHttpManagerHandler;
import com.bradevik.hanchu.models.RegisterModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** A signed-in stand-in user for the sell and library tests, and calls to the API as that user. */
final class Session {

    static final String API = "https://api.marketplace.example/api/";
    static String token, userId;

    private Session() {
    }

    /** Signs a new user in the way the login screen does and stores the preferences the screens read. */
    static String signIn(String name) throws IOException {
        HostMapping.install();
        String id = name + System.nanoTime();
        RequestPackage p = new RequestPackage();
        p.setMethod("POST");
        p.setUri("https://api.gamestore.example/api/auth/login");
        p.setParam("email", id + "@example.com");
        p.setParam("facebookId", id);
        p.setParam("loginType", "FACEBOOK");
        p.setParam("username", id + "@example.com");
        RegisterModel login = JsonParser.parseToken(LoginHttpManagerHandler.getData(p)).get(0);
        token = login.getToken();
        userId = login.getUserId();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE).edit().putString("HANCHU_TOKEN", token).commit();
        app.getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE).edit().putString("HANCHU_USER_ID", userId).commit();
        return userId;
    }

    /** Sends a request with the user's token; params are key, value pairs. */
    static String call(String method, String path, String... params) {
        RequestPackage p = new RequestPackage();
        p.setMethod(method);
        p.setUri(API + path);
        p.setToken(token);
        for (int i = 0; i < params.length; i += 2) p.setParam(params[i], params[i + 1]);
        return HttpManagerHandler.getData(p);
    }
}
