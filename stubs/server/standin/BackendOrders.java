/*
 * STAND-IN SERVER: not part of the app. The backend's orders: one order, a buyer's purchases, a
 * seller's sales, recording a courier pickup on an order line, and each user's alerts (info and
 * action).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer.Call;
import standin.StandInServer.Reply;

import static standin.Backend.*;

final class BackendOrders {
    private BackendOrders() {
    }

    static void routes(Backend b) {
        b.on("GET", "/api/order/buyer/{}", c -> lines(c, "buyer"));
        b.on("GET", "/api/order/seller/{}", c -> lines(c, "seller"));
        b.on("GET", "/api/order/{}", BackendOrders::order);
        b.on("PUT", "/api/order/{}/item/{}/pickup/schedule", BackendOrders::pickup);
        b.on("GET", "/api/notification/user/info/{}", c -> alerts(c, "info"));
        b.on("GET", "/api/notification/user/action/{}", c -> alerts(c, "action"));
    }

    static List<JSONObject> lines(JSONObject order) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray items = order.optJSONArray("items");
        for (int i = 0; i < items.length(); i++) out.add(items.optJSONObject(i));
        return out;
    }

    static boolean boughtFrom(String buyer, String seller) {
        for (JSONObject order : where("orders", "buyer", buyer)) {
            for (JSONObject line : lines(order)) if (line.optString("seller").equals(seller)) return true;
        }
        return false;
    }

    /** The order lines the user bought (side "buyer") or sold (side "seller"), newest first. */
    static Reply lines(Call c, String side) {
        Reply no = guard(c, c.var(0));
        if (no != null) return no;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject order : all("orders")) {
            for (JSONObject line : lines(order)) {
                String who = side.equals("buyer") ? order.optString("buyer") : line.optString("seller");
                JSONObject item = byId("items", line.optString("item"));
                if (!who.equals(c.var(0)) || item == null) continue;
                out.add(o("_id", order.optString("_id"), "paymentDate", order.optString("paymentDate"),
                        "paymentSystemId", order.optString("paymentSystemId"), "shippingAddress", order.optJSONObject("shippingAddress"),
                        "item", o("_id", line.optString("_id"), "status", line.optString("status"),
                                "shipperBookingId", line.optString("shipperBookingId"), "pickupDate", line.optString("pickupDate"),
                                "item", set(brief(item), "owner", line.optString("seller"), "price", line.optInt("price")))));
            }
        }
        Collections.reverse(out);
        return Reply.json(arr(out));
    }

    /** One order for its buyer or one of its sellers; the caller's own lines come last. */
    static Reply order(Call c) {
        JSONObject order = byId("orders", c.var(0));
        if (order == null) return Reply.notFound();
        String me = me(c);
        if (me == null) return refused(401, "Please sign in");
        List<JSONObject> mine = new ArrayList<>(), others = new ArrayList<>();
        for (JSONObject line : lines(order)) {
            (line.optString("seller").equals(me) ? mine : others).add(o("_id", line.optString("_id"),
                    "item", line.optString("item"), "quantity", line.optInt("quantity", 1)));
        }
        if (mine.isEmpty() && !order.optString("buyer").equals(me)) return refused(403, "Not allowed");
        others.addAll(mine);
        return Reply.json(o("_id", order.optString("_id"), "paymentDate", order.optString("paymentDate"),
                "paymentSystemId", order.optString("paymentSystemId"), "shippingAddress", order.optJSONObject("shippingAddress"),
                "items", arr(others)));
    }

    /** The seller records the courier booking for an order line (named by its game's id or its own). */
    static Reply pickup(Call c) {
        JSONObject order = byId("orders", c.var(0)), line = null;
        for (JSONObject l : order == null ? new ArrayList<JSONObject>() : lines(order)) {
            if (l.optString("item").equals(c.var(1)) || l.optString("_id").equals(c.var(1))) line = l;
        }
        if (line == null) return Reply.notFound();
        Reply no = guard(c, line.optString("seller"));
        if (no != null) return no;
        String date = text(c, "pickupDate"), booking = text(c, "shipperBookingId");
        if (date.isEmpty() || booking.isEmpty() || text(c, "pickupAddress").isEmpty()) return err("Pickup date, address and booking are required");
        set(line, "status", "Pickup Scheduled", "pickupDate", date, "pickupAddress", text(c, "pickupAddress"), "shipperBookingId", booking);
        for (JSONObject a : where("alerts", "user", line.optString("seller"), "order", c.var(0), "orderItem", line.optString("item"))) {
            set(a, "isActionTaken", true);
        }
        JSONObject item = byId("items", line.optString("item"));
        alert(order.optString("buyer"), "info", "Pickup of " + (item == null ? "your game" : item.optString("name"))
                + " is scheduled for " + date + ". Courier booking " + booking + ".", "order", c.var(0));
        return ok("Pickup scheduled");
    }

    /** The user's alerts of one type (info or action), newest first; an action already taken is left out. */
    static Reply alerts(Call c, String type) {
        Reply no = guard(c, c.var(0));
        if (no != null) return no;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : where("alerts", "user", c.var(0), "type", type)) {
            if (a.optBoolean("isActionTaken")) continue;
            out.add(o("_id", a.optString("_id"), "user", a.optString("user"), "type", type, "message", a.optString("message"),
                    "action", a.optString("action"), "isActionTaken", a.optBoolean("isActionTaken"), "order", a.optString("order"),
                    "orderItem", a.optString("orderItem"), "seller", a.optString("seller"), "createdOn", a.optString("createdOn")));
        }
        Collections.reverse(out);
        return Reply.json(arr(out));
    }
}
