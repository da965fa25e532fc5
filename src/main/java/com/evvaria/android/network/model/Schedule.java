/*
 * Extends the basic schedule fields with release and map data for a schedule offered by a network:
 * a release timestamp, optional localized update texts, a maps bundle URL and size, and a list of
 * maps. fromJson and serializeToJson convert to and from the manifest's schedule JSON. The owning
 * Network sets the network back-reference, and getInfo formats a short description for display.
 */
package com.evvaria.android.network.model;

import android.content.Context;

import com.evvaria.android.R;
import com.evvaria.android.core.TextUtils;
import com.evvaria.android.core.TimeUtils;
import com.evvaria.android.model.BasicSchedule;
import com.evvaria.android.model.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Schedule extends BasicSchedule implements JsonSerializable {

    private final long releaseDate;
    private final java.util.Map<String, String> updateTitle;
    private final java.util.Map<String, String> updateDescription;
    /**
     * fromJson always passes null update texts and zero bundle bytes, and serializeToJson writes
     * none of these three, so they are set only through the constructor.
     */
    private final int mapsBundleBytes;
    private String mapsBundleUrl;
    private List<Map> maps;
    /**
     * Back-reference set by the Network constructor; it is not written to JSON.
     */
    private Network network;

    public Schedule(String id, float format, int version, long from, long to, String url, int bytes, boolean hasGroups,
                    long releaseTimestamp, java.util.Map<String, String> updateTitle, java.util.Map<String, String> updateDescription, int mapsBundleBytes, String mapsBundleUrl,
                    List<Map> maps) {
        super(id, format, version, from, to, url, bytes, hasGroups);
        this.releaseDate = releaseTimestamp;
        this.updateTitle = updateTitle;
        this.updateDescription = updateDescription;
        this.mapsBundleBytes = mapsBundleBytes;
        this.mapsBundleUrl = mapsBundleUrl;
        this.maps = maps;
    }

    /**
     * Only "id" is required; getString throws JSONException without it, and Network.fromJson then
     * skips the schedule. Other numbers default to 0, strings to empty, and "hasGroups" to true.
     */
    public static Schedule fromJson(JSONObject json) throws JSONException {
        String id = json.getString("id");
        float format = (float) json.optDouble("format");
        int version = json.optInt("version");
        long scheduleDateFrom = json.optLong("from");
        long scheduleDateTo = json.optLong("to");
        String url = json.optString("url");
        int bytes = json.optInt("bytes");
        boolean hasGroups = json.optBoolean("hasGroups", true);

        long releaseDate = json.optLong("releaseDate");
        String mapsBundleUrl = json.optString("mapsBundleUrl");

        List<Map> maps = new ArrayList<Map>();
        JSONArray mapsJson = json.optJSONArray("maps");
        if (mapsJson != null) {
            int len = mapsJson.length();
            // An entry for which get or the Map constructor throws JSONException is dropped, and
            // the remaining maps keep their order.
            for (int i = 0; i < len; ++i) {
                JSONObject mapJson;
                try {
                    mapJson = (JSONObject) mapsJson.get(i);
                } catch (JSONException e) {
                    continue;
                }
                try {
                    maps.add(new Map(mapJson));
                } catch (JSONException e) {
                }
            }
        }
        return new Schedule(id, format, version, scheduleDateFrom, scheduleDateTo, url, bytes, hasGroups, releaseDate,
                null, null, 0, mapsBundleUrl, maps);
    }

    @Override
    public JSONObject serializeToJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("id", getId());
        jsonObject.put("format", getFormat());
        jsonObject.put("version", getVersion());
        jsonObject.put("from", getFrom());
        jsonObject.put("to", getTo());
        jsonObject.put("url", getUrl());
        jsonObject.put("bytes", getBytes());
        // "hasGroups" defaults to true when parsing, so only the false case is written
        if (!hasGroups()) {
            jsonObject.put("hasGroups", false);
        }
        // Every key written here is read back by fromJson, so serializing and then parsing
        // reproduces the fields except the update texts, bundle size and network.
        jsonObject.put("releaseDate", releaseDate);
        jsonObject.put("mapsBundleUrl", mapsBundleUrl);
        JSONArray mapsJson = new JSONArray();
        if (maps != null) {
            for (Map map : maps) {
                mapsJson.put(map.serializeToJson());
            }
        }
        jsonObject.put("maps", mapsJson);
        return jsonObject;
    }

    /**
     * Delegates to TextUtils.getTranslated with the flag true, the same flag Map.getName uses.
     */
    public String getUpdateTitle(String defaultLang) {
        return TextUtils.getTranslated(updateTitle, defaultLang, true);
    }

    public String getUpdateDescription(String defaultLang) {
        return TextUtils.getTranslated(updateDescription, defaultLang, true);
    }

    public long getReleaseDate() {
        return releaseDate;
    }

    public java.util.Map<String, String> getUpdateTitle() {
        return updateTitle;
    }

    public java.util.Map<String, String> getUpdateDescription() {
        return updateDescription;
    }

    public int getMapsBundleBytes() {
        return mapsBundleBytes;
    }

    public String getMapsBundleUrl() {
        return mapsBundleUrl;
    }

    public void setMapsBundleUrl(String mapsBundleUrl) {
        this.mapsBundleUrl = mapsBundleUrl;
    }

    public List<Map> getMaps() {
        return maps;
    }

    public void setMaps(List<Map> maps) {
        this.maps = maps;
    }

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    /**
     * Builds a display text from resource labels: a date line only when releaseDate is positive,
     * then the id and version joined by a dash. Example: id "city" with version 4 and no release
     * date gives the version label followed by ": city-4".
     */
    public String getInfo(Context context, String defaultLang) {
        StringBuilder info = new StringBuilder();
        if (releaseDate > 0) {
            info.append(context.getString(R.string.date)).append(": ").
                    append(TimeUtils.formatDate(releaseDate)).append("\n");
        }
        info.append(context.getString(R.string.version)).append(": ").append(getId()).append("-").append(getVersion());
        return info.toString();
    }
}
