/*
 * Builds a question from JSON and links it into the screen graph. Its trigger is parsed the same
 * way as a hint's. Each "wfScreens" entry becomes a WfScreen holding the looked-up Screen and its
 * pages in array order. Each id in "screenIds" links question and screen to each other. The
 * screens map must already hold every referenced screen, since those Screen objects are changed
 * here.
 */
package com.pribevan.sdk.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pribevan.sdk.db.ConditionParser;

public class Question {
    final public String id;
    final public String name;
    final public String desc;
    final public ConditionParser.Condition trigger;
    /**
     * Both lists are filled by build after construction, so they start empty instead of being
     * constructor arguments.
     */
    final public List<WfScreen> wfScreens = new ArrayList<>();
    final public List<Screen> screens = new ArrayList<>();

    public Question(String id,
                    String name,
                    String desc,
                    ConditionParser.Condition trigger) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.trigger = trigger;
    }

    public static Question build(JSONObject q, Map<String, Screen> screens) throws JSONException {
        String id = q.getString("id");
        JSONObject trigger = q.getJSONObject("trigger");
        ConditionParser.Condition cond =
                new ConditionParser.AllCondition(ConditionParser.parseRule(trigger));

        Question question = new Question(id, q.getString("name"), q.getString("desc"), cond);

        JSONArray wfs = q.getJSONArray("wfScreens");
        for (int wfi = 0, len = wfs.length(); wfi < len; wfi++) {
            JSONObject wfScreen = wfs.getJSONObject(wfi);
            String screenId = wfScreen.getString("screenId");
            JSONArray markup = wfScreen.getJSONArray("markup");
            List<WfPage> pages = new ArrayList<>();
            for (int mi = 0, len2 = markup.length(); mi < len2; mi++) {
                JSONObject m = markup.getJSONObject(mi);
                // audioId is optional; optString gives an empty string when the key is absent, so
                // check for empty rather than null.
                pages.add(new WfPage(m.getString("path"), m.getString("title"), m.getString("text"), m.optString("audioId")));
            }
            // An unknown screenId here is not dereferenced, so the WfScreen ends up holding a null
            // screen instead of failing.
            question.wfScreens.add(new WfScreen(screens.get(screenId), pages));
        }

        JSONArray jScreens = q.getJSONArray("screenIds");
        for (int i = 0, len = jScreens.length(); i < len; i++) {
            Screen screen = screens.get(jScreens.getString(i));
            // An unknown id makes screen null and this line throws. The link is two-way, so
            // Screen.questions and question.screens stay in step.
            screen.questions.add(question);
            question.screens.add(screen);
        }

        return question;
    }

    public static class WfScreen {
        final public Screen screen;
        final public List<WfPage> markup;

        public WfScreen(Screen screen, List<WfPage> markup) {
            this.screen = screen;
            this.markup = markup;
        }
    }

    public static class WfPage {
        final public String path;
        final public String title;
        final public String text;
        final public String audioId;

        public WfPage(String path, String title, String text, String audioId) {
            this.path = path;
            this.title = title;
            this.text = text;
            this.audioId = audioId;
        }
    }
}
