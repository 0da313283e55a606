package com.bradevik.hanchu.psn;

import android.content.Context;

import com.bradevik.hanchu.HostMapping;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.handlers.LoginHttpManagerHandler;
import com.bradevik.hanchu.models.RegisterModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** A new signed-in stand-in user for the PSN and Xbox tests, as the login screen stores it. */
final class Session {

    static String token, userId;

    private Session() {
    }

    static String signIn() throws IOException {
        HostMapping.install();
        String id = "psn" + System.nanoTime();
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

    /** The user's profile as the API answers it to anyone. */
    static String user() {
        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri("https://api.gamestore.example/api/user/" + userId);
        return HttpManagerHandler.getData(p);
    }
}
