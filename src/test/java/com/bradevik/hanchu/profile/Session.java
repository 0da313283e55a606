package com.bradevik.hanchu.profile;

import android.content.Context;

import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.handlers.LoginHttpManagerHandler;
import com.bradevik.hanchu.models.FollowerModel;
import com.bradevik.hanchu.models.RegisterModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Signs users in at the stand-in server as LoginActivity does, and reads what the server holds. */
final class Session {
    private static final AtomicInteger NEXT = new AtomicInteger();

    private Session() {
    }

    /** A user of the server's own data, or a new one when facebookId is null; returns {id, token, email}. */
    static String[] login(String facebookId, String email) {
        if (facebookId == null) {
            facebookId = "9" + System.nanoTime() % 100000000 + NEXT.incrementAndGet();
            email = "p" + facebookId + "@example.com";
        }
        RequestPackage p = new RequestPackage();
        p.setMethod("POST");
        p.setUri("https://api.gamestore.example/api/auth/login");
        p.setParam("email", email);
        p.setParam("facebookId", facebookId);
        p.setParam("loginType", "FACEBOOK");
        p.setParam("username", email);
        RegisterModel token = JsonParser.parseToken(LoginHttpManagerHandler.getData(p)).get(0);
        return new String[]{token.getUserId(), token.getToken(), email};
    }

    /** Makes the given user the app's signed-in user. */
    static String[] signIn(Context context, String[] user) {
        context.getSharedPreferences("HANCHU_TOKEN", 0).edit().putString("HANCHU_TOKEN", user[1]).commit();
        context.getSharedPreferences("HANCHU_USER_ID", 0).edit().putString("HANCHU_USER_ID", user[0]).commit();
        return user;
    }

    static String call(String method, String path, String[] user) {
        RequestPackage p = new RequestPackage();
        p.setMethod(method);
        p.setUri("https://api.shop.example" + path);
        p.setToken(user[1]);
        return HttpManagerHandler.getData(p);
    }

    /** The ids of the users the given user follows (following=true) or is followed by. */
    static List<String> follows(String[] user, boolean following) {
        String body = call("GET", "/api/user/" + user[0] + (following ? "/following/" : "/followers/"), user);
        List<String> ids = new ArrayList<>();
        for (FollowerModel f : following ? JsonParser.parseFollower(body) : JsonParser.parseFollowers(body)) {
            ids.add(f.getUserId());
        }
        return ids;
    }
}
