/*
 * STAND-IN SERVER: not part of the app. The backend's items: listing, editing and removing a game,
 * the home screen's listings (new titles; recommended: others' games, those on the user's consoles
 * first; both paged by the "filter" parameter), search by platform and genre, a user's library, an
 * item's past owners (story), and photo uploads, which it keeps and serves back.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Call;
import standin.StandInServer.Reply;

import static standin.Backend.*;

final class BackendListings {
    private static final String[] TEXT = {"name", "description", "genre", "category", "coverImage", "publisher",
            "censorRating", "remarks", "visibility"};
    private static final Map<String, byte[]> UPLOADS = new HashMap<>();

    private BackendListings() {
    }

    static void routes(Backend b) {
        b.on("GET", "/api/item/recommended/", c -> {
            List<JSONObject> items = listed(c);
            items.removeAll(where("items", "owner", String.valueOf(me(c))));
            return page(c, items, consoles(me(c)));
        });
        b.on("GET", "/api/item/newtitles/", c -> page(c, listed(c), null));
        b.on("GET", "/api/item/search/", c -> page(c, listed(c), null));
        b.on("GET", "/api/item/owner/{}", BackendListings::library);
        b.on("GET", "/api/item/story/{}", BackendListings::story);
        b.on("POST", "/api/item", BackendListings::post);
        b.on("GET", "/api/item/{}", c -> byId("items", c.var(0)) == null ? Reply.notFound()
                : Reply.json(o("data", detail(byId("items", c.var(0))))));
        b.on("PUT", "/api/item/{}", BackendListings::put);
        b.on("DELETE", "/api/item/{}", BackendListings::delete);
        b.on("POST", "/api/upload", BackendListings::upload);
        b.on("GET", "/uploads/{}", c -> {
            byte[] bytes = UPLOADS.get(c.var(0));
            return bytes == null ? Data.image(c.var(0)) : new Reply(200, Data.imageType(bytes), bytes);
        });
        b.on("GET", "/static_assets/{}", c -> Data.image(c.var(0)));
    }

    /** A start-data item that names a TheGamesDB game takes the game's details. */
    static void fromGame(JSONObject item) {
        JSONObject game = GamesDb.game(item.optString("game"));
        if (game != null) {
            JSONArray genres = game.optJSONArray("Genres");
            set(item, "name", game.optString("GameTitle"), "description", game.optString("Overview"),
                    "genre", genres == null ? "" : genres.optString(genres.length() - 1), "publisher", game.optString("Publisher"),
                    "censorRating", game.optString("ESRB"), "rating", (int) game.optDouble("Rating", 0),
                    "coverImage", GamesDb.cover(game.optString("id")));
            if (!item.has("category")) set(item, "category", game.optString("Platform"));
        }
        JSONArray images = item.optJSONArray("images");
        if (images == null) set(item, "images", images = new JSONArray());
        while (images.length() < 3) images.put("");
        if (!item.has("history")) set(item, "history", new JSONArray());
    }

    /**
     * Public items, narrowed by the platform and genre lists sent, comma separated: "platform" (or
     * "category", or FiltersActivity's "FilterQuery") and "genre" (or "GenreQuery").
     */
    static List<JSONObject> listed(Call c) {
        List<String> platforms = split(c.param("platform") + "," + c.param("category") + "," + c.param("FilterQuery"));
        List<String> genres = split(c.param("genre") + "," + c.param("GenreQuery"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : where("items", "visibility", "Public")) {
            if (!platforms.isEmpty() && !platforms.contains(norm(item.optString("category")))) continue;
            if (!genres.isEmpty() && !genres.contains(norm(item.optString("genre")))) continue;
            found.add(item);
        }
        return found;
    }

    static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        for (String s : list.split(",")) if (!norm(s).isEmpty() && !s.equals("null")) out.add(norm(s));
        return out;
    }

    static String norm(String s) {
        return s.toLowerCase().replaceAll("[^a-z0-9]", "");
    }

    static List<String> consoles(String userId) {
        List<String> out = new ArrayList<>();
        JSONArray list = userId == null ? null : user(userId).optJSONArray("consoles");
        for (int i = 0; list != null && i < list.length(); i++) out.add(norm(list.optString(i)));
        return out;
    }

    /**
     * One page of items as parseGame reads them. filter = {"limit": n, "page": p, "order": "-field"};
     * without it, all. Items on the preferred consoles come first.
     */
    static Reply page(Call c, List<JSONObject> items, List<String> prefer) {
        JSONObject filter;
        try {
            filter = c.param("filter") == null ? new JSONObject() : new JSONObject(c.param("filter"));
        } catch (JSONException e) {
            return refused(400, "Bad filter");
        }
        String order = filter.optString("order", "-listedOn");
        final String key = order.replaceFirst("^-", "");
        Comparator<JSONObject> by = (x, y) -> {
            Object a = x.opt(key), b = y.opt(key);
            if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            return String.valueOf(a).compareTo(String.valueOf(b));
        };
        items.sort(order.startsWith("-") ? by.reversed() : by);
        if (prefer != null) items.sort(Comparator.comparing(i -> prefer.contains(norm(i.optString("category"))) ? 0 : 1));
        int limit = Math.max(1, filter.optInt("limit", Math.max(1, items.size())));
        int from = (Math.max(1, filter.optInt("page", 1)) - 1) * limit;
        List<JSONObject> out = new ArrayList<>();
        for (int i = from; i < Math.min(items.size(), from + limit); i++) {
            JSONObject item = items.get(i);
            out.add(set(brief(item), "itemQuality", item.optInt("itemQuality")));
        }
        return Reply.json(arr(out));
    }

    /** A user's games: all of them for the user, the public ones for everyone else. */
    static Reply library(Call c) {
        String owner = c.var(0);
        if (user(owner) == null) return Reply.notFound();
        List<JSONObject> items = owner.equals(me(c)) ? where("items", "owner", owner)
                : where("items", "owner", owner, "visibility", "Public");
        return page(c, items, null);
    }

    static Reply story(Call c) {
        JSONObject item = byId("items", c.var(0));
        if (item == null) return Reply.notFound();
        List<JSONObject> owners = new ArrayList<>();
        JSONArray history = item.optJSONArray("history");
        for (int i = 0; i < history.length(); i++) {
            JSONObject h = history.optJSONObject(i);
            JSONObject u = user(h.optString("owner"));
            owners.add(o("owner", set(card(h.optString("owner")), "xboxId", u == null ? "" : u.optString("xboxId"),
                            "psnId", u == null ? "" : u.optString("psnId")),
                    "soldPrice", h.optInt("soldPrice"), "soldOn", h.optString("soldOn"), "remarks", h.optString("remarks")));
        }
        Collections.reverse(owners);
        return Reply.json(o("data", arr(owners)));
    }

    /** An item as parseGameDetails reads it: the owner's card and always three image slots. */
    static JSONObject detail(JSONObject item) {
        JSONArray images = new JSONArray();
        for (int i = 0; i < 3; i++) images.put(o("link", item.optJSONArray("images").optString(i)));
        return o("_id", item.optString("_id"), "censorRating", item.optString("censorRating"), "trailerLink", "",
                "name", item.optString("name"), "description", item.optString("description"), "genre", item.optString("genre"),
                "category", item.optString("category"), "coverImage", item.optString("coverImage"),
                "publisher", item.optString("publisher"), "visibility", item.optString("visibility"),
                "rating", item.optInt("rating"), "remarks", item.optString("remarks"), "itemQuality", item.optString("itemQuality"),
                "price", item.optInt("price"), "owner", card(item.optString("owner")), "images", images,
                "listedOn", item.optString("listedOn"));
    }

    static Reply post(Call c) {
        String me = me(c);
        if (me == null) return refused(401, "Please sign in");
        if (!text(c, "owner").isEmpty() && !text(c, "owner").equals(me)) return err("You can only list your own games");
        JSONObject item = o("owner", me, "listedOn", now(), "manualTitleEntry", "true".equals(c.param("manualTitleEntry")));
        for (String key : TEXT) set(item, key, "");
        set(item, "visibility", "Public", "rating", 0, "images", arr(Arrays.asList("", "", "")), "history", new JSONArray());
        Reply bad = apply(c, item, true);
        if (bad != null) return bad;
        add("items", item);
        return Reply.json(o("error", false, "message", "Your game is now listed", "_id", item.optString("_id")));
    }

    static Reply put(Call c) {
        JSONObject item = byId("items", c.var(0));
        Reply no = item == null ? Reply.notFound() : guard(c, item.optString("owner"));
        if (no != null) return no.status == 403 ? err("You can only edit your own games") : no;
        Reply bad = apply(c, item, false);
        return bad != null ? bad : ok("Your listing has been updated");
    }

    /** Checks the fields sent, then stores them; a refusal changes nothing. */
    static Reply apply(Call c, JSONObject item, boolean isNew) {
        Map<String, Object> changes = new HashMap<>();
        for (String key : TEXT) if (c.params.containsKey(key)) changes.put(key, text(c, key));
        if (isNew && text(c, "name").isEmpty()) return err("Please enter the game title");
        if (isNew && text(c, "category").isEmpty()) return err("Please choose the platform");
        if (isNew || c.params.containsKey("price")) {
            try {
                int price = Integer.parseInt(text(c, "price"));
                if (price <= 0) throw new NumberFormatException();
                changes.put("price", price);
            } catch (NumberFormatException e) {
                return err("Please enter a valid price");
            }
        }
        if (isNew || c.params.containsKey("itemQuality")) {
            if (!text(c, "itemQuality").matches("[123]")) return err("Please choose the disc quality");
            changes.put("itemQuality", text(c, "itemQuality"));
        }
        if (changes.containsKey("visibility") && !text(c, "visibility").matches("Public|Private")) {
            return err("Please choose Public or Private");
        }
        if (c.params.containsKey("rating")) {
            try {
                changes.put("rating", (int) Double.parseDouble(text(c, "rating")));
            } catch (NumberFormatException e) {
                changes.put("rating", 0);
            }
        }
        for (Map.Entry<String, Object> e : changes.entrySet()) set(item, e.getKey(), e.getValue());
        JSONArray images = item.optJSONArray("images");
        for (int i = 0; i < 3; i++) {
            String link = c.param("images[" + i + "][link]");
            if (link != null) putAt(images, i, link.trim());
        }
        return null;
    }

    private static void putAt(JSONArray array, int i, String value) {
        try {
            array.put(i, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static Reply delete(Call c) {
        JSONObject item = byId("items", c.var(0));
        Reply no = item == null ? Reply.notFound() : guard(c, item.optString("owner"));
        if (no != null) return no.status == 403 ? err("You can only remove your own games") : no;
        all("items").remove(item);
        all("wishlists").removeAll(where("wishlists", "item", item.optString("_id")));
        for (JSONObject cart : all("carts")) {
            JSONArray entries = cart.optJSONArray("cart");
            for (int i = entries.length() - 1; i >= 0; i--) {
                if (item.optString("_id").equals(entries.optJSONObject(i).optString("item"))) entries.remove(i);
            }
        }
        return ok("Your listing has been removed");
    }

    /** Keeps the uploaded photo (base64 in "image") and answers with the link that serves it. */
    static Reply upload(Call c) {
        if (me(c) == null) return refused(401, "Please sign in");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(text(c, "image"));
        } catch (IllegalArgumentException e) {
            return err("The image could not be read");
        }
        if (bytes.length == 0) return err("No image was sent");
        String key = newId("up") + (Data.imageType(bytes).equals("image/jpeg") ? ".jpg" : ".png");
        UPLOADS.put(key, bytes);
        return Reply.json(o("error", false, "message", o("ETag", "\"" + Integer.toHexString(Arrays.hashCode(bytes)) + "\"",
                "Location", "https://" + c.host + "/uploads/" + key, "Key", key, "Bucket", "hanchu-uploads")));
    }
}
