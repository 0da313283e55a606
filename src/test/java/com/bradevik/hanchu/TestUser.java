package com.bradevik.hanchu;

import android.content.Context;

import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.handlers.LoginHttpManagerHandler;
import com.bradevik.hanchu.models.GameDetailModel;
import com.bradevik.hanchu.models.GameModel;
import com.bradevik.hanchu.models.RegisterModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A user signed in at the stand-in server as LoginActivity does it, requests sent as that user, and the
 * tests' own data put there through the app's transport: listings, addresses, purchases.
 */
public class TestUser {
    public static final String API = "https://api.gamestore.example/api/";
    /**
     * Appended after nanoTime in newFacebookId, so two calls in the same nanosecond still get
     * different ids.
     */
    private static final AtomicInteger NEXT = new AtomicInteger();
    /** The listings removeListings takes off the market, and the users who listed or bought them. */
    private static final List<String> ITEMS = new ArrayList<>();
    /**
     * A set, so each user is kept once, in the order added; removeListings sends every recorded
     * DELETE from each of them.
     */
    private static final Set<TestUser> OWNERS = new LinkedHashSet<>();
    public final String id, token, email;
    private String facebookName;

    private TestUser(String id, String token, String email) {
        this.id = id;
        this.token = token;
        this.email = email;
    }

    /** A Facebook id no other test uses. */
    public static String newFacebookId() {
        // Digits only, joined without separators: nanoTime 123456 and counter 7 give
        // "20001234567".
        return "2000" + System.nanoTime() + NEXT.incrementAndGet();
    }

    /** A new user (its profile name starts with "p"). */
    public static TestUser create() throws IOException {
        String facebookId = newFacebookId();
        // The email carries the Facebook id, so each new user also gets an email no other test
        // uses.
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
        // No body means the login failed; callers that chain signIn() on the result then throw a
        // NullPointerException.
        if (body == null) return null;
        // Only the first parsed token is used.
        RegisterModel login = JsonParser.parseToken(body).get(0);
        return new TestUser(login.getUserId(), login.getToken(), email);
    }

    /** Gives this user the Facebook name that signIn() then stores, with an email made of it. */
    public TestUser named(String facebookName) {
        this.facebookName = facebookName;
        return this;
    }

    /** Makes this user the app's signed-in user: the token and user id preferences the screens read (and its name). */
    public TestUser signIn() {
        store("HANCHU_TOKEN", token);
        store("HANCHU_USER_ID", id);
        if (facebookName != null) {
            store("FACEBOOK_NAME", facebookName);
            store("FACEBOOK_EMAIL", facebookName.toLowerCase().replace(' ', '.') + "@example.com");
        }
        return this;
    }

    /** Stores a value in the app's preferences as the app keeps it: the file and the key share the name. */
    public static void store(String name, String value) {
        // commit() writes before returning, so an activity built right after this call already
        // reads the value.
        RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).edit()
                .putString(name, value).commit();
    }

    /** The value the app keeps in its preferences under the given name, "" when none. */
    public static String stored(String name) {
        // A stored "" and a missing value read the same, which is how tests sign a user out.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, "");
    }

    /** A request as this user to the given path of the API; params as name, value pairs. */
    public String send(String method, String path, String... params) {
        return sendAs(token, method, path, params);
    }

    /** A request as this user whose answer is a JSON object. */
    public JSONObject call(String method, String path, String... params) throws Exception {
        return new JSONObject(send(method, path, params));
    }

    /** A request with the given token (none when null), as the app sends it; the body, or null on failure. */
    public static String sendAs(String token, String method, String path, String... params) {
        RequestPackage p = new RequestPackage();
        p.setMethod(method);
        p.setUri(API + path);
        p.setToken(token);
        // Params are read as name, value pairs; an odd count throws on the last name.
        for (int i = 0; i < params.length; i += 2) p.setParam(params[i], params[i + 1]);
        return HttpManagerHandler.getData(p);
    }

    /** Lists a public game with three photos, to be taken off by removeListings; returns its id. */
    public String list(String name, String platform, String genre, int price) throws Exception {
        // The three photos go in as images[0..2]; GamePageTest expects images[1] as the page's
        // third image, and this remark as the past owner's message.
        String id = call("POST", "item", "name", name, "category", platform, "genre", genre, "price", String.valueOf(price),
                "itemQuality", "3", "visibility", "Public", "publisher", "Test House", "censorRating", "T - Teen",
                "rating", "8", "description", "A game " + name + ".", "remarks", "Kept in its case.",
                "coverImage", "http://thegamesdb.net/banners/boxart/thumb/original/front/1002-1.jpg",
                "images[0][link]", "https://api.marketplace.example/uploads/photo-1.png",
                "images[1][link]", "https://api.marketplace.example/uploads/photo-2.png",
                "images[2][link]", "https://api.marketplace.example/uploads/photo-3.png").getString("_id");
        // Recorded only after the POST answered with an id; a failed listing throws first and
        // leaves nothing to remove.
        ITEMS.add(id);
        OWNERS.add(this);
        return id;
    }

    /** Adds an address of the given name and city; returns its id. */
    public String address(String name, String city) throws Exception {
        return call("POST", "user/" + id + "/address/", "name", name, "country", "India", "state", "Karnataka",
                "fullAddress", "12, MG Road", "city", city, "pinCode", "560001", "contactNumber", "9800000000")
                .getString("_id");
    }

    /** Puts the listing in this user's cart and checks the cart out to the given address; returns the order id. */
    public String buy(String itemId, String addressId) throws Exception {
        // Added before the cart and checkout requests, so the buyer can still delete the listing
        // even if checkout throws.
        OWNERS.add(this);
        send("POST", "user/" + id + "/cart/" + itemId);
        return call("POST", "user/" + id + "/checkout/", "addressId", addressId).getString("_id");
    }

    /** The listing of the given id, read back from the server. */
    public GameDetailModel item(String itemId) {
        return JsonParser.parseGameDetails(send("GET", "item/" + itemId)).get(0);
    }

    /** This user's own listing of the given name, read back from the server, or null. */
    public GameDetailModel listed(String name) {
        // The first listing whose name matches exactly wins.
        for (GameModel game : JsonParser.parseGame(send("GET", "item/owner/" + id))) {
            if (game.getName().equals(name)) return item(game.get_id());
        }
        return null;
    }

    /** Takes the tests' listings off the market (whoever owns them now), so other tests see the start data. */
    public static void removeListings() {
        for (String id : ITEMS) {
            // Every recorded user tries every listing and the answers are ignored, so only the
            // current owner's DELETE has to succeed.
            for (TestUser user : OWNERS) user.send("DELETE", "item/" + id);
        }
        // The lists are static and shared by all tests in the run, so they are emptied for the
        // next test.
        ITEMS.clear();
        OWNERS.clear();
    }
}
