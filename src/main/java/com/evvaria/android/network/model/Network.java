/*
 * Models one network entry of the manifest: identity, display texts, location, service URLs,
 * support contacts, an optional ticket app and a list of downloadable schedules. fromJson parses
 * an entry and hands everything to the constructor, which links every schedule back to the new
 * network. serializeToJson writes the same keys, so its output parses again. updateNetworkInfo
 * merges a freshly parsed copy into a stored instance field by field and reports whether anything
 * changed, while calculateSchedulesSize totals the download size of the schedules.
 */
package com.evvaria.android.network.model;

import com.google.common.base.Preconditions;
import com.evvaria.android.core.JsonUtils;
import com.evvaria.android.core.TextUtils;
import com.evvaria.android.model.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Network implements JsonSerializable, Serializable, Comparable<Network> {

    /**
     * The only final field; updateNetworkInfo never changes it, so it keeps identifying the
     * network across merges.
     */
    private final String id;
    private String name;
    private long updated;
    private java.util.Map<String, String> shortDescription;
    private java.util.Map<String, String> generalDescription;
    private String image;
    private List<Schedule> schedules;
    /**
     * updatePossible and appUpdateRequired are never read from or written to JSON; only their
     * setters change them, and they start as false.
     */
    private boolean updatePossible;
    private boolean appUpdateRequired;
    private String supportEmail;
    private String supportUrl;
    private double longitude;
    private double latitude;
    private int radius;

    private String adsServerUrl;

    private String realTimeServerUrl;
    private String realTimeServerUrl2;
    private String realTimeNetwork;
    private TicketApp ticketApp;

    public Network(String id, String name, long updated, java.util.Map<String, String> shortDescription,
                   java.util.Map<String, String> generalDescription, String image, List<Schedule> schedules,
                   double longitude, double latitude, int radius,
                   String realTimeServerUrl, String realTimeServerUrl2,
                   String realTimeNetwork, String adsServerUrl, String supportEmail, String supportUrl, TicketApp ticketApp) {
        // Guava throws NullPointerException for a null id or schedule list and
        // IllegalArgumentException for an empty list, so every instance starts with at least one
        // schedule.
        Preconditions.checkNotNull(id);
        Preconditions.checkNotNull(schedules);
        Preconditions.checkArgument(schedules.size() > 0);
        this.id = id;
        this.name = name;
        this.updated = updated;
        this.shortDescription = shortDescription;
        this.generalDescription = generalDescription;
        this.image = image;
        this.schedules = schedules;
        this.longitude = longitude;
        this.latitude = latitude;
        this.radius = radius;

        this.realTimeServerUrl = realTimeServerUrl;
        this.realTimeServerUrl2 = realTimeServerUrl2;
        this.realTimeNetwork = realTimeNetwork;
        this.adsServerUrl = adsServerUrl;
        this.supportEmail = supportEmail;
        this.supportUrl = supportUrl;
        this.ticketApp = ticketApp;
        // Schedule.serializeToJson does not write this back-reference, so it has to be
        // re-established after parsing, which fromJson does by going through this constructor.
        for (Schedule schedule : schedules) {
            schedule.setNetwork(this);
        }
    }

    /**
     * Only "id" is mandatory; getString throws JSONException when it is missing. Optional values
     * fall back to org.json defaults: empty strings, zero numbers, and 0 for the coordinates.
     */
    public static Network fromJson(JSONObject json) throws JSONException {
        String id = json.getString("id");
        String name = json.optString("name");
        if (name == null)
            name = id;
        long updated = json.optLong("updated");
        // The manifest key "description" feeds shortDescription, matching the key serializeToJson
        // writes for it.
        java.util.Map<String, String> description = JsonUtils.getMap(json, "description");
        java.util.Map<String, String> generalDescription = JsonUtils.getMap(json, "generalDescription");
        String adsServerUrl = json.optString("ads-server-url");
        double longitude = json.optDouble("longitude", 0);
        double latitude = json.optDouble("latitude", 0);
        int radius = json.optInt("radius");
        String image = json.optString("image");
        List<Schedule> schedules = new ArrayList<Schedule>();
        JSONArray schedulesJson = json.optJSONArray("schedules");
        if (schedulesJson != null) {
            int len = schedulesJson.length();
            // An entry that fails with JSONException is skipped, so one bad schedule does not
            // reject the network. Example: three entries, one lacking "id", give a network with
            // two schedules. If none survive, the constructor's non-empty check throws
            // IllegalArgumentException.
            for (int i = 0; i < len; ++i) {
                try {
                    JSONObject scheduleJson = (JSONObject) schedulesJson.get(i);
                    schedules.add(Schedule.fromJson(scheduleJson));
                } catch (JSONException e) {
                }
            }
        }
        String realTimeServerUrl = json.optString("realTimeServerUrl");
        String realTimeServerUrl2 = json.optString("realTimeServerUrl2");
        String realTimeNetwork = json.optString("realTimeNetwork");
        String supportEmail = json.optString("supportEmail");
        String supportUrl = json.optString("supportUrl");
        TicketApp ticketApp = null;
        try {
            // A missing or non-object "ticketApp" leaves ticketApp null.
            JSONObject ticketAppJSON = json.optJSONObject("ticketApp");
            if (ticketAppJSON != null) {
                ticketApp = new TicketApp(ticketAppJSON);
            }
        } catch (ClassCastException e) {

        }

        return new Network(id, name, updated, description, generalDescription, image, schedules,
                longitude, latitude, radius, realTimeServerUrl, realTimeServerUrl2, realTimeNetwork, adsServerUrl, supportEmail, supportUrl, ticketApp);
    }

    @Override
    public JSONObject serializeToJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("id", id);
        jsonObject.put("name", name);
        jsonObject.put("updated", updated);
        jsonObject.put("ads-server-url", adsServerUrl);
        jsonObject.put("longitude", longitude);
        jsonObject.put("latitude", latitude);
        jsonObject.put("radius", radius);
        jsonObject.put("description", shortDescription != null ? new JSONObject(shortDescription) : null);
        jsonObject.put("generalDescription", generalDescription != null ? new JSONObject(generalDescription) : null);
        jsonObject.put("image", image);
        // The "ticketApp" key is written only when one is set, while "schedules" is always
        // written, as an empty array when the list is null.
        if (ticketApp != null) {
            jsonObject.put("ticketApp", this.ticketApp.serializeToJson());
        }
        JSONArray array = new JSONArray();
        if (schedules != null) {
            for (Schedule s : schedules) {
                array.put(s.serializeToJson());
            }
        }
        jsonObject.put("schedules", array);
        jsonObject.put("supportEmail", supportEmail);
        jsonObject.put("supportUrl", supportUrl);
        jsonObject.put("realTimeServerUrl", realTimeServerUrl);
        jsonObject.put("realTimeServerUrl2", realTimeServerUrl2);
        jsonObject.put("realTimeNetwork", realTimeNetwork);
        return jsonObject;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getUpdated() {
        return updated;
    }

    public java.util.Map<String, String> getShortDescription() {
        return shortDescription;
    }

    public String getShortDescription(String defaultLang) {
        return TextUtils.getTranslated(shortDescription, defaultLang, false);
    }

    public java.util.Map<String, String> getGeneralDescription() {
        return generalDescription;
    }

    public String getGeneralDescription(String defaultLang) {
        return TextUtils.getTranslated(generalDescription, defaultLang, true);
    }

    public String getImage() {
        return image;
    }

    public List<Schedule> getSchedules() {
        return schedules;
    }

    /**
     * Replaces the list without the constructor's checks and without setting each schedule's
     * network reference.
     */
    public void setSchedules(List<Schedule> schedules) {
        this.schedules = schedules;
    }

    public boolean isUpdatePossible() {
        return updatePossible;
    }

    public void setUpdatePossible(boolean updatePossible) {
        this.updatePossible = updatePossible;
    }

    public boolean isAppUpdateRequired() {
        return appUpdateRequired;
    }

    public void setAppUpdateRequired(boolean appUpdateRequired) {
        this.appUpdateRequired = appUpdateRequired;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public String getRealTimeServerUrl() {
        return realTimeServerUrl;
    }

    public String getRealTimeServerUrl2() {
        return realTimeServerUrl2;
    }

    public String getRealTimeNetwork() {
        return realTimeNetwork;
    }

    public String getAdsServerUrl() {
        return adsServerUrl;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getRadius() {
        return radius;
    }

    public TicketApp getTicketApp() {
        return ticketApp;
    }

    @Override
    public int compareTo(Network another) {
        // Orders networks by name with case-sensitive String.compareTo; both names must be
        // non-null.
        return name.compareTo(another.name);
    }

    /**
     * Sums Schedule.getBytes over all schedules, or, when withoutExpired is true, only over those
     * whose getTo is later than the current time in epoch milliseconds. Example: schedules of 100
     * and 250 bytes, where the first ended yesterday, give 350 when false and 250 when true.
     */
    public long calculateSchedulesSize(boolean withoutExpired) {
        long size = 0;
        if (schedules != null) {
            long now = System.currentTimeMillis();
            for (Schedule s : schedules) {
                long scheduleDateTo = s.getTo();
                if (!withoutExpired || scheduleDateTo > now) {
                    size += s.getBytes();
                }
            }
        }
        return size;
    }

    /**
     * @return update occurred
     */
    public boolean updateNetworkInfo(Network compareNetwork) {
        // Each compared field is copied only when it differs, and any copy sets the result to
        // true. The id, schedules, coordinates, radius and the two update flags are left
        // untouched.
        String name = compareNetwork.getName();
        boolean updateDetected = false;
        if (!equals(this.name, name)) {
            this.name = name;
            updateDetected = true;
        }
        long updated = compareNetwork.getUpdated();
        if (this.updated != updated) {
            this.updated = updated;
            updateDetected = true;
        }
        java.util.Map<String, String> shortDescriptionPara = compareNetwork.getShortDescription();
        // Descriptions are compared with mapEquals, which looks at values only, so a change that
        // only moves a text to another language key is not detected.
        if (!mapEquals(shortDescription, shortDescriptionPara)) {
            shortDescription = shortDescriptionPara;
            updateDetected = true;
        }
        java.util.Map<String, String> generalDescriptionPara = compareNetwork.getGeneralDescription();
        if (!mapEquals(generalDescription, generalDescriptionPara)) {
            generalDescription = generalDescriptionPara;
            updateDetected = true;
        }

        String image = compareNetwork.getImage();
        if (!equals(this.image, image)) {
            this.image = image;
            updateDetected = true;
        }
        String supportEmail = compareNetwork.getSupportEmail();
        if (!equals(this.supportEmail, supportEmail)) {
            this.supportEmail = supportEmail;
            updateDetected = true;
        }
        String supportUrl = compareNetwork.getSupportUrl();
        if (!equals(this.supportUrl, supportUrl)) {
            this.supportUrl = supportUrl;
            updateDetected = true;
        }
        String realTimeServerUrl = compareNetwork.getRealTimeServerUrl();
        if (!equals(this.realTimeServerUrl, realTimeServerUrl)) {
            this.realTimeServerUrl = realTimeServerUrl;
            updateDetected = true;
        }

        String realTimeServerUrl2 = compareNetwork.getRealTimeServerUrl2();
        if (!equals(this.realTimeServerUrl2, realTimeServerUrl2)) {
            this.realTimeServerUrl2 = realTimeServerUrl2;
            updateDetected = true;
        }
        String realTimeNetwork = compareNetwork.getRealTimeNetwork();
        if (!equals(this.realTimeNetwork, realTimeNetwork)) {
            this.realTimeNetwork = realTimeNetwork;
            updateDetected = true;
        }

        String adsServerUrl = compareNetwork.getAdsServerUrl();
        if (!equals(this.adsServerUrl, adsServerUrl)) {
            this.adsServerUrl = adsServerUrl;
            updateDetected = true;
        }

        TicketApp compareTicketApp = compareNetwork.getTicketApp();
        // When this network has no ticket app, the compared one is always copied and the merge
        // reports an update, even if that one is null too; otherwise TicketApp.equals decides.
        if (ticketApp == null || !ticketApp.equals(compareTicketApp)) {
            ticketApp = compareTicketApp;
            updateDetected = true;
        }

        return updateDetected;
    }

    /**
     * Null-safe comparison that treats two maps as equal when their sets of values match, ignoring
     * keys and repeated values. Example: {en=Bus, de=Bus} and {fr=Bus} are equal; one null and one
     * empty map are not.
     */
    private boolean mapEquals(java.util.Map<String, String> map1, java.util.Map<String, String> map2) {
        if ((map1 == null) && (map2 == null)) {
            return true;
        } else if (map1 == null || map2 == null) {
            return false;
        } else {

            Set<String> valuesMap1 = new HashSet<String>(map1.values());
            Set<String> valuesMap2 = new HashSet<String>(map2.values());
            return valuesMap1.equals(valuesMap2);
        }
    }

    /**
     * Null-safe string equality: two nulls are equal, a null and a non-null are not.
     */
    private static boolean equals(String s1, String s2) {
        if (s1 == null) {
            return s2 == null;
        } else {
            return s1.equals(s2);
        }
    }

}
