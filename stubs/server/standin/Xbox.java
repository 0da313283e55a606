/*
 * STAND-IN SERVER: not part of the app. xboxapi.com (gamertag to XUID, a player's Xbox 360 and Xbox
 * One games) and the gamertag avatars of avatar-ssl.xboxlive.com, over a small list of accounts with
 * their games (data/xbox.json). An unknown gamertag or XUID gets 404.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import standin.StandInServer.Call;
import standin.StandInServer.Part;
import standin.StandInServer.Reply;

final class Xbox extends Part {
    private static final JSONArray ACCOUNTS = Data.json("xbox.json").optJSONArray("accounts");

    Xbox() {
        on("GET", "/v2/xuid/{}", c -> {
            JSONObject a = Data.find(ACCOUNTS, "gamertag", c.var(0));
            return a == null ? missing("Gamertag not found")
                    : new Reply(200, "text/plain", a.optString("xuid").getBytes(StandardCharsets.UTF_8));
        });
        on("GET", "/v2/{}/{}", this::games);
        on("GET", "/avatar/{}/avatar-body.png", c -> Data.find(ACCOUNTS, "gamertag", c.var(0)) == null
                ? Reply.notFound() : Data.image("xbox-avatar.png"));
    }

    /** The titles a player has played on one console: "xbox360games" or "xboxonegames". */
    Reply games(Call c) {
        JSONObject a = Data.find(ACCOUNTS, "xuid", c.var(0));
        JSONArray titles = a == null ? null : a.optJSONArray(c.var(1));
        if (titles == null || !c.var(1).matches("xbox360games|xboxonegames")) return missing("Not found");
        return Reply.json(Backend.o("titles", titles,
                "pagingInfo", Backend.o("continuationToken", JSONObject.NULL, "totalRecords", titles.length())));
    }

    private static Reply missing(String message) {
        return Reply.json(404, Backend.o("success", false, "error_message", message));
    }
}
