/*
 * Represents the whole networks manifest: a version, two advertising counters, the list of
 * networks and an optional list of ticket apps. The string constructor parses manifest JSON text
 * and delegates each network entry to Network.fromJson. serializeToJson produces JSON with the
 * same keys, so its output can be fed back into that constructor.
 */
package com.evvaria.android.network.model;

import com.evvaria.android.model.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworksManifest implements JsonSerializable, Serializable {

    /**
     * Zero means no version; serializeToJson omits the key then, and parsing a manifest without it
     * yields zero again.
     */
    private float version = 0;

    private int adsDisplayCount = 0;
    private int adsTimeImpression = 0;

    private List<Network> networks;
    private List<TicketApp> ticketApps;

    public NetworksManifest(float version, int adsDisplayCount, int adsTimeImpression, List<Network> networks, List<TicketApp> ticketApps) {
        this.version = version;
        this.adsDisplayCount = adsDisplayCount;
        this.networks = networks;
        this.adsTimeImpression = adsTimeImpression;
        this.ticketApps = ticketApps;
    }

    /**
     * Throws JSONException when the text is not a JSON object or lacks a "networks" array; the
     * version and ad counters default to 0 when absent.
     */
    public NetworksManifest(String manifestContent) throws JSONException {
        JSONObject manifestJson = new JSONObject(manifestContent);
        try {
            version = (float) manifestJson.optDouble("version", 0);
        } catch (RuntimeException e) {

        }
        try {
            adsDisplayCount = manifestJson.optInt("ads-display-count");
        } catch (RuntimeException e) {

        }
        try {
            adsTimeImpression = manifestJson.optInt("ads-time-impression");
        } catch (RuntimeException e) {

        }
        JSONArray networksJson = manifestJson.getJSONArray("networks");

        int len = networksJson.length();
        networks = new ArrayList<Network>(len);
        // A failing network entry is not skipped, unlike schedules inside a network: a
        // JSONException from Network.fromJson aborts the whole manifest, as does an
        // IllegalArgumentException for a network without schedules.
        for (int i = 0; i < len; ++i) {
            Network n = Network.fromJson((JSONObject) networksJson.get(i));
            if (n != null) {
                networks.add(n);
            }
        }

        // Without a "tickets-apps" array ticketApps stays null rather than becoming an empty list.
        JSONArray ticketAppsJson = manifestJson.optJSONArray("tickets-apps");
        if (ticketAppsJson != null) {
            int len2 = ticketAppsJson.length();
            ticketApps = new ArrayList<TicketApp>(len2);
            for (int i = 0; i < len2; ++i) {
                JSONObject ticketAppJson = (JSONObject) ticketAppsJson.get(i);
                TicketApp ticketApp = new TicketApp(ticketAppJson);
                ticketApps.add(ticketApp);
            }
        }


    }

    public float getVersion() {
        return version;
    }

    public List<Network> getNetworks() {
        return networks;
    }

    public int getAdsDisplayCount() {
        return this.adsDisplayCount;
    }

    public void setAdsDisplayCount(int adsDisplayCount) {
        this.adsDisplayCount = adsDisplayCount;
    }

    public int getAdsTimeImpression() {
        return this.adsTimeImpression;
    }

    public void setAdsTimeImpression(int adsTimeImpression) {
        this.adsTimeImpression = adsTimeImpression;
    }

    public List<TicketApp> getTicketApps() {
        return this.ticketApps;
    }

    public void setTicketApps(List<TicketApp> ticketApps) {
        this.ticketApps = ticketApps;
    }

    @Override
    public JSONObject serializeToJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        // networks must be non-null here; the string constructor always sets it, but the other
        // constructor stores whatever it is given.
        for (Network n : networks) {
            JSONObject networkJson = n.serializeToJson();
            array.put(networkJson);
        }
        JSONArray ticketAppsJSON = new JSONArray();
        if (ticketApps != null) {
            for (TicketApp ticketApp : ticketApps) {
                JSONObject networkJson = ticketApp.serializeToJson();
                ticketAppsJSON.put(networkJson);
            }
        }
        if (version > 0) {
            jsonObject.put("version", version);
        }
        jsonObject.put("ads-display-count", adsDisplayCount);
        jsonObject.put("ads-time-impression", adsTimeImpression);
        jsonObject.put("networks", array);
        // "tickets-apps" is always written, as an empty array when ticketApps is null, so a
        // reparsed manifest gets an empty list instead of null.
        jsonObject.put("tickets-apps", ticketAppsJSON);
        return jsonObject;
    }


}
