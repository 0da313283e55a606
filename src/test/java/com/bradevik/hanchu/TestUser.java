package com.bradevik.hanchu;

import android.content.Context;

import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.handlers.LoginHttpManagerHandler;
import com.bradevik.hanchu.models.RegisterModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/** A user signed in at the stand-in server as LoginActivity does it, and requests sent as that user. */
public class TestUser {
    public static final String API = "https://api.gamestore.example/api/";
    private static final AtomicInteger NEXT = new AtomicInteger();
    public final String id, token, email;

    protected TestUser(TestUser user) {
        this(user.id, user.token, user.email);
    }

    private TestUser(String id, String token, String email) {
        this.id = id;
        this.token = token;
        this.email = email;
    }

    /** A Facebook id no other test uses. */
    public static String newFacebookId() {
        return "2000" + System.nanoTime() + NEXT.incrementAndGet();
    }

    /** A new user (its profile name starts with "p"). */
    public static TestUser create() throws IOException {
        String facebookId = newFacebookId();
        return login(facebookId, "p" + facebookId + "@example.com");
    }

    /** Logs in at the server, a new user or one of its start data; null when refused. */
    public static TestUser login(String facebookId, String email) throws IOException {
        HostMapping.install();
        RequestPackage p = new RequestPackage();
        p.setMethod("POST");
        p.setUri(API + "auth/login");
        p.setParam("email", email);
        p.setParam("facebookId", facebookId);
        p.setParam("loginType", "FACEBOOK");
        p.setParam("username", email);
        String body = LoginHttpManagerHandler.getData(p);
        if (body == null) return null;
        RegisterModel login = JsonParser.parseToken(body).get(0);
        return new TestUser(login.getUserId(), login.getToken(), email);
    }

    /** Makes this user the app's signed-in user: the token and user id preferences the screens read. */
    public TestUser signIn() {
        store("HANCHU_TOKEN", token);
        store("HANCHU_USER_ID", id);
        return this;
    }

    /** Stores a value in the app's preferences as the app keeps it: the file and the key share the name. */
    public static void store(String name, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).edit()
                .putString(name, value).commit();
    }

    /** A request as this user to the given path of the API; params as name, value pairs. */
    public String send(String method, String path, String... params) {
        return sendAs(token, method, path, params);
    }

    /** A request with the given token (none when null), as the app sends it; the body, or null on failure. */
    public static String sendAs(String token, String method, String path, String... params) {
        RequestPackage p = new RequestPackage();
        p.setMethod(method);
        p.setUri(API + path);
        p.setToken(token);
        for (int i = 0; i < params.length; i += 2) p.setParam(params[i], params[i + 1]);
        return HttpManagerHandler.getData(p);
    }
}
