/*
 * Holds one map entry of a schedule: an id, a URL and language-keyed name and description texts.
 * It is built either from explicit values or from a JSON object, and written back to JSON with the
 * same keys. The localized getters pass the language maps to TextUtils.getTranslated with the
 * caller's fallback language.
 */
package com.evvaria.android.network.model;

import com.evvaria.android.core.JsonUtils;
import com.evvaria.android.core.TextUtils;
import com.evvaria.android.model.JsonSerializable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Map implements JsonSerializable, Serializable {

    private String id;
    private java.util.Map<String, String> name;
    private java.util.Map<String, String> description;
    private String url;

    public Map(String id, java.util.Map<String, String> name, java.util.Map<String, String> description, String url) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.url = url;
    }

    /**
     * A missing or non-string "id" or "url" is tolerated and leaves that field null; the two text
     * maps come from JsonUtils.getMap.
     */
    public Map(JSONObject json) throws JSONException {
        try {
            id = json.getString("id");
        } catch (JSONException e) {

        }
        name = JsonUtils.getMap(json, "name");
        description = JsonUtils.getMap(json, "description");
        try {
            url = json.getString("url");
        } catch (JSONException e) {

        }
    }

    @Override
    public JSONObject serializeToJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);

        // A null map is passed to put as null, which org.json treats as removing the key, so the
        // key is simply absent from the output.
        jsonObject.put("name", name != null ? new JSONObject(name) : name);
        jsonObject.put("description", description != null ? new JSONObject(description) : null);
        jsonObject.put("url", url);

        return jsonObject;
    }

    public String getId() {
        return id;
    }

    public java.util.Map<String, String> getName() {
        return name;
    }

    public String getName(String defaultLang) {
        return TextUtils.getTranslated(name, defaultLang, true);
    }

    public java.util.Map<String, String> getDescription() {
        return description;
    }

    public String getDescription(String defaultLang) {
        return TextUtils.getTranslated(description, defaultLang, false);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
