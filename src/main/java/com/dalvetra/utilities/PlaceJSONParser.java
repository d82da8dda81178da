package com.dalvetra.utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Places Autocomplete answer: one map per prediction with its "description" and
 * "reference" (the key of the Place Details lookup).
 */
public class PlaceJSONParser {

    public List<HashMap<String, String>> parse(JSONObject jObject) throws JSONException {
        List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
        JSONArray jPlaces = jObject.getJSONArray("predictions");
        for (int i = 0; i < jPlaces.length(); i++) {
            JSONObject jPlace = jPlaces.getJSONObject(i);
            HashMap<String, String> place = new HashMap<String, String>();
            place.put("description", jPlace.optString("description"));
            place.put("reference", jPlace.optString("reference"));
            places.add(place);
        }
        return places;
    }
}
