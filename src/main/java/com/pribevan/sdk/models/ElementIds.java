/*
 * Reads the "elementIds" array of a JSON object into a list of strings, so a numeric id such as 42
 * is kept as "42".
 */
package com.pribevan.sdk.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElementIds {
    final public List<String> elementIds;

    public ElementIds(List<String> elementIds) {
        this.elementIds = elementIds;
    }

    public static ElementIds parseElementIds(JSONObject o) throws JSONException {
        // isNull is true for a missing key as well as for JSON null; either way the caller gets
        // null, not an empty list.
        if (o.isNull("elementIds"))
            return null;

        ArrayList<String> ids = new ArrayList<>();
        JSONArray jsonIds = o.getJSONArray("elementIds");
        if (jsonIds != null) {
            for (int i = 0; i < jsonIds.length(); i++) {
                ids.add(jsonIds.get(i).toString());
            }
        }

        return new ElementIds(ids);
    }
}
