/*
 * STAND-IN SERVER: not part of the app. thegamesdb.net's legacy XML API over a small game list of
 * its own (data/gamesdb.json): GetGamesList.php searches by name (and platform), GetGame.php gives
 * one game's details, and the box-art links it implies are served as images.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

import standin.StandInServer.Call;
import standin.StandInServer.Part;
import standin.StandInServer.Reply;

final class GamesDb extends Part {
    private static final JSONObject DATA = Data.json("gamesdb.json");

    GamesDb() {
        on("GET", "/api/GetGamesList.php", this::search);
        on("GET", "/api/GetGame.php", this::game);
        on("GET", "/banners/boxart/thumb/original/front/{}", this::boxart);
        on("GET", "/banners/boxart/original/front/{}", this::boxart);
    }

    static JSONObject game(String id) {
        return Data.find(DATA.optJSONArray("games"), "id", id);
    }

    static String cover(String id) {
        return "http://thegamesdb.net/banners/boxart/thumb/original/front/" + id + "-1.jpg";
    }

    /** Games whose title holds every word of "name"; a known platform name narrows them. */
    Reply search(Call c) {
        String name = c.param("name") == null ? "" : c.param("name").trim().toLowerCase();
        String platform = c.param("platform") == null ? "" : c.param("platform").trim();
        boolean known = false;
        JSONArray platforms = DATA.optJSONArray("platforms");
        for (int i = 0; i < platforms.length(); i++) known |= platforms.optString(i).equalsIgnoreCase(platform);
        StringBuilder xml = new StringBuilder();
        JSONArray games = DATA.optJSONArray("games");
        for (int i = 0; i < games.length() && !name.isEmpty(); i++) {
            JSONObject g = games.optJSONObject(i);
            if (known && !g.optString("Platform").equalsIgnoreCase(platform)) continue;
            boolean all = true;
            for (String word : name.split("\\s+")) all &= g.optString("GameTitle").toLowerCase().contains(word);
            if (!all) continue;
            xml.append("<Game>");
            for (String key : new String[]{"id", "GameTitle", "ReleaseDate", "Platform"}) element(xml, key, g.optString(key));
            xml.append("</Game>\n");
        }
        return data(xml);
    }

    /** One game, every field its record has, as TheGamesDB's GetGame.php writes them. */
    Reply game(Call c) {
        JSONObject g = game(c.param("id") == null ? "" : c.param("id").trim());
        StringBuilder xml = new StringBuilder();
        if (g != null) {
            xml.append("<baseImgUrl>http://thegamesdb.net/banners/</baseImgUrl>\n<Game>\n");
            for (Iterator<String> keys = g.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONArray list = g.optJSONArray(key);
                if (list == null) {
                    if (g.optString(key).isEmpty()) continue;
                    element(xml, key, g.optString(key));
                } else {
                    xml.append("<").append(key).append(">");
                    for (int i = 0; i < list.length(); i++) element(xml, "genre", list.optString(i));
                    xml.append("</").append(key).append(">");
                }
                xml.append('\n');
            }
            xml.append("<Images><boxart side=\"front\">boxart/original/front/").append(g.optString("id"))
                    .append("-1.jpg</boxart></Images>\n</Game>\n");
        }
        return data(xml);
    }

    Reply boxart(Call c) {
        String id = c.var(0).replaceFirst("-1\\.jpg$", "");
        return game(id) == null ? Reply.notFound() : Data.image("boxart-" + id + ".png");
    }

    private static Reply data(StringBuilder games) {
        return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Data>\n" + games + "</Data>\n");
    }

    private static void element(StringBuilder xml, String tag, String text) {
        xml.append('<').append(tag).append('>').append(text.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;")).append("</").append(tag).append('>');
    }
}
