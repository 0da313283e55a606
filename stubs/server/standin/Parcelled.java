/*
 * STAND-IN SERVER: not part of the app. The Parcelled courier (parcelled.in, www.parcelled.in):
 * books a pickup from the JSON the app posts, keeps each shipment with its status history, and
 * answers tracking reads by booking id. A shipment moves on when the stand-in's own
 * POST /api/v1/bookings/{id}/status is called (param "tag" for a given status, else the next one of
 * the usual route; "city" and "message" optional); the backend's order line follows it.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Call;
import standin.StandInServer.Part;
import standin.StandInServer.Reply;

import static standin.Backend.o;
import static standin.Backend.set;

final class Parcelled extends Part {
    private static final List<String> ROUTE = Arrays.asList("Picked Up", "Received At Hub", "Dispatched From Origin Hub",
            "In Transit", "Out For Delivery", "Delivered");
    private static final String[] MESSAGES = {"Shipment picked up", "Received at origin hub", "Dispatched from origin hub",
            "In transit to destination", "Out for delivery", "Delivered"};
    private final Map<String, JSONObject> bookings = new LinkedHashMap<>();
    private int next = 1;

    Parcelled() {
        on("POST", "/api/v1/bookings", this::book);
        on("GET", "/api/v1/bookings/{}", c -> reply(bookings.get(c.var(0))));
        on("POST", "/api/v1/bookings/{}/status", this::move);
    }

    @Override
    public synchronized Reply handle(Call call) throws Exception {
        return super.handle(call);
    }

    /** Books a pickup: consignor and consignee each need name, address, city, pincode and phone. */
    Reply book(Call c) {
        JSONObject body;
        try {
            body = new JSONObject(c.body);
        } catch (JSONException e) {
            return error("Body must be JSON");
        }
        for (String party : new String[]{"consignor", "consignee"}) {
            JSONObject p = body.optJSONObject(party);
            for (String key : new String[]{"name", "address", "city", "pincode", "phone"}) {
                String value = p == null ? "" : p.optString(key).trim();
                if (value.isEmpty() || value.equals("null")) return error(party + "." + key + " is required");
            }
        }
        if (body.optString("date_pickup").trim().isEmpty()) return error("date_pickup is required");
        String id = String.format("PCL%s%05d", new SimpleDateFormat("yyMMdd").format(new Date()), next++);
        set(body, "booking_id", id, "status", "Booked", "trackings", new JSONArray());
        bookings.put(id, body);
        return Reply.json(o("data", o("bookings", new JSONArray().put(o("booking_id", id, "status", "Booked")))));
    }

    /** Adds the next tracking event (or the given "tag") to a shipment. */
    Reply move(Call c) {
        JSONObject b = bookings.get(c.var(0));
        if (b == null) return Reply.notFound();
        JSONArray trackings = b.optJSONArray("trackings");
        String tag = Backend.text(c, "tag");
        int at = ROUTE.indexOf(b.optString("status"));
        if (tag.isEmpty()) tag = ROUTE.get(Math.min(at + 1, ROUTE.size() - 1));
        int step = ROUTE.indexOf(tag);
        String city = Backend.text(c, "city");
        if (city.isEmpty()) city = b.optJSONObject(step >= 3 ? "consignee" : "consignor").optString("city");
        String message = Backend.text(c, "message");
        if (message.isEmpty()) message = step >= 0 ? MESSAGES[step] : tag;
        trackings.put(o("city", city, "message", message, "tag", tag,
                "timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
        set(b, "status", tag);
        Backend.shipmentMoved(c.var(0), tag);
        return reply(b);
    }

    /** A booking as the tracking reads it: its one shipment's latest status and its events, oldest first. */
    private static Reply reply(JSONObject b) {
        if (b == null) return Reply.notFound();
        JSONObject booking = o("booking_id", b.optString("booking_id"), "status", b.optString("status"),
                "date_pickup", b.optString("date_pickup"), "consignor", b.optJSONObject("consignor"),
                "consignee", b.optJSONObject("consignee"), "parent_order", b.optJSONObject("parent_order"),
                "shipments", new JSONArray().put(o("status", b.optString("status"), "trackings", b.optJSONArray("trackings"))));
        return Reply.json(o("data", o("bookings", new JSONArray().put(booking))));
    }

    private static Reply error(String message) {
        return Reply.json(400, o("status", "error", "message", message));
    }
}
