package com.bradevik.hanchu.orders;

import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.TestUser;
import com.bradevik.hanchu.handlers.ParcelledHttpManagerHandler;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;



/**
 * Test data made through the stand-in server: a new seller lists a game, a new buyer orders it
 * (the checkout gives the seller a "Schedule Pickup" action and the buyer a "Review" one).
 */
final class Deal {
    final TestUser seller, buyer;
    final String title, itemId, orderId;

    private Deal(TestUser seller, TestUser buyer, String title, String itemId, String orderId) {
        this.seller = seller;
        this.buyer = buyer;
        this.title = title;
        this.itemId = itemId;
        this.orderId = orderId;
    }

    /** A new seller's game bought by a new buyer; the seller has no address and no bank account yet. */
    static Deal make(String title) throws Exception {
        TestUser seller = TestUser.create().named("Sam Seller"), buyer = TestUser.create().named("Bea Buyer");
        String itemId = seller.call("POST", "item", "name", title, "category", "Sony Playstation 4",
                "price", "1500", "itemQuality", "3", "remarks", "Played once").getString("_id");
        String orderId = buyer.buy(itemId, buyer.address("Bea Buyer", "Mysuru"));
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
        seller.send("PUT", "order/" + orderId + "/item/" + itemId + "/pickup/schedule",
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
