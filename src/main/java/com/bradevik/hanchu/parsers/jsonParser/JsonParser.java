/*
 * Turns JSON response bodies into lists of model objects, with one static method for each kind of
 * response. Each method follows the same pattern: it parses the text with org.json, walks down to
 * the object or array it needs, copies the fields into new models and returns them in an
 * ArrayList. Any JSONException is printed and turns the whole result into null, so a caller can
 * tell a parse failure (null) apart from an empty array (empty list). Fields read with get* are
 * required and a missing one fails the whole parse, while fields read with opt* fall back to "", 0
 * or false. The methods share no state and can be called in any order.
 */
package com.bradevik.hanchu.parsers.jsonParser;

import com.bradevik.hanchu.models.AddressModel;
import com.bradevik.hanchu.models.AlertModel;
import com.bradevik.hanchu.models.BankModel;
import com.bradevik.hanchu.models.CartModel;
import com.bradevik.hanchu.models.CheckoutModel;
import com.bradevik.hanchu.models.ErrorModel;
import com.bradevik.hanchu.models.FollowerModel;
import com.bradevik.hanchu.models.GameDetailModel;
import com.bradevik.hanchu.models.GameModel;
import com.bradevik.hanchu.models.ImageResponseModel;
import com.bradevik.hanchu.models.OrderModel;
import com.bradevik.hanchu.models.PSNModel;
import com.bradevik.hanchu.models.PSNResponseModel;
import com.bradevik.hanchu.models.ParcelledModel;
import com.bradevik.hanchu.models.ParcelledStatusModel;
import com.bradevik.hanchu.models.ParcelledTrackingModel;
import com.bradevik.hanchu.models.PurchasesModel;
import com.bradevik.hanchu.models.RedeemModel;
import com.bradevik.hanchu.models.RegisterModel;
import com.bradevik.hanchu.models.StoryModel;
import com.bradevik.hanchu.models.UserIdModel;
import com.bradevik.hanchu.models.UserModel;
import com.bradevik.hanchu.models.UserReviewModel;
import com.bradevik.hanchu.models.XboxModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so the class is never instantiated for parsing.
 */
public class JsonParser {

    /**
     * Expects an object whose "addresses" array holds address objects. Each element becomes one
     * AddressModel in array order.
     */
    public static List<AddressModel> parseAddress(String response) {
        // Stays null until the outer object and the array have both been read, so a response
        // without "addresses" returns null rather than an empty list.
        List<AddressModel> addressList = null;
        try {
            JSONObject mainObj = new JSONObject(response);
            JSONArray mainArray = mainObj.getJSONArray("addresses");
            addressList = new ArrayList<>();
            for (int i = 0; i < mainArray.length(); i++) {
                JSONObject addressObject = mainArray.getJSONObject(i);
                AddressModel address = new AddressModel();
                
                // Every address field is required through getString, so one element missing any
                // key (for example "pinCode") discards all the addresses already parsed.
                address.set_id(addressObject.getString("_id"));
                address.setName(addressObject.getString("name"));
                address.setCountry(addressObject.getString("country"));
                address.setState(addressObject.getString("state"));
                address.setFullAddress(addressObject.getString("fullAddress"));
                address.setCity(addressObject.getString("city"));
                address.setPinCode(addressObject.getString("pinCode"));
                // The JSON key is "contactNumber" but the value goes into the phone field.
                address.setPhone(addressObject.getString("contactNumber"));
                addressList.add(address);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Resetting to null throws away any partly filled list, so callers never see a
            // truncated result.
            addressList = null;
        }
        return addressList;
    }

    /**
     * Expects the response to be a bare JSON array of alerts, not one wrapped in an object.
     */
    public static List<AlertModel> parseAlerts(String response) {
        List<AlertModel> alertList = null;
        try {
            JSONArray mainArray = new JSONArray(response);

            alertList = new ArrayList<>();
            for (int i = 0; i < mainArray.length(); i++) {
                AlertModel alertModel = new AlertModel();
                JSONObject alertObj = mainArray.getJSONObject(i);
                
                // Every alert field is read with opt*, so a missing key gives "" or false instead
                // of failing. Only a non-object element or an invalid array aborts the parse.
                alertModel.set_id(alertObj.optString("_id"));
                alertModel.setUser(alertObj.optString("user"));
                alertModel.setType(alertObj.optString("type"));
                alertModel.setMessage(alertObj.optString("message"));
                alertModel.setAction(alertObj.optString("action"));
                // optBoolean gives false when "isActionTaken" is absent, so a missing flag counts
                // as no action taken.
                alertModel.setIsActionTaken(alertObj.optBoolean("isActionTaken"));
                alertModel.setOrder(alertObj.optString("order"));
                alertModel.setOrderItem(alertObj.optString("orderItem"));
                alertModel.setSeller(alertObj.optString("seller"));
                
                alertList.add(alertModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            alertList = null;
        }
        return alertList;
    }

    /**
     * Reads the "bankAccounts" array of the top-level object. Each account becomes one BankModel,
     * and each of its six fields is required.
     */
    public static List<BankModel> parseBank(String response) {
        List<BankModel> bankList = null;
        try {
            JSONObject mainObj = new JSONObject(response);
            JSONArray mainArray = mainObj.getJSONArray("bankAccounts");
            bankList = new ArrayList<>();
            for (int i = 0; i < mainArray.length(); i++) {
                JSONObject bankObject = mainArray.getJSONObject(i);
                BankModel bankModel = new BankModel();
                
                // This model stores the id through setId, while the address and alert models use
                // set_id.
                bankModel.setId(bankObject.getString("_id"));
                bankModel.setName(bankObject.getString("name"));
                bankModel.setAccountNumber(bankObject.getString("accountNumber"));
                bankModel.setBranch(bankObject.getString("branch"));
                bankModel.setBank(bankObject.getString("bank"));
                bankModel.setIfscCode(bankObject.getString("ifscCode"));
                bankList.add(bankModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            bankList = null;
        }
        return bankList;
    }

    /**
     * The items sit two levels down, in mainObj.cart.cart. Each element needs its own "_id" and a
     * nested "item" object, and that item needs an "owner" object.
     */
    public static List<CartModel> parseCart(String response) {
        List<CartModel> cartList = null;
        try {
            JSONObject mainObj = new JSONObject(response);
            JSONObject cartObj = mainObj.getJSONObject("cart");

            JSONArray mainArray = cartObj.getJSONArray("cart");
            cartList = new ArrayList<>();
            for (int i = 0; i < mainArray.length(); i++) {
                CartModel cartModel = new CartModel();
                JSONObject cartObjects = mainArray.getJSONObject(i);
                
                cartModel.setId(cartObjects.getString("_id"));
                // The row id comes from the cart entry, while the game id a few lines down comes
                // from the nested item's own "_id". The two can differ.
                JSONObject itemObjects = cartObjects.getJSONObject("item");
                
                cartModel.setName(itemObjects.optString("name"));
                cartModel.setGameId(itemObjects.optString("_id"));
                cartModel.setPlatform(itemObjects.optString("category"));
                cartModel.setCoverImage(itemObjects.optString("coverImage"));
                cartModel.setDiscQuality(itemObjects.optString("itemQuality"));
                // The same "price" value fills both price and itemPrice. For example, price 500
                // sets both to 500.
                cartModel.setPrice(itemObjects.optInt("price"));
                cartModel.setItemPrice(itemObjects.optInt("price"));
                // optInt gives 0 for a missing fee or total, so a missing "totalPrice" leaves
                // totalItemPrice at 0 rather than failing.
                cartModel.setConvenienceFee(itemObjects.optInt("convenienceFee"));
                cartModel.setTotalItemPrice(itemObjects.optInt("totalPrice"));
                
                // "owner" is required even though the other item fields are optional. A cart item
                // without an owner object makes the whole cart parse return null.
                JSONObject sellerObj = itemObjects.getJSONObject("owner");
                cartModel.setSellerId(sellerObj.getString("_id"));
                // The grand total comes from the top level of the response and is copied into
                // every row. With two items and a top-level totalPrice of 1200, both models carry
                // 1200.
                cartModel.setGrandTotal(mainObj.optInt("totalPrice"));

                cartList.add(cartModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            cartList = null;
        }
        return cartList;
    }

    /**
     * Reads data.items. Each item gives one CheckoutModel, and data.total is repeated on every
     * row, as with the cart grand total.
     */
    public static List<CheckoutModel> parseCheckout(String response) {
        List<CheckoutModel> checkoutList = null;
        try {
            JSONObject mainObj = new JSONObject(response);
            JSONObject dataObj = mainObj.getJSONObject("data");
            JSONArray itemsArray = dataObj.getJSONArray("items");
            
            checkoutList = new ArrayList<>();
            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject itemObj = itemsArray.getJSONObject(i);
                
                CheckoutModel checkout = new CheckoutModel();
                // "item" is read as a string, so here it holds an id rather than a nested object.
                checkout.setItemId(itemObj.optString("item"));
                checkout.setItemPrice(itemObj.optInt("price"));
                checkout.setConvenienceFee(itemObj.optInt("convenienceFee"));
                checkout.setTotalItemPrice(itemObj.optInt("totalPrice"));
                checkout.setGrandTotal(dataObj.optInt("total"));
                checkoutList.add(checkout);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            checkoutList = null;
        }
        return checkoutList;
    }

    /**
     * Wraps a single error response in a one-element list. Both "error" (a boolean) and "message"
     * are required.
     */
    public static List<ErrorModel> parseErrorResponse(String response) {
        List<ErrorModel> errorList = null;
        try {
            JSONObject mainObj = new JSONObject(response);
            errorList = new ArrayList<>();
            
            ErrorModel errorModel = new ErrorModel();
            errorModel.setError(mainObj.getBoolean("error"));
            errorModel.setMessage(mainObj.getString("message"));
            errorList.add(errorModel);

        } catch (JSONException e) {
            e.printStackTrace();
            errorList = null;
        }
        return errorList;
    }

    /**
     * Reads data.followers. The date comes from "followedOn" on each entry and the profile from
     * its nested "follower" object.
     */
    public static List<FollowerModel> parseFollowers(String response) {
        List<FollowerModel> followerList = null;
        try {
            JSONObject mainObj = new JSONObject(response);
            JSONObject dataObj = mainObj.getJSONObject("data");
            
            JSONArray itemsArray = dataObj.getJSONArray("followers");
            followerList = new ArrayList<>();
            
            for (int i = 0; i < itemsArray.length(); i++) {
                FollowerModel followerModel = new FollowerModel();
                JSONObject itemsObj = itemsArray.getJSONObject(i);
                
                followerModel.setFollowingFrom(itemsObj.getString("followedOn"));
                JSONObject followingObj = itemsObj.getJSONObject("follower");
                
                followerModel.setUserId(followingObj.getString("_id"));
                followerModel.setProfilePicture(followingObj.getString("profilePicture"));
                // getInt requires "rating" and "hanchuScore" to be present and convertible to int,
                // otherwise the whole list becomes null.
                followerModel.setRating(followingObj.getInt("rating"));
                followerModel.setHanchuScore(followingObj.getInt("hanchuScore"));
                followerModel.setProfileName(followingObj.getString("profileName"));
                followerList.add(followerModel);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            followerList = null;
        }
        return followerList;
    }

    /**
     * Reads data.following and fills the same FollowerModel as parseFollowers, but with the keys
     * "followingFrom" and "following".
     */
    public static List<FollowerModel> parseFollowing(String response) {
        List<FollowerModel> followerList = null;
        try {
            JSONObject mainObj = new JSONObject(response);
            JSONObject dataObj = mainObj.getJSONObject("data");

            JSONArray itemsArray = dataObj.getJSONArray("following");
            followerList = new ArrayList<>();
            
            for (int i = 0; i < itemsArray.length(); i++) {
                FollowerModel followerModel = new FollowerModel();
                JSONObject itemsObj = itemsArray.getJSONObject(i);
                
                followerModel.setFollowingFrom(itemsObj.getString("followingFrom"));
                JSONObject followingObj = itemsObj.getJSONObject("following");
                
                followerModel.setUserId(followingObj.getString("_id"));
                followerModel.setProfilePicture(followingObj.getString("profilePicture"));
                followerModel.setRating(followingObj.getInt("rating"));
                followerModel.setHanchuScore(followingObj.getInt("hanchuScore"));
                followerModel.setProfileName(followingObj.getString("profileName"));
                followerList.add(followerModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            followerList = null;
        }
        return followerList;
    }

    /**
     * The response describes one game, so the list always holds exactly one model when parsing
     * succeeds.
     */
    public static List<GameDetailModel> parseGameDetails(String response) {
        List<GameDetailModel> itemList = null;
        try {
            JSONObject mainObj = new JSONObject(response);
            itemList = new ArrayList<>();
            JSONObject dataObj = mainObj.getJSONObject("data");
            
            GameDetailModel gameDetailModel = new GameDetailModel();
            gameDetailModel.set_id(dataObj.getString("_id"));
            // The key "censorRating" is stored through setEsrbRating.
            gameDetailModel.setEsrbRating(dataObj.getString("censorRating"));
            gameDetailModel.setTrailerLink(dataObj.getString("trailerLink"));
            gameDetailModel.setName(dataObj.getString("name"));
            gameDetailModel.setDescription(dataObj.getString("description"));
            gameDetailModel.setGenre(dataObj.getString("genre"));
            gameDetailModel.setPlatform(dataObj.getString("category"));
            gameDetailModel.setCoverImage(dataObj.getString("coverImage"));
            gameDetailModel.setPublisher(dataObj.getString("publisher"));
            gameDetailModel.setVisibility(dataObj.getString("visibility"));
            gameDetailModel.setGameRating(dataObj.getInt("rating"));
            gameDetailModel.setRemarks(dataObj.getString("remarks"));
            gameDetailModel.setDiscQuality(dataObj.getString("itemQuality"));
            // Price is the only optional game field here: optInt with a default of 0 means a game
            // without "price" still parses, with price 0.
            gameDetailModel.setPrice(dataObj.optInt("price", 0));
            
            // The seller's rating and score are optional (0 when absent), while their "_id",
            // picture and name are required.
            JSONObject sellerObj = dataObj.getJSONObject("owner");
            gameDetailModel.setSellerId(sellerObj.getString("_id"));
            gameDetailModel.setProfilePicture(sellerObj.getString("profilePicture"));
            gameDetailModel.setRating(sellerObj.optInt("rating"));
            gameDetailModel.setHanchuScore(sellerObj.optInt("hanchuScore"));
            gameDetailModel.setProfileName(sellerObj.getString("profileName"));

            // "images" is required, but an empty array is accepted and leaves all three links
            // unset.
            JSONArray imagesArray = dataObj.getJSONArray("images");
            for (int j = 0; j < imagesArray.length(); j++) {
                JSONObject objectPhoto = imagesArray.getJSONObject(j);
                // Only the first three images are kept, as link1 to link3. For example, with five
                // images, elements 3 and 4 are still read and checked for "link" but then ignored.
                if (j == 0) {
                    gameDetailModel.setLink1(objectPhoto.getString("link"));
                } else if (j == 1) {
                    gameDetailModel.setLink2(objectPhoto.getString("link"));
                } else if (j == 2) {
                    gameDetailModel.setLink3(objectPhoto.getString("link"));
                }
            }
            itemList.add(gameDetailModel);
        } catch (JSONException e) {
            e.printStackTrace();
            itemList = null;
        }
        return itemList;
    }

    /**
     * Expects a bare JSON array of game listings, each with required fields except "visibility".
     */
    public static List<GameModel> parseGame(String response) {
        List<GameModel> gameList = null;
        try {
            JSONArray mainArray = new JSONArray(response);
            gameList = new ArrayList<>();
            for (int i = 0; i < mainArray.length(); i++) {
                JSONObject objGame = mainArray.getJSONObject(i);
                GameModel gameModel = new GameModel();
                gameModel.set_id(objGame.getString("_id"));
                gameModel.setName(objGame.getString("name"));
                // "owner" is read as a plain string id here, while the cart and detail responses
                // nest it as an object.
                gameModel.setSeller(objGame.getString("owner"));
                gameModel.setPlatform(objGame.getString("category"));
                gameModel.setCoverImage(objGame.getString("coverImage"));
                // "itemQuality" must convert to an int and is then stored as its decimal string.
                // For example, 4 becomes "4".
                gameModel.setDiscQuality(Integer.toString(objGame.getInt("itemQuality")));
                gameModel.setVisibility(objGame.optString("visibility"));
                gameModel.setPrice(objGame.getInt("price"));
                gameList.add(gameModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            gameList = null;
        }
        return gameList;
    }

    /**
     * Reads the upload result: the "error" flag and message.Location. Both "message" and its
     * "Location" key are required.
     */
    public static List<ImageResponseModel> parseImageResponse(String response) {
        List<ImageResponseModel> imageResponseList = null;
        try {
            JSONObject mainObject = new JSONObject(response);
            
            imageResponseList = new ArrayList<>();
            ImageResponseModel imageResponseModel = new ImageResponseModel();
            imageResponseModel.setError(mainObject.getBoolean("error"));
            JSONObject messageObject = mainObject.getJSONObject("message");
            imageResponseModel.setLocation(messageObject.getString("Location"));
            imageResponseList.add(imageResponseModel);


        } catch (JSONException e) {
            e.printStackTrace();
            imageResponseList = null;
        }
        return imageResponseList;
    }

    /**
     * The address fields are optional, but "shippingAddress", "paymentDate" and "items" are
     * required.
     */
    public static List<OrderModel> parseOrder(String response) {
        List<OrderModel> orderList = null;
        try {
            JSONObject mainObj = new JSONObject(response);
            JSONObject shippingAddressObj = mainObj.getJSONObject("shippingAddress");
            
            orderList = new ArrayList<>();
            // One order gives one model: the buyer's shipping address and its order line.
            OrderModel orderModel = new OrderModel();

            orderModel.setPaymentDate(mainObj.getString("paymentDate"));
            orderModel.setName(shippingAddressObj.optString("name"));
            orderModel.setFullAddress(shippingAddressObj.optString("fullAddress"));

            orderModel.setCity(shippingAddressObj.optString("city"));
            orderModel.setState(shippingAddressObj.optString("state"));
            orderModel.setCountry(shippingAddressObj.optString("country"));
            orderModel.setPinCode(shippingAddressObj.optString("pinCode"));
            orderModel.setContactNumber(shippingAddressObj.optString("contactNumber"));

            // The loop writes into the same model on each pass, so after it finishes the model
            // holds the last element's quantity, item and _id. An empty array leaves them unset.
            JSONArray itemArray = mainObj.getJSONArray("items");
            for (int k = 0; k < itemArray.length(); k++) {
                JSONObject itemObject = itemArray.getJSONObject(k);
                orderModel.setQuantity(itemObject.optInt("quantity"));
                // "item" and "_id" are required on every element, so a bad early element fails the
                // parse even though later ones would overwrite it.
                orderModel.setItem(itemObject.getString("item"));
                orderModel.setScheduleId(itemObject.getString("_id"));
            }
            orderList.add(orderModel);
        } catch (JSONException e) {
            e.printStackTrace();
            orderList = null;
        }
        return orderList;
    }

    /**
     * Reads data.bookings and keeps only each booking's id and status.
     */
    public static List<ParcelledModel> parseParcelled(String response) {
        List<ParcelledModel> parcelList = null;
        try {
            JSONObject mainObject = new JSONObject(response);

            JSONObject dataObject = mainObject.getJSONObject("data");
            JSONArray bookingsArray = dataObject.getJSONArray("bookings");

            parcelList = new ArrayList<>();
            for (int i = 0; i < bookingsArray.length(); i++) {
                JSONObject bookingObject = bookingsArray.getJSONObject(i);
                ParcelledModel parcelledModel = new ParcelledModel();
                parcelledModel.setBooking_id(bookingObject.getString("booking_id"));
                parcelledModel.setStatus(bookingObject.getString("status"));
                parcelList.add(parcelledModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            parcelList = null;
        }
        return parcelList;
    }

    /**
     * Takes the status of the first shipment of the first booking, as a one-element list.
     */
    public static List<ParcelledStatusModel> parseParcelledStatus(String response) {
        List<ParcelledStatusModel> statusList = null;
        try {

            // The list is created before parsing, but the catch still replaces it with null on
            // failure.
            statusList = new ArrayList<>();
            JSONObject mainObject = new JSONObject(response);

            JSONObject dataObject = mainObject.getJSONObject("data");
            JSONArray bookingsArray = dataObject.getJSONArray("bookings");
            // getJSONObject(0) throws JSONException when the array is empty, so a response with no
            // bookings or no shipments returns null rather than an empty list.
            JSONObject firstObject = bookingsArray.getJSONObject(0);

            JSONArray shipmentsArray = firstObject.getJSONArray("shipments");
            JSONObject shipmentObject = shipmentsArray.getJSONObject(0);
            ParcelledStatusModel statusModel = new ParcelledStatusModel();
            statusModel.setStatus(shipmentObject.getString("status"));
            statusList.add(statusModel);

        } catch (JSONException e) {
            e.printStackTrace();
            statusList = null;
        }
        return statusList;
    }

    /**
     * Follows the same data.bookings[0].shipments[0] path as parseParcelledStatus, then turns each
     * entry of that shipment's "trackings" array into a ParcelledTrackingModel in array order.
     */
    public static List<ParcelledTrackingModel> parseParcelledTracking(String response) {
        List<ParcelledTrackingModel> trackingList = null;
        try {
            JSONObject mainObject = new JSONObject(response);

            JSONObject dataObject = mainObject.getJSONObject("data");
            JSONArray bookingsArray = dataObject.getJSONArray("bookings");
            JSONObject firstObject = bookingsArray.getJSONObject(0);

            JSONArray shipmentsArray = firstObject.getJSONArray("shipments");
            JSONObject shipmentObject = shipmentsArray.getJSONObject(0);
            JSONArray trackingItemsArray = shipmentObject.getJSONArray("trackings");
            trackingList = new ArrayList<>();
            
            for (int i = 0; i < trackingItemsArray.length(); i++) {
                JSONObject trackingItemsObjects = trackingItemsArray.getJSONObject(i);
                ParcelledTrackingModel trackingModel = new ParcelledTrackingModel();
                // Each tracking entry needs all four of "city", "message", "tag" and "timestamp".
                trackingModel.setCity(trackingItemsObjects.getString("city"));
                trackingModel.setMessage(trackingItemsObjects.getString("message"));
                trackingModel.setTag(trackingItemsObjects.getString("tag"));
                trackingModel.setTimestamp(trackingItemsObjects.getString("timestamp"));
                trackingList.add(trackingModel);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            trackingList = null;
        }
        return trackingList;
    }

    /**
     * Reads the "trophyTitles" array. Each title needs a name, an icon URL and a platform.
     */
    public static List<PSNModel> parsePSN(String response) {
        List<PSNModel> psnList = null;
        try {
            JSONObject mainObj = new JSONObject(response);
            JSONArray mainArray = mainObj.getJSONArray("trophyTitles");
            psnList = new ArrayList<>();
            
            for (int i = 0; i < mainArray.length(); i++) {
                JSONObject trophyTitle = mainArray.getJSONObject(i);
                PSNModel psnModel = new PSNModel();
                psnModel.setTrophyTitleName(trophyTitle.getString("trophyTitleName"));
                psnModel.setTrophyTitleIconUrl(trophyTitle.getString("trophyTitleIconUrl"));
                // The key and setter are spelled "Platfrom", so the JSON must use that exact
                // spelling.
                psnModel.setTrophyTitlePlatfrom(trophyTitle.getString("trophyTitlePlatfrom"));

                // "comparedUser" is optional: when absent or not an object, the progress, trophy
                // counts and update date stay unset. When present, all of its fields, including
                // every earnedTrophies count, are required.
                if (trophyTitle.optJSONObject("comparedUser") != null) {
                    JSONObject comparedUserObject = trophyTitle.optJSONObject("comparedUser");
                    psnModel.setProgress(comparedUserObject.getString("progress"));
                    JSONObject earnedTrophiesObject = comparedUserObject.getJSONObject("earnedTrophies");
                    // The trophy counts are read with getString and stored as strings.
                    psnModel.setPlatinum(earnedTrophiesObject.getString("platinum"));
                    psnModel.setGold(earnedTrophiesObject.getString("gold"));
                    psnModel.setSilver(earnedTrophiesObject.getString("silver"));
                    psnModel.setBronze(earnedTrophiesObject.getString("bronze"));
                    psnModel.setLastUpdateDate(comparedUserObject.getString("lastUpdateDate"));
                }
                psnList.add(psnModel);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            psnList = null;
        }
        return psnList;
    }

    /**
     * Builds one PSNModel holding only the avatar URL and online id. The bare block just scopes
     * the local model.
     */
    public static List<PSNModel> parsePSNProfile(String response) {
        List<PSNModel> psnProfilesList = null;
        try {
            JSONObject mainObj = new JSONObject(response);
            
            psnProfilesList = new ArrayList<>();
            {
                PSNModel psnModel = new PSNModel();
                psnModel.setAvatarUrl(mainObj.getString("avatarUrl"));
                psnModel.setOnlineId(mainObj.getString("onlineId"));
                psnProfilesList.add(psnModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            psnProfilesList = null;
        }
        return psnProfilesList;
    }

    /**
     * Reads the link result: the "error" flag and "profileId", both required.
     */
    public static List<PSNResponseModel> parsePSNResponse(String response) {
        List<PSNResponseModel> psnResponseList = null;
        try {
            JSONObject mainObject = new JSONObject(response);
            psnResponseList = new ArrayList<>();
            PSNResponseModel psnResponseModel = new PSNResponseModel();
            psnResponseModel.setError(mainObject.getBoolean("error"));
            psnResponseModel.setProfileId(mainObject.getString("profileId"));
            psnResponseList.add(psnResponseModel);

        } catch (JSONException e) {
            e.printStackTrace();
            psnResponseList = null;
        }
        return psnResponseList;
    }

    /**
     * Expects a bare array of purchase records. Each record's outer "item" holds the shipping
     * status and booking id, and the inner "item" holds the game.
     */
    public static List<PurchasesModel> parsePurchases(String response) {
        List<PurchasesModel> purchasesList = null;
        try {
            JSONArray mainArray = new JSONArray(response);
            purchasesList = new ArrayList<>();
            for (int i = 0; i < mainArray.length(); i++) {
                PurchasesModel purchaseModel = new PurchasesModel();
                JSONObject purchaseObj = mainArray.getJSONObject(i);
                purchaseModel.setPaymentDate(purchaseObj.getString("paymentDate"));
                purchaseModel.setPaymentSystemId(purchaseObj.getString("paymentSystemId"));
                // The shipping address is looked up with optJSONObject; its "fullAddress", "city"
                // and "country" are kept, as "" when absent. "paymentDate", "paymentSystemId" and
                // the outer and nested "item" objects are required.
                JSONObject shippingObj = purchaseObj.optJSONObject("shippingAddress");
                // Replacing a missing address with an empty object lets the three optString calls
                // below run without a null check.
                if (shippingObj == null) {
                    shippingObj = new JSONObject();
                }
                purchaseModel.setFullAddress(shippingObj.optString("fullAddress"));
                purchaseModel.setCity(shippingObj.optString("city"));
                purchaseModel.setCountry(shippingObj.optString("country"));
                JSONObject itemsObj = purchaseObj.getJSONObject("item");
                purchaseModel.setStatus(itemsObj.optString("status"));
                purchaseModel.setShipperBookingId(itemsObj.optString("shipperBookingId"));
                JSONObject itemObj = itemsObj.getJSONObject("item");
                // All inner game fields are optional here, so a missing "price" gives 0 and a
                // missing "_id" gives "".
                purchaseModel.set_id(itemObj.optString("_id"));
                purchaseModel.setName(itemObj.optString("name"));
                purchaseModel.setSeller(itemObj.optString("owner"));
                purchaseModel.setPlatform(itemObj.optString("category"));
                purchaseModel.setCoverImage(itemObj.optString("coverImage"));
                purchaseModel.setDiscQuality(itemObj.optString("itemQuality"));
                purchaseModel.setPrice(itemObj.optInt("price"));
                purchasesList.add(purchaseModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            purchasesList = null;
        }
        return purchasesList;
    }

    /**
     * Mirrors parsePurchases for the seller's side without the shipping address, so these models
     * keep no address fields.
     */
    public static List<PurchasesModel> parseSales(String response) {
        List<PurchasesModel> salesList = null;
        try {
            JSONArray mainArray = new JSONArray(response);
            salesList = new ArrayList<PurchasesModel>();
            for (int i = 0; i < mainArray.length(); i++) {
                PurchasesModel purchaseModel = new PurchasesModel();
                JSONObject purchaseObj = mainArray.getJSONObject(i);
                purchaseModel.setPaymentDate(purchaseObj.getString("paymentDate"));
                purchaseModel.setPaymentSystemId(purchaseObj.getString("paymentSystemId"));
                JSONObject itemsObj = purchaseObj.getJSONObject("item");
                purchaseModel.setStatus(itemsObj.optString("status"));
                purchaseModel.setShipperBookingId(itemsObj.optString("shipperBookingId"));
                JSONObject itemObj = itemsObj.getJSONObject("item");
                purchaseModel.set_id(itemObj.optString("_id"));
                purchaseModel.setName(itemObj.optString("name"));
                purchaseModel.setSeller(itemObj.optString("owner"));
                purchaseModel.setPlatform(itemObj.optString("category"));
                purchaseModel.setCoverImage(itemObj.optString("coverImage"));
                purchaseModel.setDiscQuality(itemObj.optString("itemQuality"));
                purchaseModel.setPrice(itemObj.optInt("price"));
                salesList.add(purchaseModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            salesList = null;
        }
        return salesList;
    }

    /**
     * Reads the "data" array of sale stories. Each story nests the seller's profile in a required
     * "owner" object.
     */
    public static List<StoryModel> parseStory(String response) {
        List<StoryModel> storyList = null;
        try {
            JSONObject mainObj = new JSONObject(response);
            JSONArray dataArray = mainObj.getJSONArray("data");
            storyList = new ArrayList<>();
            for (int i = 0; i < dataArray.length(); i++) {
                StoryModel storyModel = new StoryModel();
                JSONObject dataJSONObject = dataArray.getJSONObject(i);
                JSONObject ownerJSONObject = dataJSONObject.getJSONObject("owner");
                storyModel.setUserId(ownerJSONObject.getString("_id"));
                storyModel.setProfilePicture(ownerJSONObject.getString("profilePicture"));
                storyModel.setProfileName(ownerJSONObject.getString("profileName"));
                // Both "xboxId" and "psnId" are required, so a story whose owner lacks either one
                // makes the whole list null.
                storyModel.setXboxId(ownerJSONObject.getString("xboxId"));
                storyModel.setPsnId(ownerJSONObject.getString("psnId"));
                storyModel.setRating(ownerJSONObject.getInt("rating"));
                storyModel.setHanchuScore(ownerJSONObject.getInt("hanchuScore"));
                // "soldPrice" must convert to int, while "soldOn" and "remarks" are required
                // strings.
                storyModel.setSoldPrice(dataJSONObject.getInt("soldPrice"));
                storyModel.setSoldOn(dataJSONObject.getString("soldOn"));
                storyModel.setRemarks(dataJSONObject.getString("remarks"));
                storyList.add(storyModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            storyList = null;
        }
        return storyList;
    }

    /**
     * Builds one RegisterModel from the login or registration response.
     */
    public static List<RegisterModel> parseToken(String response) {
        List<RegisterModel> TokenList = null;
        try {
            JSONObject tokenObj = new JSONObject(response);
            TokenList = new ArrayList<>();
            
            RegisterModel tokenModel = new RegisterModel();
            tokenModel.setStatus(tokenObj.getString("status"));
            // "message" is optional and becomes "" when absent, "expiresIn" (seconds) 0. "status",
            // "token" and "id" are required.
            tokenModel.setMessage(tokenObj.optString("message"));
            tokenModel.setToken(tokenObj.getString("token"));
            tokenModel.setUserId(tokenObj.getString("id"));
            tokenModel.setExpiresIn(tokenObj.optInt("expiresIn"));

            TokenList.add(tokenModel);
        } catch (JSONException e) {
            e.printStackTrace();
            TokenList = null;
        }
        return TokenList;
    }

    /**
     * Builds one UserIdModel. "error" and "id" are required, while "message" falls back to "".
     */
    public static List<UserIdModel> parseUserId(String response) {
        List<UserIdModel> userList = null;
        try {
            JSONObject userObj = new JSONObject(response);
            userList = new ArrayList<>();
            
            UserIdModel userIdModel = new UserIdModel();
            userIdModel.setError(userObj.getBoolean("error"));
            userIdModel.setMessage(userObj.optString("message"));
            userIdModel.setId(userObj.getString("id"));
            
            userList.add(userIdModel);
        } catch (JSONException e) {
            e.printStackTrace();
            userList = null;
        }
        return userList;
    }

    /**
     * Reads a profile object where only "email" is required. The other fields fall back to "", 0
     * or false.
     */
    public static List<UserModel> parseUser(String response) {
        List<UserModel> userList = null;
        try {
            JSONObject mainObj = new JSONObject(response);
            userList = new ArrayList<>();
            UserModel userModel = new UserModel();
            userModel.setProfileName(mainObj.optString("profileName"));
            userModel.setProfilePicture(mainObj.optString("profilePicture"));
            userModel.setHanchuScore(mainObj.optInt("hanchuScore"));
            userModel.setRating(mainObj.optInt("rating"));
            userModel.setEmail(mainObj.getString("email"));
            userModel.setPhone(mainObj.optString("phone"));
            userModel.setGender(mainObj.optString("gender"));
            // optBoolean makes a missing "notifications" flag read as false.
            userModel.setNotifications(mainObj.optBoolean("notifications"));
            userModel.setAge(mainObj.optInt("age"));
            userList.add(userModel);
        } catch (JSONException e) {
            e.printStackTrace();
            userList = null;
        }
        return userList;
    }

    /**
     * Reads the "reviews" array. The rating and comment come from the review itself, and the name,
     * picture and id come from its required "reviewer" object.
     */
    public static List<UserReviewModel> parseUserReview(String response) {
        List<UserReviewModel> userReviewlist = null;
        try {
            JSONObject mainObj = new JSONObject(response);
            JSONArray mainArray = mainObj.getJSONArray("reviews");
            userReviewlist = new ArrayList<>();

            for (int i = 0; i < mainArray.length(); i++) {
                UserReviewModel reviewModel = new UserReviewModel();
                JSONObject mainObject = mainArray.getJSONObject(i);
                reviewModel.setRating(mainObject.optInt("rating"));
                reviewModel.setComment(mainObject.optString("comment"));
                JSONObject reviewerObject = mainObject.getJSONObject("reviewer");
                reviewModel.setProfilePicture(reviewerObject.optString("profilePicture"));
                reviewModel.setProfileName(reviewerObject.optString("profileName"));
                // The stored _id is the reviewer's id, not the review's.
                reviewModel.set_id(reviewerObject.optString("_id"));
                userReviewlist.add(reviewModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            userReviewlist = null;
        }
        return userReviewlist;
    }

    /**
     * Reads data.wishList. Each entry wraps the game in a required "item" object and produces a
     * GameModel.
     */
    public static List<GameModel> parseWishlist(String response) {
        List<GameModel> wishList = null;
        try {
            JSONObject mainObj = new JSONObject(response);
            JSONObject dataObject = mainObj.getJSONObject("data");
            JSONArray wishListArray = dataObject.getJSONArray("wishList");
            wishList = new ArrayList<>();

            for (int i = 0; i < wishListArray.length(); i++) {
                JSONObject itemObject = wishListArray.getJSONObject(i);
                JSONObject itemOfWishObject = itemObject.getJSONObject("item");
                GameModel gameModel = new GameModel();
                gameModel.set_id(itemOfWishObject.optString("_id"));
                gameModel.setName(itemOfWishObject.optString("name"));
                gameModel.setSeller(itemOfWishObject.optString("owner"));
                gameModel.setPlatform(itemOfWishObject.optString("category"));
                gameModel.setCoverImage(itemOfWishObject.optString("coverImage"));
                // Unlike parseGame, "itemQuality" is taken as a string here, so its text is kept
                // without any conversion to int.
                gameModel.setDiscQuality(itemOfWishObject.optString("itemQuality"));
                // "price" is the only required game field in a wishlist entry. A missing or
                // non-numeric price makes the whole wishlist null.
                gameModel.setPrice(itemOfWishObject.getInt("price"));
                wishList.add(gameModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            wishList = null;
        }
        return wishList;
    }

    /**
     * Reads the "titles" array. Each title needs all five fields, and the counts and last-played
     * value are kept as strings.
     */
    public static List<XboxModel> parseXbox(String response) {
        List<XboxModel> xboxlist = null;

        try {
            JSONObject mainObj = new JSONObject(response);
            JSONArray mainArray = mainObj.getJSONArray("titles");
            xboxlist = new ArrayList<XboxModel>();

            for (int i = 0; i < mainArray.length(); i++) {
                JSONObject titlesObj = mainArray.getJSONObject(i);
                XboxModel xbox = new XboxModel();
                xbox.setName(titlesObj.getString("name"));
                xbox.setTitleId(titlesObj.getString("titleId"));
                xbox.setTotalAchievements(titlesObj.getString("totalAchievements"));
                xbox.setTotalGamerscore(titlesObj.getString("totalGamerscore"));
                xbox.setLastPlayed(titlesObj.getString("lastPlayed"));
                xboxlist.add(xbox);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            xboxlist = null;
        }
        return xboxlist;
    }

    /**
     * Builds one RedeemModel from the two score fields, both required and read as strings.
     */
    public static List<RedeemModel> parseRedeem(String response) {
        List<RedeemModel> redeemList = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            redeemList = new ArrayList<>();
            
            RedeemModel redeemModel = new RedeemModel();
            redeemModel.setMonetizableScore(jsonObject.getString("monetizableScore"));
            redeemModel.setMonetizedScore(jsonObject.getString("monetizedScore"));
            
            redeemList.add(redeemModel);
        } catch (JSONException e) {
            e.printStackTrace();
            redeemList = null;
        }
        return redeemList;
    }
	
}
