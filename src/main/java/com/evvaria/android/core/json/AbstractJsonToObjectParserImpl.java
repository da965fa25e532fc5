/*
 * Base parser whose parse step only validates its input: Guava's checkNotNull throws
 * NullPointerException for a null JSON object, and then null is returned.
 */
package com.evvaria.android.core.json;

import com.google.common.base.Preconditions;

import org.json.JSONObject;

public abstract class AbstractJsonToObjectParserImpl<T> implements
        JsonToObjectParser<T> {

    @Override
    public T parse(JSONObject jsonObject) {
        checkPreconditions(jsonObject);

        return null;
    }

    private void checkPreconditions(JSONObject jsonObject) {
        Preconditions.checkNotNull(jsonObject);
    }

}
