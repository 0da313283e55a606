/*
 * Feeds hand-written JSON bodies to the static JsonParser methods and pins down each result. A
 * well-formed body gives a filled list, and absent optional fields read as empty strings or 0. A
 * missing required field, a wrong type or a body of the wrong shape gives null instead. The bodies
 * are written with single quotes and go through Helpers.q before parsing, except those used
 * verbatim. Robolectric supplies Android's org.json.
 */
package com.bradevik.hanchu.parsers;

import com.bradevik.hanchu.models.CartModel;
import com.bradevik.hanchu.models.ErrorModel;
import com.bradevik.hanchu.models.GameDetailModel;
import com.bradevik.hanchu.models.GameModel;
import com.bradevik.hanchu.models.PurchasesModel;
import com.bradevik.hanchu.models.RegisterModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.bradevik.hanchu.Helpers.q;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The JSON parsers on good, partial and broken bodies (Android's org.json, so under Robolectric). */
@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    @Test
    public void listingsReadEachGameAndRejectBrokenPages() {
        // The first game gives itemQuality as a number and omits visibility. The second gives
        // quality as a string and sets visibility, so both forms must be read.
        List<GameModel> games = JsonParser.parseGame(q("[{'_id':'g1','name':'Halo 3','owner':'u3',"
                + "'category':'Microsoft Xbox 360','coverImage':'http://x/1.jpg','itemQuality':2,'price':650},"
                + "{'_id':'g2','name':'Uncharted 4','owner':'u1','category':'Sony Playstation 4',"
                + "'coverImage':'http://x/2.jpg','itemQuality':'3','visibility':'Private','price':1800}]"));
        assertEquals(2, games.size());
        assertEquals("Microsoft Xbox 360", games.get(0).getPlatform());
        assertEquals("u3", games.get(0).getSeller());
        // A numeric quality comes back in its string form.
        assertEquals("2", games.get(0).getDiscQuality());
        // A missing visibility reads as an empty string, not null.
        assertEquals("", games.get(0).getVisibility());
        assertEquals("3", games.get(1).getDiscQuality());
        assertEquals("Private", games.get(1).getVisibility());
        assertEquals(1800, games.get(1).getPrice());

        // past the last page: an empty list, not a failure
        assertEquals(0, JsonParser.parseGame("[]").size());
        // An object where an array is expected gives null rather than an empty list.
        assertNull(JsonParser.parseGame(q("{'items':[]}")));
        // A quality that is not a number makes the whole page null instead of skipping that game.
        assertNull(JsonParser.parseGame(q("[{'_id':'g1','name':'n','owner':'o','category':'c',"
                + "'coverImage':'i','itemQuality':'good','price':1}]")));
        // A body that is not JSON also gives null.
        assertNull(JsonParser.parseGame("<html>502</html>"));
    }

    @Test
    public void loginReplyGivesTokenAndUserOrNothing() {
        // A success reply yields one model holding the token and the user id. expiresIn is not
        // checked here.
        List<RegisterModel> token = JsonParser.parseToken(q("{'status':'success','message':'ok',"
                + "'token':'abc.def','id':'u1','expiresIn':7200}"));
        assertEquals("abc.def", token.get(0).getToken());
        assertEquals("u1", token.get(0).getUserId());

        // An error status and a body that is not JSON both give null.
        assertNull(JsonParser.parseToken(q("{'status':'error','message':'Refused'}")));
        assertNull(JsonParser.parseToken("not json"));
    }

    @Test
    public void writeRepliesNeedErrorFlagAndMessage() {
        // The error flag arrives as the string true and still reads as set.
        List<ErrorModel> reply = JsonParser.parseErrorResponse(q("{'error':'true','message':'Already in cart'}"));
        assertTrue(reply.get(0).isError());
        assertEquals("Already in cart", reply.get(0).getMessage());

        // A reply with no message, or one that is an array rather than an object, gives null.
        assertNull(JsonParser.parseErrorResponse(q("{'error':false}")));
        assertNull(JsonParser.parseErrorResponse(q("[{'error':false,'message':'m'}]")));
    }

    @Test
    public void cartCarriesItemPriceSellerAndGrandTotal() {
        // A single cart entry template. OWNER is swapped for either an owner object or a bare id,
        // so both shapes can be tested.
        String entry = "{'_id':'c1','item':{'_id':'g1','name':'Halo 3','category':'Microsoft Xbox 360',"
                + "'coverImage':'i','itemQuality':'2','price':650,'convenienceFee':99,'totalPrice':749,"
                + "'owner':OWNER}}";
        List<CartModel> cart = JsonParser.parseCart(q("{'cart':{'_id':'k','cart':["
                + entry.replace("OWNER", "{'_id':'u3'}") + "]},'totalPrice':749}"));
        CartModel first = cart.get(0);
        assertEquals("c1", first.getId());
        assertEquals("g1", first.getGameId());
        // the item price goes on to checkout, so it must be the listed price
        assertEquals(650, first.getItemPrice());
        assertEquals(99, first.getConvenienceFee());
        // The entry's own totalPrice, here 650 + 99 = 749.
        assertEquals(749, first.getTotalItemPrice());
        assertEquals(749, first.getGrandTotal());

        // an owner given only as an id, or an empty cart, give no list at all
        assertNull(JsonParser.parseCart(q("{'cart':{'cart':[" + entry.replace("OWNER", "'u3'") + "]}}")));
        assertNull(JsonParser.parseCart(q("{'cart':null}")));
    }

    @Test
    public void gameDetailsMapOwnerAndThreePhotos() {
        // OWNER is replaced either by the owner member, trailing comma included, or by nothing, so
        // one body covers the owner both present and absent.
        String body = "{'data':{'_id':'g1','censorRating':'T - Teen','trailerLink':'','name':'Uncharted 4',"
                + "'description':'d','genre':'Action','category':'Sony Playstation 4','coverImage':'c',"
                + "'publisher':'p','visibility':'Public','rating':9,'remarks':'r','itemQuality':3,"
                + "OWNER'images':[{'link':'l1'},{'link':''},{'link':'l3'}]}}";
        GameDetailModel game = JsonParser.parseGameDetails(q(body.replace("OWNER",
                "'owner':{'_id':'u1','profilePicture':'pp','profileName':'rahul','rating':4},"))).get(0);
        assertEquals("T - Teen", game.getEsrbRating());
        assertEquals("Sony Playstation 4", game.getPlatform());
        assertEquals("3", game.getDiscQuality());
        // The game's rating feeds getGameRating, while the owner's rating feeds getRating.
        assertEquals(9, game.getGameRating());
        // The body has no price or score, so both default to 0.
        assertEquals(0, game.getPrice());
        assertEquals("u1", game.getSellerId());
        assertEquals(4, game.getRating());
        assertEquals(0, game.getHanchuScore());
        assertEquals("l1", game.getLink1());
        // Image links keep their positions, and an empty link stays an empty string.
        assertEquals("", game.getLink2());
        assertEquals("l3", game.getLink3());

        // Without an owner object, the details give null.
        assertNull(JsonParser.parseGameDetails(q(body.replace("OWNER", ""))));
    }

    @Test
    public void purchasesKeepTheAddressAndSurviveWithoutOne() {
        // The sold-item part shared by the purchase bodies below. Its inner item object is the
        // game.
        String line = "'item':{'status':'Pickup Scheduled','shipperBookingId':'PCL1','item':{'_id':'g1',"
                + "'name':'Halo 3','owner':'u3','category':'Microsoft Xbox 360','coverImage':'i',"
                + "'itemQuality':'2','price':650}}";
        List<PurchasesModel> bought = JsonParser.parsePurchases(q("[{'paymentDate':'2017-11-28',"
                + "'paymentSystemId':'pay_1','shippingAddress':{'fullAddress':'22, 3rd Cross',"
                + "'city':'Bengaluru','country':'India'}," + line + "}]"));
        PurchasesModel p = bought.get(0);
        assertEquals("22, 3rd Cross", p.getFullAddress());
        assertEquals("Bengaluru", p.getCity());
        assertEquals("India", p.getCountry());
        assertEquals("PCL1", p.getShipperBookingId());
        assertEquals("Microsoft Xbox 360", p.getPlatform());
        assertEquals(650, p.getPrice());

        // The shipping address is optional. Without it the address reads empty, and the game id
        // still comes through.
        PurchasesModel noAddress = JsonParser.parsePurchases(q("[{'paymentDate':'d','paymentSystemId':'s',"
                + line + "}]")).get(0);
        assertEquals("", noAddress.getFullAddress());
        assertEquals("g1", noAddress.get_id());

        // Without paymentSystemId the entry is rejected, and the whole list becomes null.
        assertNull(JsonParser.parsePurchases(q("[{'paymentDate':'d'," + line + "}]")));
    }

    @Test
    public void entriesWithoutTheirGameGiveNoList() {
        // The item here has no inner game object. Purchases, even with an address, sales, and a
        // wishlist entry without its game all give null.
        String line = "'paymentDate':'d','paymentSystemId':'s','item':{'status':'Paid'}";
        assertNull(JsonParser.parsePurchases(q("[{" + line + ",'shippingAddress':{'city':'Pune'}}]")));
        assertNull(JsonParser.parseSales(q("[{" + line + "}]")));
        assertNull(JsonParser.parseWishlist(q("{'data':{'wishList':[{'_id':'w1'}]}}")));
    }
}
