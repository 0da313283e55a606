package com.bradevik.hanchu.orders;

import android.content.Context;

import com.bradevik.hanchu.HostMapping;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.handlers.LoginHttpManagerHandler;
import com.bradevik.hanchu.handlers.ParcelledHttpManagerHandler;
import com.bradevik.hanchu.models.RegisterModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Test data made through the stand-in server: a new seller lists a game, a new buyer orders it
 * (the checkout gives the seller a "Schedule Pickup" action and the buyer a "Review" one).
 */
final class Deal {
    static final String API = "https://api.marketplace.example/api/";
    private static int users;

    final User seller, buyer;
    final String title, itemId, orderId;

    static final class User {
        final String name, token, id;

        User(String name, String token, String id) {
            this.name = name;
            this.token = token;
            this.id = id;
        }

        /** Signs this user in as LoginActivity leaves it in the preferences. */
        void signIn(Context context) {
            put(context, "HANCHU_TOKEN", token);
            put(context, "HANCHU_USER_ID", id);
            put(context, "FACEBOOK_NAME", name);
            put(context, "FACEBOOK_EMAIL", name.toLowerCase().replace(' ', '.') + "@example.com");
        }

        private static void put(Context context, String key, String value) {
            context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putString(key, value).commit();
        }

        String call(String method, String url, String... params) {
            RequestPackage p = new RequestPackage();
            p.setMethod(method);
            p.setUri(url);
            p.setToken(token);
            for (int i = 0; i < params.length; i += 2) p.setParam(params[i], params[i + 1]);
            return HttpManagerHandler.getData(p);
        }

        String addAddress(String name, String city) throws Exception {
            return new JSONObject(call("POST", API + "user/" + id + "/address/", "name", name, "country", "India",
                    "state", "Karnataka", "fullAddress", "12, MG Road", "city", city, "pinCode", "560001",
                    "contactNumber", "9800000000")).getString("_id");
        }
    }

    private Deal(User seller, User buyer, String title, String itemId, String orderId) {
        this.seller = seller;
        this.buyer = buyer;
        this.title = title;
        this.itemId = itemId;
        this.orderId = orderId;
    }

    static synchronized User user(String name) throws IOException {
        HostMapping.install();
        String fbId = "2000" + System.nanoTime() % 100000000 + (++users);
        RequestPackage p = new RequestPackage();
        p.setMethod("POST");
        p.setUri(API + "auth/login");
        p.setParam("email", fbId + "@example.com");
        p.setParam("facebookId", fbId);
        p.setParam("loginType", "FACEBOOK");
        p.setParam("username", fbId + "@example.com");
        RegisterModel login = JsonParser.parseToken(LoginHttpManagerHandler.getData(p)).get(0);
        return new User(name, login.getToken(), login.getUserId());
    }

    /** A new seller's game bought by a new buyer; the seller has no address and no bank account yet. */
    static Deal make(String title) throws Exception {
        User seller = user("Sam Seller"), buyer = user("Bea Buyer");
        String itemId = new JSONObject(seller.call("POST", API + "item", "name", title, "category", "Sony Playstation 4",
                "price", "1500", "itemQuality", "3", "remarks", "Played once")).getString("_id");
        String address = buyer.addAddress("Bea Buyer", "Mysuru");
        buyer.call("POST", API + "user/" + buyer.id + "/cart/" + itemId);
        String orderId = new JSONObject(buyer.call("POST", API + "user/" + buyer.id + "/checkout/", "addressId", address))
                .getString("_id");
        return new Deal(seller, buyer, title, itemId, orderId);
    }

    /** Books the courier and records it on the order as the pickup screen does; gives the booking id. */
    String bookPickup() throws Exception {
        RequestPackage p = new RequestPackage();
        p.setMethod("POST");
        p.setUri("https://www.parcelled.in/api/v1/bookings");
        p.setData("{\"consignor\":{\"name\":\"Sam\",\"address\":\"1 Main Rd\",\"city\":\"Bengaluru\",\"pincode\":\"560001\","
                + "\"phone\":\"98\"},\"consignee\":{\"name\":\"Bea\",\"address\":\"12, MG Road\",\"city\":\"Mysuru\","
                + "\"pincode\":\"570001\",\"phone\":\"99\"},\"date_pickup\":\"01-Jan-2030\"}");
        String booking = JsonParser.parseParcelled(ParcelledHttpManagerHandler.getData(p)).get(0).getBooking_id();
        seller.call("PUT", API + "order/" + orderId + "/item/" + itemId + "/pickup/schedule",
                "pickupDate", "01-Jan-2030", "pickupAddress", "1 Main Rd", "shipperBookingId", booking);
        return booking;
    }

    /** The courier moves the shipment on to its next status (or the given one). */
    static String courier(String bookingId, String... tag) {
        RequestPackage p = new RequestPackage();
        p.setMethod("POST");
        p.setUri("https://parcelled.in/api/v1/bookings/" + bookingId + "/status");
        if (tag.length > 0) p.setParam("tag", tag[0]);
        return ParcelledHttpManagerHandler.getData(p);
    }

    static String booking(String bookingId) {
        RequestPackage p = new RequestPackage();
        p.setMethod("GET");
        p.setUri("https://parcelled.in/api/v1/bookings/" + bookingId);
        return ParcelledHttpManagerHandler.getData(p);
    }
}
