/*
 * STAND-IN SERVER: not part of the app. The backend's users: sign-in (a token per login), profiles
 * and their settings, follows, seller reviews, and feedback.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.StandInServer.Call;
import standin.StandInServer.Reply;

import static standin.Backend.*;

final class BackendUsers {
    private static final String[] TEXT = {"profileName", "profilePicture", "phone", "gender", "psnId", "xboxId"};

    private BackendUsers() {
    }

    static void routes(Backend b) {
        b.on("POST", "/api/auth/login", BackendUsers::login);
        b.on("GET", "/api/user/{}/followers/", c -> follows(c, "following", "follower", "followers", "followedOn"));
        b.on("GET", "/api/user/{}/following/", c -> follows(c, "follower", "following", "following", "followingFrom"));
        b.on("POST", "/api/user/{}/follow/{}", BackendUsers::follow);
        b.on("DELETE", "/api/user/{}/unfollow/{}", BackendUsers::unfollow);
        b.on("GET", "/api/user/{}/reviews/", BackendUsers::reviews);
        b.on("POST", "/api/user/{}/review/", BackendUsers::review);
        b.on("GET", "/api/user/{}", BackendUsers::profile);
        b.on("PUT", "/api/user/{}", BackendUsers::update);
        b.on("POST", "/api/feedback", BackendUsers::feedback);
        b.on("GET", "/api/feedback", c -> Reply.json(o("feedback", arr(all("feedback")))));
    }

    /** Finds the user by facebookId (else by email) or creates one; answers with a fresh token. */
    static Reply login(Call c) {
        String email = text(c, "email"), id = text(c, "facebookId");
        if (email.isEmpty() || id.isEmpty()) return Reply.json(400, o("status", "error", "message", "Email and id are required"));
        JSONObject u = first("users", "facebookId", id);
        if (u == null) {
            for (JSONObject other : all("users")) {
                if (other.optString("email").equalsIgnoreCase(email)) u = other;
            }
            if (u != null && !u.optString("facebookId").isEmpty()) {
                return Reply.json(401, o("status", "error", "message", "This email belongs to another account"));
            }
        }
        boolean created = u == null;
        if (created) {
            String username = text(c, "username").isEmpty() ? email : text(c, "username");
            u = add("users", o("email", email, "profileName", username.replaceAll("@.*", ""),
                    "profilePicture", "https://graph.facebook.com/" + id + "/picture?type=large", "phone", "", "gender", "",
                    "age", 0, "notifications", true, "consoles", new JSONArray(), "psnId", "", "xboxId", "", "hanchuScore", 0));
        }
        set(u, "facebookId", id, "loginType", text(c, "loginType"));
        String uid = u.optString("_id");
        return Reply.json(o("status", "success", "message", created ? "User registered" : "Login successful",
                "token", newToken(uid), "id", uid, "expiresIn", TOKEN_SECONDS));
    }

    static Reply profile(Call c) {
        JSONObject u = user(c.var(0));
        return u == null ? Reply.notFound() : Reply.json(set(copy(u), "rating", rating(c.var(0))));
    }

    /** Saves the profile fields sent (settings, console list, PSN and Xbox ids). */
    static Reply update(Call c) {
        Reply no = guard(c, c.var(0));
        if (no != null) return no;
        Map<String, Object> changes = new HashMap<>();
        for (String key : TEXT) if (c.params.containsKey(key)) changes.put(key, text(c, key));
        if (c.params.containsKey("age")) {
            try {
                int age = Integer.parseInt(text(c, "age"));
                if (age < 5 || age > 100) throw new NumberFormatException();
                changes.put("age", age);
            } catch (NumberFormatException e) {
                return err("Please enter an age from 5 to 100");
            }
        }
        if (c.params.containsKey("notifications")) changes.put("notifications", "true".equals(text(c, "notifications")));
        TreeMap<Integer, String> consoles = new TreeMap<>();
        for (String key : c.params.keySet()) {
            if (key.matches("consoles\\[\\d+]")) consoles.put(Integer.parseInt(key.replaceAll("\\D", "")), text(c, key));
        }
        if (!consoles.isEmpty()) changes.put("consoles", arr(consoles.values()));
        for (Map.Entry<String, Object> e : changes.entrySet()) set(user(c.var(0)), e.getKey(), e.getValue());
        return ok("Your profile has been updated");
    }

    static Reply follows(Call c, String mine, String other, String listKey, String dateKey) {
        if (user(c.var(0)) == null) return Reply.notFound();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : where("follows", mine, c.var(0))) {
            list.add(o(dateKey, f.optString("since"), other, card(f.optString(other))));
        }
        return Reply.json(o("data", o(listKey, arr(list))));
    }

    static Reply follow(Call c) {
        Reply no = guard(c, c.var(0));
        if (no != null) return no;
        String me = c.var(0), other = c.var(1);
        if (user(other) == null) return err("User not found");
        if (me.equals(other)) return err("You cannot follow yourself");
        if (first("follows", "follower", me, "following", other) != null) return err("You already follow " + name(other));
        add("follows", o("follower", me, "following", other, "since", now()));
        alert(other, "info", name(me) + " started following you.");
        return ok("You are now following " + name(other));
    }

    static Reply unfollow(Call c) {
        Reply no = guard(c, c.var(0));
        if (no != null) return no;
        JSONObject f = first("follows", "follower", c.var(0), "following", c.var(1));
        if (f == null) return err("You do not follow " + (user(c.var(1)) == null ? "this user" : name(c.var(1))));
        all("follows").remove(f);
        return ok("You have unfollowed " + name(c.var(1)));
    }

    static Reply reviews(Call c) {
        if (user(c.var(0)) == null) return Reply.notFound();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : where("reviews", "seller", c.var(0))) {
            JSONObject reviewer = card(r.optString("reviewer"));
            list.add(o("_id", r.optString("_id"), "rating", r.optInt("rating"), "comment", r.optString("comment"),
                    "reviewer", o("_id", reviewer.optString("_id"), "profilePicture", reviewer.optString("profilePicture"),
                            "profileName", reviewer.optString("profileName"))));
        }
        Collections.reverse(list);
        return Reply.json(o("reviews", arr(list)));
    }

    /** A buyer reviews a seller they bought from; their "Review" actions for that seller are done. */
    static Reply review(Call c) {
        Reply no = guard(c, c.var(0));
        if (no != null) return no;
        String me = c.var(0), seller = text(c, "seller");
        if (!text(c, "reviewer").isEmpty() && !text(c, "reviewer").equals(me)) return err("You can only review as yourself");
        if (user(seller) == null) return err("Seller not found");
        if (!BackendOrders.boughtFrom(me, seller)) return err("You can only review sellers you bought from");
        float stars;
        try {
            stars = Float.parseFloat(text(c, "rating"));
        } catch (NumberFormatException e) {
            stars = 0;
        }
        if (stars < 1 || stars > 5) return err("Please rate the seller from 1 to 5 stars");
        add("reviews", o("seller", seller, "reviewer", me, "rating", Math.round(stars), "comment", text(c, "comment"), "createdOn", now()));
        for (JSONObject a : where("alerts", "user", me, "action", "Review", "seller", seller)) set(a, "isActionTaken", true);
        alert(seller, "info", name(me) + " rated you " + Math.round(stars) + " stars.");
        return ok("Thanks for reviewing " + name(seller));
    }

    static Reply feedback(Call c) {
        if (text(c, "message").isEmpty()) return err("Please write your feedback");
        add("feedback", o("name", text(c, "name"), "email", text(c, "email"), "message", text(c, "message"),
                "type", text(c, "type"), "user", me(c), "createdOn", now()));
        return ok("Thanks for your feedback");
    }
}
