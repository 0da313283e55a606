package com.bradevik.hanchu.game;

import com.bradevik.hanchu.TestUser;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The tests' own data in the stand-in backend, put there through the app's transport. */
final class Market {
    private static final List<User> USERS = new ArrayList<>();
    private static final List<String> ITEMS = new ArrayList<>();

    /** A user signed in to the backend, who lists games and adds addresses. */
    static final class User extends TestUser {

        private User(TestUser user) {
            super(user);
            USERS.add(this);
        }

        @Override
        public User signIn() {
            super.signIn();
            return this;
        }

        JSONObject call(String method, String path, String... params) throws Exception {
            return new JSONObject(send(method, path, params));
        }

        /** Lists a public game with three photos; returns its id. */
        String list(String name, String platform, String genre, int price) throws Exception {
            String id = call("POST", "item", "name", name, "category", platform, "genre", genre, "price", String.valueOf(price),
                    "itemQuality", "3", "visibility", "Public", "publisher", "Test House", "censorRating", "T - Teen",
                    "rating", "8", "description", "A game " + name + ".", "remarks", "Kept in its case.",
                    "coverImage", "http://thegamesdb.net/banners/boxart/thumb/original/front/1002-1.jpg",
                    "images[0][link]", "https://api.marketplace.example/uploads/photo-1.png",
                    "images[1][link]", "https://api.marketplace.example/uploads/photo-2.png",
                    "images[2][link]", "https://api.marketplace.example/uploads/photo-3.png").getString("_id");
            ITEMS.add(id);
            return id;
        }

        String address(String name) throws Exception {
            return call("POST", "user/" + id + "/address/", "name", name, "country", "India", "state", "Karnataka",
                    "fullAddress", "12 Main Road", "city", "Bengaluru", "pinCode", "560038", "contactNumber", "9845012345")
                    .getString("_id");
        }
    }

    private Market() {
    }

    /** A new user, logged in as LoginActivity does it. */
    static User newUser() throws IOException {
        return new User(TestUser.create());
    }

    /** A user of the start data, logged in. */
    static User login(String facebookId, String email) throws IOException {
        return new User(TestUser.login(facebookId, email));
    }

    /** Takes the tests' listings off the market (whoever owns them now), so other tests see the start data. */
    static void removeListings() {
        for (String id : ITEMS) {
            for (User user : USERS) user.send("DELETE", "item/" + id);
        }
        ITEMS.clear();
        USERS.clear();
    }
}
