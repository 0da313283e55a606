/*
 * STAND-IN SERVER: not part of the app. The backend's per-user settings lists: addresses and bank
 * accounts (list, add with every field required, edit, delete).
 */
package standin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer.Call;
import standin.StandInServer.Reply;

import static standin.Backend.*;

final class BackendSettings {
    private BackendSettings() {
    }

    static void routes(Backend b) {
        list(b, "/address/", "addresses", "addresses", "Address",
                "name", "country", "state", "fullAddress", "city", "pinCode", "contactNumber");
        list(b, "/bankaccount/", "banks", "bankAccounts", "Bank account",
                "name", "accountNumber", "branch", "bank", "ifscCode");
    }

    static void list(Backend b, String path, String collection, String listKey, String noun, String... fields) {
        b.on("GET", "/api/user/{}" + path, c -> {
            Reply no = guard(c, c.var(0));
            if (no != null) return no;
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject doc : where(collection, "user", c.var(0))) {
                JSONObject row = o("_id", doc.optString("_id"));
                for (String f : fields) set(row, f, doc.optString(f));
                out.add(row);
            }
            return Reply.json(o(listKey, arr(out)));
        });
        b.on("POST", "/api/user/{}" + path, c -> {
            Reply no = guard(c, c.var(0));
            if (no != null) return no;
            JSONObject doc = o("user", c.var(0));
            for (String f : fields) {
                if (text(c, f).isEmpty()) return err("Please enter the " + f);
                set(doc, f, text(c, f));
            }
            add(collection, doc);
            return Reply.json(o("error", false, "message", noun + " saved", "_id", doc.optString("_id")));
        });
        b.on("PUT", "/api/user/{}" + path + "{}", c -> {
            Reply no = guard(c, c.var(0));
            JSONObject doc = first(collection, "_id", c.var(1), "user", c.var(0));
            if (no != null || doc == null) return no != null ? no : Reply.notFound();
            for (String f : fields) if (c.params.containsKey(f) && text(c, f).isEmpty()) return err("Please enter the " + f);
            for (String f : fields) if (c.params.containsKey(f)) set(doc, f, text(c, f));
            return ok(noun + " updated");
        });
        b.on("DELETE", "/api/user/{}" + path + "{}", c -> {
            Reply no = guard(c, c.var(0));
            JSONObject doc = first(collection, "_id", c.var(1), "user", c.var(0));
            if (no != null || doc == null) return no != null ? no : Reply.notFound();
            all(collection).remove(doc);
            return ok(noun + " deleted");
        });
    }
}
