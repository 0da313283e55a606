/*
 * STAND-IN SERVER: not part of the app. The backend's cart and wishlist, points to redeem, and the
 * checkout: its totals, and placing the order (no payment service is named by the app: placing an
 * order here records it as paid and hands the games to the buyer).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer.Call;
import standin.StandInServer.Reply;

import static standin.Backend.*;

final class BackendCart {
    static final int CONVENIENCE_FEE = 99;
    static final int POINTS_PER_RUPEE = 10;

    private BackendCart() {
    }

    static void routes(Backend b) {
        b.on("GET", "/api/user/{}/cart/", BackendCart::cart);
        b.on("POST", "/api/user/{}/cart/{}", BackendCart::add);
        b.on("DELETE", "/api/user/{}/cart/{}", BackendCart::remove);
        b.on("GET", "/api/user/{}/wishlist/", BackendCart::wishlist);
        b.on("POST", "/api/user/{}/wishlist/{}", BackendCart::wish);
        b.on("GET", "/api/user/{}/monetizedscore/", c -> {
            Reply no = guard(c, c.var(0));
            int points = user(c.var(0)) == null ? 0 : user(c.var(0)).optInt("hanchuScore");
            return no != null ? no : Reply.json(o("monetizableScore", String.valueOf(points),
                    "monetizedScore", String.valueOf(points / POINTS_PER_RUPEE)));
        });
        b.on("GET", "/api/user/{}/checkout/", BackendCart::totals);
        b.on("POST", "/api/user/{}/checkout/", BackendCart::checkout);
    }

    /** The cart's entries whose games are still for sale (public, not the user's own). */
    static List<JSONObject> entries(String userId) {
        List<JSONObject> out = new ArrayList<>();
        JSONObject cart = first("carts", "user", userId);
        JSONArray list = cart == null ? new JSONArray() : cart.optJSONArray("cart");
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = byId("items", list.optJSONObject(i).optString("item"));
            if (item != null && item.optString("visibility").equals("Public") && !item.optString("owner").equals(userId)) {
                out.add(list.optJSONObject(i));
            }
        }
        return out;
    }

    static JSONObject item(JSONObject entry) {
        return byId("items", entry.optString("item"));
    }

    /** A user who never had a cart gets {"cart": null}; an emptied cart keeps its document. */
    static Reply cart(Call c) {
        Reply no = guard(c, c.var(0));
        if (no != null) return no;
        JSONObject cart = first("carts", "user", c.var(0));
        if (cart == null) return Reply.json(o("cart", JSONObject.NULL, "totalPrice", 0));
        List<JSONObject> rows = new ArrayList<>();
        int total = 0;
        for (JSONObject entry : entries(c.var(0))) {
            JSONObject item = item(entry);
            int price = item.optInt("price");
            total += price + CONVENIENCE_FEE;
            rows.add(o("_id", entry.optString("_id"), "item", o("_id", item.optString("_id"), "name", item.optString("name"),
                    "category", item.optString("category"), "coverImage", item.optString("coverImage"),
                    "itemQuality", item.optString("itemQuality"), "price", price, "convenienceFee", CONVENIENCE_FEE,
                    "totalPrice", price + CONVENIENCE_FEE,
                    "owner", o("_id", item.optString("owner"), "profileName", name(item.optString("owner"))))));
        }
        return Reply.json(o("cart", o("_id", cart.optString("_id"), "user", c.var(0), "cart", arr(rows)), "totalPrice", total));
    }

    static Reply add(Call c) {
        Reply no = guard(c, c.var(0));
        if (no != null) return no;
        JSONObject item = byId("items", c.var(1));
        if (item == null || !item.optString("visibility").equals("Public")) return err("This game is not for sale");
        if (item.optString("owner").equals(c.var(0))) return err("This is your own game");
        JSONObject cart = first("carts", "user", c.var(0));
        if (cart == null) cart = Backend.add("carts", o("user", c.var(0), "cart", new JSONArray()));
        for (JSONObject entry : entries(c.var(0))) {
            if (entry.optString("item").equals(c.var(1))) return err("This game is already in your cart");
        }
        cart.optJSONArray("cart").put(o("_id", newId("ce"), "item", c.var(1)));
        return ok("Item added to cart");
    }

    /** Removes a cart entry, named by its own id or its game's. */
    static Reply remove(Call c) {
        Reply no = guard(c, c.var(0));
        if (no != null) return no;
        JSONObject cart = first("carts", "user", c.var(0));
        JSONArray list = cart == null ? new JSONArray() : cart.optJSONArray("cart");
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            if (entry.optString("_id").equals(c.var(1)) || entry.optString("item").equals(c.var(1))) {
                list.remove(i);
                return ok("Item removed from cart");
            }
        }
        return err("This game is not in your cart");
    }

    static Reply wishlist(Call c) {
        Reply no = guard(c, c.var(0));
        if (no != null) return no;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject w : where("wishlists", "user", c.var(0))) {
            JSONObject item = byId("items", w.optString("item"));
            if (item != null) rows.add(o("_id", w.optString("_id"), "item", brief(item)));
        }
        return Reply.json(o("data", o("wishList", arr(rows))));
    }

    static Reply wish(Call c) {
        Reply no = guard(c, c.var(0));
        if (no != null) return no;
        if (byId("items", c.var(1)) == null) return err("Game not found");
        if (first("wishlists", "user", c.var(0), "item", c.var(1)) != null) return err("This game is already in your wishlist");
        Backend.add("wishlists", o("user", c.var(0), "item", c.var(1)));
        return ok("Added to your wishlist");
    }

    /** The checkout totals as parseCheckout reads them. */
    static Reply totals(Call c) {
        Reply no = guard(c, c.var(0));
        if (no != null) return no;
        List<JSONObject> rows = new ArrayList<>();
        int total = 0;
        for (JSONObject entry : entries(c.var(0))) {
            int price = item(entry).optInt("price");
            total += price + CONVENIENCE_FEE;
            rows.add(o("item", entry.optString("item"), "price", price, "convenienceFee", CONVENIENCE_FEE, "totalPrice", price + CONVENIENCE_FEE));
        }
        return Reply.json(o("data", o("items", arr(rows), "total", total)));
    }

    /**
     * Places the order for the cart's games, shipped to the user's address "addressId": each game
     * passes to the buyer (private in their library), its seller becomes a past owner, the cart
     * empties, and seller and buyer get their actions (schedule the pickup; review the seller).
     */
    static Reply checkout(Call c) {
        Reply no = guard(c, c.var(0));
        if (no != null) return no;
        String buyer = c.var(0);
        JSONObject address = first("addresses", "_id", text(c, "addressId"), "user", buyer);
        if (address == null) return err("Please choose a shipping address");
        List<JSONObject> entries = entries(buyer);
        if (entries.isEmpty()) return err("Your cart is empty");
        JSONObject order = Backend.add("orders", o("buyer", buyer, "paymentDate", now(), "items", new JSONArray(),
                "shippingAddress", o("name", address.optString("name"), "fullAddress", address.optString("fullAddress"),
                        "city", address.optString("city"), "state", address.optString("state"), "country", address.optString("country"),
                        "pinCode", address.optString("pinCode"), "contactNumber", address.optString("contactNumber"))));
        String orderId = order.optString("_id");
        set(order, "paymentSystemId", "pay_" + orderId);
        for (JSONObject entry : entries) {
            JSONObject item = item(entry);
            String seller = item.optString("owner"), itemId = item.optString("_id"), title = item.optString("name");
            order.optJSONArray("items").put(o("_id", newId("l"), "item", itemId, "seller", seller, "quantity", 1,
                    "price", item.optInt("price"), "convenienceFee", CONVENIENCE_FEE, "status", "Paid", "shipperBookingId", ""));
            item.optJSONArray("history").put(o("owner", seller, "soldPrice", item.optInt("price"), "soldOn", now(),
                    "remarks", item.optString("remarks")));
            set(item, "owner", buyer, "visibility", "Private", "remarks", "");
            alert(seller, "action", "Your copy of " + title + " was bought by " + name(buyer) + ". Please schedule a pickup.",
                    "action", "Schedule Pickup", "order", orderId, "orderItem", itemId, "seller", seller);
            alert(buyer, "action", "You bought " + title + " from " + name(seller) + ". Rate the seller.",
                    "action", "Review", "order", orderId, "orderItem", itemId, "seller", seller);
            alert(buyer, "info", "Your order for " + title + " is confirmed.", "order", orderId);
        }
        set(first("carts", "user", buyer), "cart", new JSONArray());
        return Reply.json(o("error", false, "message", "Your order is placed", "_id", orderId));
    }
}
