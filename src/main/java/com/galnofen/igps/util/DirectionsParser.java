/*
 * Parses a Directions JSON reply into lists of string maps, one list per route. Each list starts
 * with the first leg's distance text, then its duration text. After those come the decoded points
 * of every step of every leg, in order. A route without legs, or a missing field, makes the
 * getters throw JSONException to the caller.
 */
package com.galnofen.igps.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a Directions web service reply: one list per route, holding first {"distance": text}, then
 * {"duration": text}, then one {"lat", "lng"} entry per point decoded from the steps' polylines.
 */
public class DirectionsParser {

    public String getStatus(JSONObject json) {
        return json.optString("status");
    }

    /**
     * Callers read index 0 for distance and index 1 for duration, and everything from index 2 on
     * as points. Only the first leg supplies distance and duration, even when a route has several
     * legs.
     */
    public List<List<HashMap<String, String>>> parseRoutes(JSONObject json) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes = json.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            JSONArray legs = jRoutes.getJSONObject(i).getJSONArray("legs");
            List<HashMap<String, String>> path = new ArrayList<>();

            HashMap<String, String> distance = new HashMap<>();
            distance.put("distance", legs.getJSONObject(0).getJSONObject("distance").getString("text"));
            path.add(distance);
            HashMap<String, String> duration = new HashMap<>();
            duration.put("duration", legs.getJSONObject(0).getJSONObject("duration").getString("text"));
            path.add(duration);

            for (int j = 0; j < legs.length(); j++) {
                JSONArray steps = legs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < steps.length(); k++) {
                    String points = steps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    for (double[] p : decodePolyline(points)) {
                        HashMap<String, String> point = new HashMap<>();
                        point.put("lat", Double.toString(p[0]));
                        point.put("lng", Double.toString(p[1]));
                        path.add(point);
                    }
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /** Decodes Google's encoded polyline format (1e5 precision) into latitude/longitude pairs. */
    private List<double[]> decodePolyline(String encoded) {
        List<double[]> points = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] coord = new int[2];
            for (int c = 0; c < 2; c++) {
                int b, shift = 0, result = 0;
                do {
                    // A truncated string, one that ends mid-value, makes charAt throw
                    // StringIndexOutOfBoundsException.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                coord[c] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            // The running totals carry across the whole string, so each point is relative to the
            // previous one and the first point is relative to zero.
            lat += coord[0];
            lng += coord[1];
            points.add(new double[]{lat / 1E5, lng / 1E5});
        }
        return points;
    }
}
