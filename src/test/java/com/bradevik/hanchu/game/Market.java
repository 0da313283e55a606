package com.bradevik.hanchu.game;

import android.content.Context;

import com.bradevik.hanchu.HostMapping;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.handlers.LoginHttpManagerHandler;
import com.bradevik.hanchu.models.RegisterModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The tests' own data in the stand-in backend, put there through the app's transport. */
final class Market {
    static final String API = "https://api.gamemarket.example/api/";
    private static final AtomicInteger N = new AtomicInteger();
    private static final List<User> USERS = new ArrayList<>();
    private static final List<String> ITEMS = new ArrayList<>();

    /** A user signed in to the backend: id and token. */
    static final class User {
        final String id, token;

        User(String id, String token) {
            this.id = id;
            this.token = token;
        }

        /** Stores the sign-in where the app's screens read it. */
        User inApp() {
            Context app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE).edit().putString("HANCHU_TOKEN", token).commit();
            app.getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE).edit().putString("HANCHU_USER_ID", id).commit();
            return this;
        }

        JSONObject call(String method, String path, String... params) throws Exception {
            return new JSONObject(send(method, path, params));
        }

        String send(String method, String path, String... params) {
            RequestPackage p = new RequestPackage();
            p.setMethod(method);
            p.setUri(API + path);
            p.setToken(token);
            for (int i = 0; i < params.length; i += 2) p.setParam(params[i], params[i + 1]);
            return HttpManagerHandler.getData(p);
        }

        /** Lists a public game with three photos; returns its id. */
        String list(String name, String platform, String genre, int price) throws Exception {
            String id = call("POST", "item", "name", name, "category", platform, "genre", genre, "price", String.valueOf(price),
                    "itemQuality", "3", "visibility", "Public", "publisher", "Test House", "censorRating", "T - Teen",
                    "rating", "8", "description", "A game " + name + ".", "remarks", "Kept in its case.",
                    "coverImage", "http://thegamesdb.net/banners/boxart/thumb/original/front/1002-1.jpg",
                    "images[0][link]", "https://api.marketplace.example/uploads/photo-1.png",
                    "images[1][link]", "https://api.marketplace.example/uploads/photo-2.png",
                    "images[2][link]", "https://api.marketplace.example/uploads/photo-3.png").getString("_id");
            ITEMS.add(id);
            return id;
        }

        String address(String name) throws Exception {
            return call("POST", "user/" + id + "/address/", "name", name, "country", "India", "state", "Karnataka",
                    "fullAddress", "12 Main Road", "city", "Bengaluru", "pinCode", "560038", "contactNumber", "9845012345")
                    .getString("_id");
        }
    }

    private Market() {
    }

    /** A new user, signed in as LoginActivity does it. */
    static User newUser(String name) throws Exception {
        int n = N.incrementAndGet();
        return signIn(name + "." + n + "." + System.nanoTime() + "@example.com", String.valueOf(System.nanoTime()), name + n);
    }

    static User signIn(String email, String facebookId, String name) throws Exception {
        HostMapping.install();
        RequestPackage p = new RequestPackage();
        p.setMethod("POST");
        p.setUri(API + "auth/login");
        p.setParam("email", email);
        p.setParam("facebookId", facebookId);
        p.setParam("loginType", "FACEBOOK");
        p.setParam("username", name);
        RegisterModel token = JsonParser.parseToken(LoginHttpManagerHandler.getData(p)).get(0);
        User user = new User(token.getUserId(), token.getToken());
        USERS.add(user);
        return user;
    }

    /** Takes the tests' listings off the market (whoever owns them now), so other tests see the start data. */
    static void removeListings() {
        for (String id : ITEMS) {
            for (User user : USERS) user.send("DELETE", "item/" + id);
        }
        ITEMS.clear();
        USERS.clear();
    }
}
