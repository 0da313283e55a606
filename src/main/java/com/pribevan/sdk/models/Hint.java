/*
 * Builds a hint from JSON: an id, the screen it belongs to, a trigger condition and a list of
 * path/text markup pairs. Parsing also appends the new hint to its screen's hints list, so screens
 * must already be parsed into the map passed in, keyed by screen id.
 */
package com.pribevan.sdk.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pribevan.sdk.db.ConditionParser;

public class Hint {
    final public String id;
    final public Screen screen;
    final public ConditionParser.Condition trigger;
    final public List<HintMarkup> markup;

    public Hint(String id, Screen screen, ConditionParser.Condition trigger, List<HintMarkup> markup) {
        this.id = id;
        this.screen = screen;
        this.trigger = trigger;
        this.markup = markup;
    }

    public static Hint parseHint(JSONObject hint, Map<String, Screen> screens) throws JSONException {
        String id = hint.getString("id");
        String screenId = hint.getString("screenId");
        JSONObject trigger = hint.getJSONObject("trigger");
        JSONArray markup = hint.getJSONArray("markup");

        // The single parsed rule is wrapped in an AllCondition, the same way Question.build treats
        // its trigger.
        ConditionParser.Condition cond =
                new ConditionParser.AllCondition(ConditionParser.parseRule(trigger));
        List<HintMarkup> l = new ArrayList<>();
        for (int i = 0, len = markup.length(); i < len; i++) {
            JSONObject m = markup.getJSONObject(i);
            l.add(new HintMarkup(m.getString("path"), m.getString("text")));
        }
        // The screenId must be a key in screens; otherwise s is null and adding to its hints
        // throws a NullPointerException.
        Screen s = screens.get(screenId);
        Hint h = new Hint(id, s, cond, l);
        s.hints.add(h);
        return h;
    }

    public static class HintMarkup {
        final public String path;
        final public String text;

        public HintMarkup(String path, String text) {
            this.path = path;
            this.text = text;
        }
    }
}
