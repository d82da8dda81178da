/*
 * Pulls the coordinates and the address out of a Place Details answer's "result" object and
 * returns them as one string map inside a list.
 */
package com.dalvetra.utilities;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Place Details answer into a one-entry list with "lat", "lng" and "formatted_address".
 */
public class PlaceDetailsJSONParser {

    public List<HashMap<String, String>> parse(JSONObject jObject) throws JSONException {
        JSONObject result = jObject.getJSONObject("result");
        JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
        HashMap<String, String> place = new HashMap<String, String>();
        place.put("lat", Double.toString(location.getDouble("lat")));
        place.put("lng", Double.toString(location.getDouble("lng")));
        // optString gives "" for a missing address, while a missing lat or lng throws
        // JSONException.
        place.put("formatted_address", result.optString("formatted_address"));
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        list.add(place);
        return list;
    }
}
