package com.evvaria.android.core.json;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParserUtils {

    /**
     * Returns a {@link String} item corresponding to the given key. In
     * difference to the similar method of {@link JSONObject} returns null, if
     * the value is null/not present.
     */
    public static String getStringSafe(JSONObject jsonObject, String key)
            throws JSONException {
        String result = null;

        if (jsonObject.has(key) && !jsonObject.isNull(key)) {
            result = jsonObject.getString(key);
        }

        return result;
    }

}
