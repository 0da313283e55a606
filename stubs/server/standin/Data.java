/*
 * STAND-IN SERVER: not part of the app. Reads the stand-in parts' start data: JSON files and small
 * images under stubs/server/standin/data, a path relative to the working directory (the project root).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

final class Data {
    private static final Path DIR = Paths.get("stubs/server/standin/data");

    private Data() {
    }

    /** The file's bytes, or null when there is no such file. */
    static byte[] bytes(String name) {
        try {
            Path file = DIR.resolve(name);
            return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    static JSONObject json(String name) {
        byte[] b = bytes(name);
        if (b == null) throw new IllegalStateException("stand-in data not found: " + DIR.toAbsolutePath().resolve(name));
        try {
            return new JSONObject(new String(b, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalStateException("bad stand-in data " + name + ": " + e.getMessage());
        }
    }

    /** An image of data/img, as the reply to a GET; 404 when missing. */
    static StandInServer.Reply image(String name) {
        byte[] b = name.contains("/") ? null : bytes("img/" + name);
        return b == null ? StandInServer.Reply.notFound() : new StandInServer.Reply(200, imageType(b), b);
    }

    static String imageType(byte[] b) {
        return b.length > 1 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 ? "image/jpeg" : "image/png";
    }

    /** The object of the array whose key holds the given text, or null. */
    static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null && o.optString(key).equalsIgnoreCase(value)) return o;
        }
        return null;
    }
}
