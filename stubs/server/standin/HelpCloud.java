/*
 * STAND-IN SERVER: not part of the app. The help library's cloud (com.pribevan.sdk): its sync host
 * (cloud.helpsdk.example, also serving the assets), its user host (api.service.example, under
 * /-/sdk/, shared with the app's backend) and its events host (cloud.events-sdk.example). Content
 * comes from data/helpcloud.json; posted users and events are kept in memory. Every call must carry
 * the api key set by -Dhelpcloud.apiKey (default "demo-help-key"), else it is refused with 401.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HelpCloud extends StandInServer.Part {
    static final String[] SYNC_KEYS = {"screens", "overlays", "questions", "qGroups", "pref", "metrics"};

    private static final Map<String, JSONObject> USERS = new LinkedHashMap<>();
    private static final List<JSONObject> BATCHES = new ArrayList<>();

    private final JSONObject content;

    private HelpCloud() {
        content = Data.json("helpcloud.json");
        on("GET", "/-/sdk/v1/sync", this::sync);
        on("GET", "/-/sdk/v1/assets/{}", this::asset);
        on("POST", "/-/sdk/v1/user", HelpCloud::saveUser);
        on("POST", "/-/sdk/v1/events", HelpCloud::saveEvents);
    }

    /** Registers the three hosts; the app's backend keeps api.service.example outside /-/sdk/. */
    static void register() {
        HelpCloud cloud = new HelpCloud();
        StandInServer.register("cloud.helpsdk.example", cloud);
        StandInServer.register("cloud.events-sdk.example", cloud);
        StandInServer.Handler backend = StandInServer.partFor("api.service.example");
        StandInServer.register("api.service.example", call ->
                call.path.startsWith("/-/sdk/") || backend == null ? cloud.handle(call) : backend.handle(call));
    }

    public static String apiKey() {
        return System.getProperty("helpcloud.apiKey", "demo-help-key");
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Call call) throws Exception {
        if (!apiKey().equals(call.header("unfold-api-key"))) {
            return StandInServer.Reply.json(401, new JSONObject().put("error", "invalid api key"));
        }
        return super.handle(call);
    }

    /** The sync document: {"results": {...}} with the content's keys, as the library reads it. */
    private StandInServer.Reply sync(StandInServer.Call call) throws Exception {
        JSONObject results = new JSONObject();
        for (String key : SYNC_KEYS) {
            if (content.has(key)) results.put(key, content.get(key));
        }
        return StandInServer.Reply.json(new JSONObject().put("results", results));
    }

    private StandInServer.Reply asset(StandInServer.Call call) throws Exception {
        JSONObject assets = content.getJSONObject("assets");
        if (!assets.has(call.var(0))) return StandInServer.Reply.notFound();
        byte[] bytes = Base64.getDecoder().decode(assets.getString(call.var(0)));
        return new StandInServer.Reply(200, "application/octet-stream", bytes);
    }

    /** Stores the posted user under its new id, merged with what was stored under the id it had. */
    private static StandInServer.Reply saveUser(StandInServer.Call call) throws Exception {
        JSONObject body = new JSONObject(call.body);
        String oldId = call.header("user-id");
        String id = body.optString("userId", oldId);
        synchronized (USERS) {
            JSONObject user = USERS.containsKey(id) ? USERS.get(id) : USERS.getOrDefault(oldId, new JSONObject());
            for (Iterator<String> it = body.keys(); it.hasNext(); ) {
                String key = it.next();
                user.put(key, body.get(key));
            }
            user.put("userId", id);
            if (oldId != null && !oldId.equals(id)) user.put("previousId", oldId);
            USERS.put(id, user);
            return StandInServer.Reply.json(user);
        }
    }

    private static StandInServer.Reply saveEvents(StandInServer.Call call) throws Exception {
        JSONArray events = new JSONObject(call.body).getJSONArray("events");
        synchronized (BATCHES) {
            BATCHES.add(new JSONObject().put("userId", call.header("user-id")).put("events", events));
            return StandInServer.Reply.json(new JSONObject().put("received", events.length()));
        }
    }

    /** The user stored under an id, or null. */
    public static JSONObject user(String id) {
        synchronized (USERS) {
            return USERS.get(id);
        }
    }

    /** The batches of events posted with the given user-id header, in order. */
    public static List<JSONArray> batches(String userId) {
        List<JSONArray> list = new ArrayList<>();
        synchronized (BATCHES) {
            for (JSONObject batch : BATCHES) {
                if (userId.equals(batch.optString("userId"))) list.add(batch.optJSONArray("events"));
            }
        }
        return list;
    }
}
