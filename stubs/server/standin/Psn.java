/*
 * STAND-IN SERVER: not part of the app. The app's PSN API (psn.service.example and
 * psnapi.storefront.example): sign in with a PSN email and password, a player's profile, their games
 * with trophies, and the avatar and trophy icons those link to, over a small list of accounts
 * (data/psn.json). A wrong login is refused (401, no profileId).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer.Call;
import standin.StandInServer.Part;
import standin.StandInServer.Reply;

import static standin.Backend.o;

final class Psn extends Part {
    private static final JSONArray ACCOUNTS = Data.json("psn.json").optJSONArray("accounts");

    Psn() {
        on("POST", "/api/psn/login", this::login);
        on("GET", "/api/psn/{}/trophies", this::trophies);
        on("GET", "/api/psn/{}", c -> {
            JSONObject a = Data.find(ACCOUNTS, "onlineId", c.var(0));
            return a == null ? Reply.notFound() : Reply.json(o("onlineId", a.optString("onlineId"),
                    "avatarUrl", "https://" + c.host + "/avatar/" + a.optString("onlineId") + ".png"));
        });
        on("GET", "/avatar/{}", c -> Data.find(ACCOUNTS, "onlineId", c.var(0).replaceFirst("\\.png$", "")) == null
                ? Reply.notFound() : Data.image("psn-avatar.png"));
        on("GET", "/trophy/{}", c -> Data.image("trophy.png"));
    }

    Reply login(Call c) {
        JSONObject a = Data.find(ACCOUNTS, "email", Backend.text(c, "email"));
        if (a == null || !a.optString("password").equals(c.param("password"))) {
            return Reply.json(401, o("error", true, "message", "Invalid email or password"));
        }
        return Reply.json(o("error", false, "profileId", a.optString("onlineId")));
    }

    /** The player's games with their trophy counts, each icon linked to this host. */
    Reply trophies(Call c) {
        JSONObject a = Data.find(ACCOUNTS, "onlineId", c.var(0));
        if (a == null) return Reply.notFound();
        JSONArray titles = new JSONArray();
        JSONArray own = a.optJSONArray("trophyTitles");
        for (int i = 0; i < own.length(); i++) {
            JSONObject t = Backend.copy(own.optJSONObject(i));
            Backend.set(t, "trophyTitleIconUrl", "https://" + c.host + "/trophy/" + t.optString("npCommunicationId") + ".png");
            Backend.set(t.optJSONObject("comparedUser"), "onlineId", a.optString("onlineId"));
            titles.put(t);
        }
        return Reply.json(o("totalResults", titles.length(), "offset", 0, "limit", 100, "trophyTitles", titles));
    }
}
