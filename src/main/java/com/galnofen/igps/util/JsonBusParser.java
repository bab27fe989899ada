package com.galnofen.igps.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the predictions of a place autocomplete reply into one map per prediction, with the key "description".
 * A reply without predictions gives an empty list.
 */
public class JsonBusParser {

    public List<HashMap<String, String>> parse(JSONObject jObject) {
        List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
        // optJSONArray gives null when "predictions" is missing or is not an array, so such a
        // reply yields an empty list instead of an exception.
        JSONArray predictions = jObject.optJSONArray("predictions");
        if (predictions == null) {
            return places;
        }
        for (int i = 0; i < predictions.length(); i++) {
            JSONObject prediction = predictions.optJSONObject(i);
            // Elements that are not objects are skipped, so the list can be shorter than the
            // array.
            if (prediction == null) {
                continue;
            }
            HashMap<String, String> place = new HashMap<String, String>();
            // A prediction without a description is kept, with an empty description.
            place.put("description", prediction.optString("description", ""));
            places.add(place);
        }
        return places;
    }
}
