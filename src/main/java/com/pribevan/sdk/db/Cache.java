/*
 * Holds the parsed sync content as id-keyed maps of screens, overlays, questions and question
 * groups, plus feature flags and an events array, and answers lookups from them. load replaces the
 * contents from a JSON object whose "results" entry holds one value per content kind. Screens are
 * parsed first so that the overlay and question parsers receive this load's screens. Readers that
 * return lists build new lists, so callers can change them without touching the maps.
 */
package com.pribevan.sdk.db;

import com.pribevan.sdk.models.FeatureFlags;
import com.pribevan.sdk.models.Hint;
import com.pribevan.sdk.models.Question;
import com.pribevan.sdk.models.QuestionGroup;
import com.pribevan.sdk.models.Screen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-memory copy of the synced content, keyed by id. Only this package can create one; Db owns the
 * single instance and reloads it under its lock. Reads and reloads take turns on the instance.
 */
public final class Cache {
    private final Map<String, Screen> screens;
    private final Map<String, Hint> overlays;
    private final Map<String, Question> questions;
    private final Map<String, QuestionGroup> questionGroups;
    private FeatureFlags preferences;
    private JSONArray events;

    protected Cache() {
        screens = new HashMap<>();
        overlays = new HashMap<>();
        questions = new HashMap<>();
        questionGroups = new HashMap<>();
        // These defaults hold until a load brings a "pref" entry, and a later load without one
        // keeps the previous flags rather than resetting them.
        preferences = new FeatureFlags(true, false, false);
        // Like preferences, this is replaced only when a load has an "events" entry.
        events = new JSONArray();
    }

    public synchronized Question getQuestion(String questionId) {
        return questions.get(questionId);
    }

    /**
     * Matches each screen's activity field, not its id. A null group makes equals throw
     * NullPointerException, and a screen with a null activity never matches. The order follows the
     * map and is not fixed.
     */
    public synchronized List<Screen> getScreensByGroup(String group) {
        List<Screen> screens = new ArrayList<>();
        for (Map.Entry<String, Screen> e : this.screens.entrySet()) {
            Screen s = e.getValue();
            if (group.equals(s.activity)) {
                screens.add(s);
            }
        }
        return screens;
    }

    /**
     * Keeps the order and length of ids: an id with no question puts null at its position, and a
     * repeated id appears twice. Example: ids [a, x, a] with only a known gives [qa, null, qa].
     */
    public synchronized List<Question> getQuestions(List<String> ids) {
        List<Question> questions = new ArrayList<>();
        for (String id : ids) {
            questions.add(this.questions.get(id));
        }
        return questions;
    }

    public synchronized List<Question> getAllQuestions() {
        return new ArrayList<>(questions.values());
    }

    public synchronized List<QuestionGroup> getQuestionGroups() {
        return new ArrayList<>(questionGroups.values());
    }

    public synchronized FeatureFlags getPreferences() {
        return preferences;
    }

    /**
     * Returns the same array object that load stored, not a copy.
     */
    public synchronized JSONArray getEvents() {
        return events;
    }

    /**
     * Clears the four maps first, so a kind missing from results ends up empty, while preferences
     * and events keep their previous values. A missing "results" object or a JSON error partway
     * throws, and leaves the kinds parsed so far in place and the rest empty.
     */
    synchronized void load(JSONObject res) throws JSONException {
        screens.clear();
        overlays.clear();
        questions.clear();
        questionGroups.clear();
        JSONObject results = res.getJSONObject("results");

        // Must run before the overlay and question loops, whose parsers are handed this map.
        if (!results.isNull("screens")) {
            JSONArray array = results.getJSONArray("screens");
            int count = array.length();
            for (int i = 0; i < count; ++i) {
                Screen screen = Screen.parseScreen(array.getJSONObject(i));
                // A duplicate id keeps the last entry in the array, and the same holds for each
                // kind below.
                screens.put(screen.id, screen);
            }
        }
        if (!results.isNull("overlays")) {
            JSONArray array = results.getJSONArray("overlays");
            int count = array.length();
            for (int i = 0; i < count; ++i) {
                Hint hint = Hint.parseHint(array.getJSONObject(i), screens);
                overlays.put(hint.id, hint);
            }
        }
        if (!results.isNull("questions")) {
            JSONArray array = results.getJSONArray("questions");
            int count = array.length();
            for (int i = 0; i < count; ++i) {
                Question question = Question.build(array.getJSONObject(i), screens);
                questions.put(question.id, question);
            }
        }
        if (!results.isNull("pref")) {
            preferences = FeatureFlags.parseFeatureFlags(results.getJSONObject("pref"));
        }
        if (!results.isNull("qGroups")) {
            JSONArray array = results.getJSONArray("qGroups");
            int count = array.length();
            for (int i = 0; i < count; ++i) {
                QuestionGroup group = QuestionGroup.parseQuestionGroup(array.getJSONObject(i));
                questionGroups.put(group.id, group);
            }
        }
        if (!results.isNull("events")) {
            events = results.getJSONArray("events");
        }
    }

    /**
     * Returns each distinct non-empty screen image id and audio id across all questions, in no fixed
     * order.
     */
    public synchronized List<String> getAssetIds() {
        // return all audio and screen keys
        Set<String> keys = new HashSet<>();
        for (Question question : questions.values()) {
            for (Question.WfScreen screen : question.wfScreens) {
                // A workflow screen with no linked screen or no markup is skipped, as are empty
                // ids, and the set merges an id shared by several questions.
                if (screen.screen != null && !screen.screen.imageId.isEmpty()) {
                    keys.add(screen.screen.imageId);
                }
                if (screen.markup != null) {
                    for (Question.WfPage page : screen.markup) {
                        if (!page.audioId.isEmpty()) {
                            keys.add(page.audioId);
                        }
                    }
                }
            }
        }
        return new ArrayList<>(keys);
    }
}
