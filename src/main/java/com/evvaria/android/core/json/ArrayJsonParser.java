/*
 * Maps each JSON object in an array to a value through a supplied per-object parser, collecting
 * the results in array order.
 */
package com.evvaria.android.core.json;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrayJsonParser<T> {

    private final String LOG_TAG = "ArrayJsonParser";

    private final JsonToObjectParser<T> parser;

    public ArrayJsonParser(JsonToObjectParser<T> parser) {
        this.parser = parser;
    }

    public List<T> parse(JSONArray array) {
        // A null array yields an empty list instead of an exception.
        int length = array != null ? array.length() : 0;
        List<T> result = new ArrayList<T>(length);

        for (int i = 0; i < length; i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                if (jsonObject != null) {
                    result.add(parser.parse(jsonObject));
                }
            } catch (JSONException e) {
                // An element that is not a JSON object is logged and skipped, so later elements
                // are still parsed.
                Log.e(LOG_TAG,
                        "Error parsing an array of " + new Object().getClass().getName(), e);
            }
        }

        return result;
    }

}
