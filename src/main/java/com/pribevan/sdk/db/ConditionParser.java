/*
 * Turns JSON rule trees into Condition objects. An object with an "ANY" or "ALL" key becomes a
 * group node, and a three-element array becomes a leaf comparison. parseRule and parseList call
 * each other, so the nesting depth follows the JSON, and the nodes only hold the parsed data.
 */
package com.pribevan.sdk.db;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class ConditionParser {

    enum Operator {
        EQ, NE, GT, LT
    }

    public interface Condition {
    }

    public static class AnyCondition implements Condition {
        final List<Condition> conditions;

        public AnyCondition(List<Condition> conditions) {
            this.conditions = conditions;
        }
    }

    public static class AllCondition implements Condition {
        final List<Condition> conditions;

        public AllCondition(List<Condition> conditions) {
            this.conditions = conditions;
        }
    }

    static class Comparison implements Condition {
        final String key;
        final Operator operator;
        final Object value;

        /**
         * Reads [key, operator, value]. The operator name must match a constant exactly or valueOf
         * throws IllegalArgumentException, and a JSON null value becomes Java null. Example:
         * ["age","GT",18] gives key age, GT and value 18.
         */
        Comparison(JSONArray arr) throws JSONException {
            key = arr.getString(0);
            operator = Operator.valueOf(arr.getString(1));
            value = arr.isNull(2) ? null : arr.get(2);
        }
    }

    public static List<Condition> parseList(JSONArray conditions) throws JSONException {
        List<Condition> ret = new ArrayList<>();
        int count = conditions.length();
        for (int i = 0; i < count; ++i) {
            // An array element becomes a leaf, and any other element must be an object or
            // getJSONObject throws. A nested object's result is spliced into this list, so
            // {"ANY":[...]} inside ALL becomes one AnyCondition child.
            if (conditions.get(i) instanceof JSONArray) {
                ret.add(new Comparison(conditions.getJSONArray(i)));
            } else {
                ret.addAll(parseRule(conditions.getJSONObject(i)));
            }
        }
        return ret;
    }

    public static List<Condition> parseRule(JSONObject obj) throws JSONException {
        List<Condition> ret = new ArrayList<>();
        // ANY is checked first, so an object with both keys yields only an AnyCondition. An object
        // with neither key yields an empty list, and parseList then adds nothing for it.
        if (obj.has("ANY")) {
            ret.add(new AnyCondition(
                    parseList(obj.getJSONArray("ANY"))
            ));
        } else if (obj.has("ALL")) {
            ret.add(new AllCondition(
                    parseList(obj.getJSONArray("ALL"))
            ));
        }
        return ret;
    }
}
