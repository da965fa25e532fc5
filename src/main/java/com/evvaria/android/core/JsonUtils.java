/*
 * Searches JSON arrays of objects and flattens a nested object into a string map, turning each
 * JSON or runtime error into a skipped element or a null result. searchObjectInArray finds the
 * first object whose field equals a given string. searchStringInArray and the four-argument
 * searchArrayInArray build on that match and read one more field from it. getMap returns the
 * values of one child object as strings.
 */
package com.evvaria.android.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    private JsonUtils() {
    }

    public static JSONObject searchObjectInArray(JSONArray jsonArray, String key, String value) {
        JSONObject result = null;
        int length = jsonArray.length();

        for (int i = 0; i < length; i++) {
            try {
                // An element that is not an object fails the cast, and an object without the key
                // throws; both are caught, so the scan moves on to the next element.
                JSONObject currentObject = (JSONObject) jsonArray.get(i);
                String val = currentObject.getString(key);
                // The search value is on the left, so a null value throws on every element, each
                // one is caught, and the method returns null.
                if (value.equals(val)) {
                    result = currentObject;
                    break;
                }
            } catch (RuntimeException e) {
            } catch (JSONException e) {
            }
        }
        return result;
    }

    public static String searchStringInArray(JSONArray array, String searchKey, String searchValue, String resultKey) {
        final JSONObject searchResult = searchObjectInArray(array, searchKey, searchValue);

        String result = null;
        if (searchResult != null) {
            try {
                // If the matched object lacks resultKey, the result is null; later objects with
                // the same search value are not tried.
                result = searchResult.getString(resultKey);
            } catch (RuntimeException e) {
            } catch (JSONException e) {
            }
        }
        return result;
    }

    public static JSONArray searchArrayInArray(JSONArray jsonArray, String key) {
        JSONArray result = null;
        int length = jsonArray.length();

        for (int i = 0; i < length; i++) {
            try {
                JSONObject currentObject = (JSONObject) jsonArray.get(i);
                // There is no break, so each object that has the key overwrites result and the
                // array from the last such object is returned; elements without the key leave the
                // earlier result in place.
                result = currentObject.getJSONArray(key);
            } catch (RuntimeException e) {
            } catch (JSONException e) {
            }
        }
        return result;
    }

    public static JSONArray searchArrayInArray(JSONArray array, String searchKey, String searchValue, String resultArrayKey) {
        final JSONObject searchResult = searchObjectInArray(array, searchKey, searchValue);

        JSONArray result = null;
        if (searchResult != null) {
            try {
                // A missing or non-array resultArrayKey on the matched object gives null.
                result = searchResult.getJSONArray(resultArrayKey);
            } catch (RuntimeException e) {
            } catch (JSONException e) {
            }
        }
        return result;

    }

    public static Map<String, String> getMap(JSONObject jsonObject, String key) {
        Map<String, String> map = null;
        JSONObject subNode = null;

        try {
            // A missing key or a non-object value leaves subNode null, so the method returns null
            // rather than an empty map.
            subNode = jsonObject.getJSONObject(key);
        } catch (RuntimeException e) {
        } catch (JSONException e) {
        }

        if (subNode != null) {
            map = new HashMap<String, String>();
            Iterator<String> keysIterator = subNode.keys();
            String currentKey = null;
            Object currentValue = null;
            while (keysIterator.hasNext()) {
                currentKey = keysIterator.next();
                try {
                    currentValue = subNode.get(currentKey);
                    // Each value is stored through toString, so nested objects and arrays become
                    // JSON text and numbers become their decimal form.
                    map.put(currentKey, currentValue.toString());
                } catch (RuntimeException e) {
                } catch (JSONException e) {
                }
            }
        }
        return map;
    }
}
