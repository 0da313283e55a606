/*
 * Parses a captured screen description: its id, activity, image id, overall view bounds with
 * rotation, the element ids from its trigger, and a map of element rectangles and classes keyed by
 * view id. Hint.parseHint and Question.build later append to the hints and questions lists, so a
 * Screen must be built before those models are linked to it.
 */
package com.pribevan.sdk.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Screen {
    final public String id;
    final public String activity;
    final public String imageId;
    final public ElementIds elements;
    final public Map<String, ScreenElement> paths;
    final public ViewBounds bounds;
    final public List<Hint> hints = new ArrayList<>();
    final public List<Question> questions = new ArrayList<>();

    public Screen(String id,
                  String activity,
                  String imageId,
                  ElementIds elements,
                  Map<String, ScreenElement> paths,
                  ViewBounds bounds) {
        this.id = id;
        this.activity = activity;
        this.imageId = imageId;
        this.elements = elements;
        // Callers get a read-only view, so entries cannot be added or removed through this field.
        this.paths = Collections.unmodifiableMap(paths);
        this.bounds = bounds;
    }

    public static class ScreenElement {
        final public int left;
        final public int top;
        final public int right;
        final public int bottom;
        final public String cls;
        final public String viewId;

        public ScreenElement(String viewId, JSONObject o) throws JSONException {
            JSONArray b;
            // Bounds given as the array [10,20,110,220] or as the string "[10,20,110,220]" both
            // give left 10, top 20, right 110, bottom 220.
            try {
                b = o.getJSONArray("bounds");
            } catch (JSONException ignored) {
                // bounds may also come as a JSON-encoded string
                b = new JSONArray(o.getString("bounds"));
            }
            // The array must hold at least four numbers in left, top, right, bottom order; with
            // fewer, getInt throws.
            left = b.getInt(0);
            top = b.getInt(1);
            right = b.getInt(2);
            bottom = b.getInt(3);
            cls = o.getString("cls");
            this.viewId = viewId;
        }
    }

    public static class ViewBounds {
        final public List<Integer> bounds;
        final public int rotation;

        public ViewBounds(List<Integer> bounds,
                          int rotation) {
            this.bounds = bounds;
            this.rotation = rotation;
        }

        /**
         * Reads exactly the first four entries of "bounds" and, unlike ScreenElement, has no
         * fallback for a string-encoded array.
         */
        public static ViewBounds parseViewBounds(JSONObject o) throws JSONException {
            JSONArray boundsJson = o.getJSONArray("bounds");
            List<Integer> bounds = new ArrayList<>();
            bounds.add(boundsJson.getInt(0));
            bounds.add(boundsJson.getInt(1));
            bounds.add(boundsJson.getInt(2));
            bounds.add(boundsJson.getInt(3));
            int rotation = o.getInt("rotation");
            return new ViewBounds(bounds, rotation);
        }
    }

    public static Screen parseScreen(JSONObject screen) throws JSONException {
        String id = screen.getString("id");
        String activity = screen.getString("activity");
        String imageId = screen.getString("imageId");
        JSONObject trigger = screen.getJSONObject("trigger");
        // The overall bounds and rotation come from the object under the "_" key.
        ViewBounds bounds = ViewBounds.parseViewBounds(screen.getJSONObject("_"));
        // Element ids come from inside the trigger object and are null when it lacks "elementIds".
        ElementIds elements = ElementIds.parseElementIds(trigger);

        JSONObject paths = screen.getJSONObject("paths");
        Map<String, ScreenElement> map = new HashMap<>();
        Iterator<String> it = paths.keys();
        while (it.hasNext()) {
            String elementId = it.next();
            ScreenElement element = new ScreenElement(elementId, paths.getJSONObject(elementId));
            // Each key of "paths" becomes the element's viewId and also its map key, so map keys
            // match the JSON keys one to one.
            map.put(element.viewId, element);
        }

        return new Screen(id, activity, imageId, elements, map, bounds);
    }
}
