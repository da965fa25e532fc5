/*
 * Contract for converting a single JSON object into one value of type T.
 */
package com.evvaria.android.core.json;

import org.json.JSONObject;

public interface JsonToObjectParser<T> {
    T parse(JSONObject jsonObject);
}
