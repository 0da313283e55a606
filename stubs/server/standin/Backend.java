/*
 * STAND-IN SERVER: not part of the app. The app's own backend: every api.*.example host and
 * service.example are one API, the paths are the contract. This file holds the shared state (an
 * in-memory JSON store of collections, started from data/backend.json; sign-in tokens; ids) and the
 * helpers the area files use: BackendUsers (sign-in, profiles, follows, reviews, feedback),
 * BackendListings (items, listings, search, story, uploads), BackendCart (cart, wishlist, redeem,
 * checkout), BackendOrders (orders, purchases, sales, pickups, alerts), BackendSettings (addresses,
 * bank accounts). Replies follow the formats the app's JsonParser reads.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import standin.StandInServer.Call;
import standin.StandInServer.Handler;
import standin.StandInServer.Part;
import standin.StandInServer.Reply;

final class Backend implements Handler {
    static final Object LOCK = new Object();
    static final long TOKEN_SECONDS = 7200;
    private static final Map<String, List<JSONObject>> DB = new HashMap<>();
    private static int next = 100;
    private final Part routes = new Part();

    Backend() {
        JSONObject data = Data.json("backend.json");
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String name = keys.next();
            JSONArray docs = data.optJSONArray(name);
            List<JSONObject> list = all(name);
            for (int i = 0; docs != null && i < docs.length(); i++) list.add(docs.optJSONObject(i));
        }
        for (JSONObject item : all("items")) BackendListings.fromGame(item);
        BackendUsers.routes(this);
        BackendListings.routes(this);
        BackendCart.routes(this);
        BackendOrders.routes(this);
        BackendSettings.routes(this);
    }

    /** Registers a route, and the same path with or without its trailing slash. */
    void on(String method, String path, Handler handler) {
        routes.on(method, path, handler);
        routes.on(method, path.endsWith("/") ? path.substring(0, path.length() - 1) : path + "/", handler);
    }

    @Override
    public Reply handle(Call call) throws Exception {
        if (!call.host.startsWith("api.") && !call.host.equals("service.example")
                && !call.host.equals("assets.marketplace.example")) return Reply.notFound();
        synchronized (LOCK) {
            return routes.handle(call);
        }
    }

    // ---- the store ----

    static List<JSONObject> all(String collection) {
        return DB.computeIfAbsent(collection, k -> new ArrayList<>());
    }

    static JSONObject byId(String collection, String id) {
        return first(collection, "_id", id);
    }

    /** The documents whose keys hold the given values (key, value, key, value, ...). */
    static List<JSONObject> where(String collection, String... keyValues) {
        List<JSONObject> found = new ArrayList<>();
        outer:
        for (JSONObject doc : all(collection)) {
            for (int i = 0; i < keyValues.length; i += 2) {
                if (!doc.optString(keyValues[i]).equals(keyValues[i + 1])) continue outer;
            }
            found.add(doc);
        }
        return found;
    }

    static JSONObject first(String collection, String... keyValues) {
        List<JSONObject> found = where(collection, keyValues);
        return found.isEmpty() ? null : found.get(0);
    }

    static JSONObject add(String collection, JSONObject doc) {
        if (!doc.has("_id")) set(doc, "_id", newId(collection.substring(0, 1)));
        all(collection).add(doc);
        return doc;
    }

    static String newId(String prefix) {
        return prefix + (++next);
    }

    // ---- JSON ----

    static JSONObject set(JSONObject doc, Object... keyValues) {
        try {
            for (int i = 0; i < keyValues.length; i += 2) doc.put((String) keyValues[i], keyValues[i + 1]);
            return doc;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject o(Object... keyValues) {
        return set(new JSONObject(), keyValues);
    }

    static JSONArray arr(Collection<?> values) {
        return new JSONArray(values);
    }

    static JSONObject copy(JSONObject doc) {
        try {
            return new JSONObject(doc.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    // ---- replies ----

    /** The generic reply to writes (parseErrorResponse); app-level refusals are 200 with error true. */
    static Reply ok(String message) {
        return Reply.json(o("error", false, "message", message));
    }

    static Reply err(String message) {
        return Reply.json(o("error", true, "message", message));
    }

    static Reply refused(int status, String message) {
        return Reply.json(status, o("error", true, "message", message));
    }

    static String text(Call call, String name) {
        String value = call.param(name);
        return value == null ? "" : value.trim();
    }

    // ---- sign-in ----

    static String newToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        add("tokens", o("_id", token, "user", userId, "expires", System.currentTimeMillis() + TOKEN_SECONDS * 1000));
        return token;
    }

    /** The signed-in user of the call's Authorization token, or null. */
    static String me(Call call) {
        String token = call.header("Authorization");
        if (token == null) return null;
        JSONObject t = byId("tokens", token.startsWith("Bearer ") ? token.substring(7) : token.trim());
        return t == null || t.optLong("expires") < System.currentTimeMillis() ? null : t.optString("user");
    }

    /** Null when the caller is signed in as userId; else the refusal to send. */
    static Reply guard(Call call, String userId) {
        String me = me(call);
        if (me == null) return refused(401, "Please sign in");
        return me.equals(userId) ? null : refused(403, "Not allowed");
    }

    // ---- users and items as other documents embed them ----

    static JSONObject user(String id) {
        return byId("users", id);
    }

    static String name(String userId) {
        JSONObject u = user(userId);
        return u == null ? "" : u.optString("profileName");
    }

    /** A seller's rating: the rounded mean of the reviews they received, 0 without any. */
    static int rating(String userId) {
        List<JSONObject> reviews = where("reviews", "seller", userId);
        double sum = 0;
        for (JSONObject r : reviews) sum += r.optDouble("rating", 0);
        return reviews.isEmpty() ? 0 : (int) Math.round(sum / reviews.size());
    }

    static JSONObject card(String userId) {
        JSONObject u = user(userId);
        if (u == null) u = o("_id", userId);
        return o("_id", u.optString("_id"), "profilePicture", u.optString("profilePicture"),
                "profileName", u.optString("profileName"), "rating", rating(userId), "hanchuScore", u.optInt("hanchuScore"));
    }

    /** An item as wishlists, purchases and sales show it (itemQuality as text). */
    static JSONObject brief(JSONObject item) {
        return o("_id", item.optString("_id"), "name", item.optString("name"), "owner", item.optString("owner"),
                "category", item.optString("category"), "coverImage", item.optString("coverImage"),
                "itemQuality", item.optString("itemQuality"), "visibility", item.optString("visibility"),
                "price", item.optInt("price"));
    }

    static void alert(String userId, String type, String message, String... extra) {
        JSONObject a = o("user", userId, "type", type, "message", message, "isActionTaken", false, "createdOn", now());
        for (int i = 0; i + 1 < extra.length; i += 2) set(a, extra[i], extra[i + 1]);
        add("alerts", a);
    }

    /** The courier moved a shipment on: the order lines booked under it take its status. */
    static void shipmentMoved(String bookingId, String status) {
        synchronized (LOCK) {
            for (JSONObject order : all("orders")) {
                JSONArray lines = order.optJSONArray("items");
                for (int i = 0; lines != null && i < lines.length(); i++) {
                    JSONObject line = lines.optJSONObject(i);
                    if (bookingId.equals(line.optString("shipperBookingId"))) set(line, "status", status);
                }
            }
        }
    }
}
