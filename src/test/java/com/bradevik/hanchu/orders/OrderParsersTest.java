/*
 * Feeds hand-written JSON bodies to JsonParser's order and courier parsers and checks the fields
 * of the models they return. q turns the single-quoted bodies into double-quoted JSON, as the
 * double-quoted key in the tag removal shows. Missing required parts give null rather than an
 * empty list, while an empty trackings array gives an empty list.
 */
package com.bradevik.hanchu.orders;

import com.bradevik.hanchu.models.OrderModel;
import com.bradevik.hanchu.models.ParcelledTrackingModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.bradevik.hanchu.Helpers.q;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The order and Parcelled courier parsers on good, partial and broken bodies. */
@RunWith(RobolectricTestRunner.class)
public class OrderParsersTest {

    @Test
    public void orderGivesOneModelWithTheBuyersAddressAndTheLastLine() {
        String address = "'shippingAddress':{'name':'Priya Sharma','fullAddress':'22, 3rd Cross','city':'Bengaluru',"
                + "'state':'Karnataka','country':'India','pinCode':'560011','contactNumber':'9900112233'}";
        // Two line items: the one model holds the last, l2 with item i2 and quantity 2, not the
        // first.
        List<OrderModel> orders = JsonParser.parseOrder(q("{'_id':'o1','paymentDate':'2017-11-28'," + address
                + ",'items':[{'_id':'l1','item':'i1','quantity':1},{'_id':'l2','item':'i2','quantity':2}]}"));
        assertEquals(1, orders.size());
        OrderModel order = orders.get(0);
        assertEquals("Priya Sharma", order.getName());
        assertEquals("India", order.getCountry());
        assertEquals("560011", order.getPinCode());
        assertEquals("9900112233", order.getContactNumber());
        assertEquals("i2", order.getItem());
        assertEquals("l2", order.getScheduleId());
        assertEquals(2, order.getQuantity());

        // A body without a shipping address, and one whose line item lacks item and quantity, both
        // give null.
        assertNull(JsonParser.parseOrder(q("{'paymentDate':'d','items':[]}")));
        assertNull(JsonParser.parseOrder(q("{'paymentDate':'d'," + address + ",'items':[{'_id':'l1'}]}")));
    }

    @Test
    public void courierRepliesGiveBookingStatusAndEventsOrNothing() {
        // A booking reply gives a list whose first model holds the booking id; an error reply with
        // no data gives null.
        assertEquals("PCL1", JsonParser.parseParcelled(q("{'data':{'bookings':[{'booking_id':'PCL1','status':'Booked'}]}}"))
                .get(0).getBooking_id());
        assertNull(JsonParser.parseParcelled(q("{'status':'error','message':'consignor.name is required'}")));

        String booking = q("{'data':{'bookings':[{'booking_id':'PCL1','shipments':[{'status':'In Transit','trackings':["
                + "{'city':'Bengaluru','message':'Shipment picked up','tag':'Picked Up','timestamp':'t1'},"
                + "{'city':'Hyderabad','message':'In transit','tag':'In Transit','timestamp':'t2'}]}]}]}}");
        // The status is taken from the shipment, and events keep the order of the trackings array.
        assertEquals("In Transit", JsonParser.parseParcelledStatus(booking).get(0).getStatus());
        List<ParcelledTrackingModel> events = JsonParser.parseParcelledTracking(booking);
        assertEquals(2, events.size());
        assertEquals("Picked Up", events.get(0).getTag());
        assertEquals("Hyderabad", events.get(1).getCity());
        assertEquals("t2", events.get(1).getTimestamp());

        String booked = q("{'data':{'bookings':[{'booking_id':'PCL1','shipments':[{'status':'Booked','trackings':[]}]}]}}");
        // An empty trackings array gives an empty list, not null.
        assertEquals(0, JsonParser.parseParcelledTracking(booked).size());
        String unknown = q("{'data':{'bookings':[]}}");
        // No bookings at all gives null from both parsers.
        assertNull(JsonParser.parseParcelledStatus(unknown));
        assertNull(JsonParser.parseParcelledTracking(unknown));
        // Removing one event's tag makes the whole tracking parse give null, not a shorter list.
        assertNull(JsonParser.parseParcelledTracking(booking.replace("\"tag\":\"Picked Up\",", "")));
    }
}
