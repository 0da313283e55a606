/*
 * Parses a named group whose "questions" array holds question ids as strings, not Question
 * objects; the ids keep their array order.
 */
package com.pribevan.sdk.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionGroup {
    final public String id;
    final public String name;
    /**
     * Unlike id and name, this field is not final; the constructor replaces the initial empty list
     * with the one passed in.
     */
    public List<String> questions = new ArrayList<>();

    public QuestionGroup(String id,
            String name,
            List<String> questions) {
        this.id = id;
        this.name = name;
        this.questions = questions;
    }

    public static QuestionGroup parseQuestionGroup(JSONObject o) throws JSONException {
        String id = o.getString("id");
        String name = o.getString("name");
        JSONArray jQuestions = o.getJSONArray("questions");
        ArrayList<String> questions = new ArrayList<>();
        if (jQuestions != null) {
            for (int i = 0; i < jQuestions.length(); i++) {
                questions.add(jQuestions.getString(i));
            }
        }

        return new QuestionGroup(id, name, questions);
    }
}
