/*
 * Turns real-time JSON responses into display items: departure rows, service-alert messages, and
 * the ordered stops of one trip with one stop marked as current. A bad entry is logged and
 * skipped, while a failure in the outer structure gives null, or a null array with the error flag
 * set for trips. Times are reduced to seconds since midnight through TimeUtils. Delays are the
 * real-time minus the scheduled instant, in seconds. Alert texts are picked by the app's locale
 * resource through getMultilanguageText, and DATE_FORMAT only builds the day prefix that
 * departures are compared against.
 */
package com.evvaria.android.realtime;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.evvaria.android.App;
import com.evvaria.android.R;
import com.evvaria.android.core.IsoDateUtils;
import com.evvaria.android.core.TimeUtils;
import com.evvaria.android.model.DepartureListItem;
import com.evvaria.android.model.PearlChainListItem;
import com.evvaria.android.ui.stations.departure.ServiceAlertMessageListItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RealTimeParser {

    private static final String LOG_TAG = "RealTimeParser";

    /**
     * Builds the eight-digit day stamp that getDepartures compares against the start of each
     * departure's time string.
     */
    private static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);

    private RealTimeParser() {
        // prevent instancing
    }

    /**
     * Returns one item per entry of "departures", in input order. An entry whose end station,
     * line, line name or times are missing, or whose processing throws, is logged and left out
     * instead of ending the list. A missing "departures" array returns null.
     */
    public static DepartureListItem[] getDepartures(JSONObject jsonObject) {
        try {
            // Taken once before the loop, so every entry is compared against the same day.
            String currentDate = DATE_FORMAT.format(new Date());
            JSONArray departures = jsonObject.getJSONArray("departures");
            final int count = departures.length();
            List<DepartureListItem> departureItems = new ArrayList<DepartureListItem>(count);
            for (int i = 0; i < count; i++) {
                try {
                    JSONObject departure = departures.getJSONObject(i);
                    // optBoolean gives false when the flag is missing.
                    boolean realTime = departure.optBoolean("real_time");
                    boolean lowFloor = false;
                    try {
                        // The low-floor flag is carried in "platform" as the value "low". A
                        // missing field throws and falls back to false.
                        String platformString = departure.getString("platform");
                        if (platformString != null &&  platformString.equals("low")) {
                            lowFloor = true;
                        }
                    } catch(JSONException e) {
                        lowFloor = false;
                    }
                    String tripHeadsign = departure.optString("tripHeadsign");
                    // A JSON null comes back from optString as the text "null", so it is cleared
                    // here to let the end-station fallback below apply.
                    if("null".equals(tripHeadsign)) {
                        tripHeadsign = null;
                    }
                    JSONObject endStation = departure.getJSONObject("end_station");
                    JSONObject line = departure.getJSONObject("line");
                    JSONObject colors = line.optJSONObject("colors");

                    // in case when tripHeadsign is not returned, use endStation name as fallback
                    if(TextUtils.isEmpty(tripHeadsign)) {
                        tripHeadsign = endStation.optString("name");
                    }
                    String destination = endStation.optString("place");
                    // When the end station has no usable place, the headsign doubles as the
                    // destination.
                    if (destination == null || "null".equals(destination)) {
                        destination = tripHeadsign;
                    }
                    String lineName = line.getString("line_name");
                    String transportMapping = line.optString("transportMapping");
                    // The raw string is kept because its date prefix decides below whether the
                    // departure belongs to the next day.
                    String iso8601TimeSec = departure.optString("iso8601_time_sec");
                    Date date = IsoDateUtils.parseDate(iso8601TimeSec, IsoDateUtils.FORMAT_EVVARIA_RT_WITH_SECONDS);
                    Date realTimeDate = IsoDateUtils.parseDate(departure.optString("iso8601_real_time_sec"), IsoDateUtils.FORMAT_EVVARIA_RT_WITH_SECONDS);
                    String tripHref = departure.optString("trip_href");

                    long timestamp = date.getTime();
                    long realTimeStamp = realTimeDate.getTime();
                    // Delay is real minus scheduled. For example, 10:00:00 scheduled and 10:02:30
                    // real gives 150 seconds. An early departure gives a negative value.
                    int delaySeconds = (int)(realTimeStamp - timestamp) /1000;
                    int timeInSeconds;
                    // sometimes the departure time has next day date, but goes to the list for current day
                    if (iso8601TimeSec.startsWith(currentDate)) {
                        timeInSeconds = TimeUtils.getSecondsSinceMidnightFromTimestamp(timestamp);
                    } else {
                        // one day in seconds
                        timeInSeconds = TimeUtils.getSecondsSinceMidnightFromTimestamp(timestamp) + 86400;
                    }
                    int foregroundColor;
                    int backgroundColor;
                    // Each color array is read as red, green and blue at indices 0 to 2. Missing
                    // arrays or indices throw and drop the entry. Without "colors" the line is
                    // drawn black on white.
                    if(colors != null) {
                        JSONArray fgColors = colors.getJSONArray("fg");
                        JSONArray bgColors = colors.getJSONArray("bg");
                        foregroundColor = Color.rgb(fgColors.getInt(0), fgColors.getInt(1), fgColors.getInt(2));
                        backgroundColor = Color.rgb(bgColors.getInt(0), bgColors.getInt(1), bgColors.getInt(2));
                    }
                    else {
                        foregroundColor = Color.BLACK;
                        backgroundColor = Color.WHITE;
                    }
                    departureItems.add(new DepartureListItem(lineName, backgroundColor,
                            foregroundColor, tripHeadsign, destination, timeInSeconds, delaySeconds, realTime, tripHref, transportMapping,lowFloor));

                } catch (RuntimeException e) {
                    Log.e(LOG_TAG, "Error parsing RT departure", e);
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "Error parsing RT departure", e);
                }
            }
            return departureItems.toArray(new DepartureListItem[departureItems.size()]);
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Error parsing RT departures", e);
            return null;
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error parsing RT departures", e);
            return null;
        }
    }

    /**
     * Returns an empty list when there is no "messages" array. Each message yields header,
     * description and url in a single language. A message with no "header" array, or with an empty
     * one, throws and is logged and skipped.
     */
    public static List<ServiceAlertMessageListItem> getServiceAlerts(JSONObject jsonObject) {
        try {
            JSONArray messagesJsonArray =  jsonObject.optJSONArray("messages");
            if(messagesJsonArray == null) {
                // empty object
                return new ArrayList<ServiceAlertMessageListItem>();
            }
            final int count = messagesJsonArray.length();
            List<ServiceAlertMessageListItem> messages = new ArrayList<ServiceAlertMessageListItem>(count);
            for(int i = 0; i < count; i++) {
                try {
                    JSONObject jsonMessage = messagesJsonArray.getJSONObject(i);
                    Map<String, String> headerMap = getMultilanguageText(jsonMessage.getJSONArray("header"));
                    // The wanted locale comes from the app's string resource, so it follows the
                    // configured language.
                    String requiredLocale = App.getInstance().getString(R.string.locale);
                    String header = headerMap.get(requiredLocale);
                    // if the header is not available in the set locale, use anything
                    if (header == null) {
                        // If the header lacks the wanted locale, any locale the header has is
                        // taken. HashMap order makes the choice arbitrary when there are several.
                        requiredLocale = headerMap.keySet().iterator().next();
                        header = headerMap.get(requiredLocale);
                    }

                    // Description and url are optional. A missing array becomes an empty map, so
                    // the lookup gives null.
                    JSONArray descriptionJsonArray = null;
                    try {
                        descriptionJsonArray = jsonMessage.getJSONArray("description");
                    } catch (JSONException e) {
                        // ignored
                    }
                    Map<String, String> descriptionMap = getMultilanguageText(descriptionJsonArray);
                    // Uses requiredLocale after the header fallback, so description and url come
                    // from the same language as the header.
                    String description = descriptionMap.get(requiredLocale);

                    JSONArray urlJsonArray = null;
                    try {
                        urlJsonArray = jsonMessage.getJSONArray("url");
                    } catch (JSONException e) {
                        // ignored
                    }
                    Map<String, String> urlMap = getMultilanguageText(urlJsonArray);
                    String url = urlMap.get(requiredLocale);
                    messages.add(new ServiceAlertMessageListItem(header, description, url));

                } catch (RuntimeException e) {
                    Log.e(LOG_TAG, "Error parsing service alerts messages", e);
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "Error parsing service alerts messages", e);
                }
            }
            return messages;
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Error parsing service alerts messages", e);
            return null;
        }
    }

    /**
     * Returns a two-element array: the stops as PearlChainListItem[] and a Boolean that is true if
     * any stop failed to parse. Invalid JSON or a missing trip/stops structure gives {null, true}.
     * stationReferenceId is dereferenced for each stop with a time, so it must be non-null.
     * stopTimeInSeconds is compared as seconds since midnight, with -1 meaning unknown.
     */
    public static Object[] getTrip(String jsonString, String stationReferenceId, int stopTimeInSeconds) {
        try {
            JSONObject response = new JSONObject(jsonString);
            JSONArray stops = response.getJSONObject("trip").getJSONArray("stops");
            final int stopsCount = stops.length();
            List<PearlChainListItem> items = new ArrayList<PearlChainListItem>(stopsCount);
            // stationSelectedIndex ends as the last matching stop within the time window.
            // firstStationSelectedIndex is the first stop matching by id. index counts added
            // items, not JSON positions, because stops without any time are skipped.
            int stationSelectedIndex = -1;
            int firstStationSelectedIndex = -1;
            int index = 0;
            boolean foundStation = false;
            boolean hasErrors = false;
            for(int i = 0; i < stopsCount; i++) {
                try {
                    JSONObject stop = stops.getJSONObject(i);
                    Date scheduledDate = null;
                    // The arrival time is preferred and the departure time is the fallback.
                    // isArrivalTime records which was used, so the matching real-time field is
                    // read below.
                    String arrival = stop.optString("arrivalTimeWithSeconds");
                    if(arrival != null && !arrival.equals("null")) {
                        scheduledDate = IsoDateUtils.parseDate(arrival, IsoDateUtils.FORMAT_EVVARIA_RT_WITH_SECONDS);
                    }
                    boolean isArrivalTime = scheduledDate != null;

                    if (scheduledDate == null) {
                        // keep trying to find the timestamps
                        String departure = stop.optString("departureTimeWithSeconds");
                        if(departure != null && !departure.equals("null")) {
                            scheduledDate = IsoDateUtils.parseDate(departure, IsoDateUtils.FORMAT_EVVARIA_RT_WITH_SECONDS);
                        }
                    }
                    // Boolean.parseBoolean yields true only for the text "true", ignoring case.
                    // Anything else, including a missing field, means no real-time lookup.
                    boolean realTime = Boolean.parseBoolean(stop.optString("real_time"));
                    Date realTimeDate = null;
                    if (realTime) {
                        String realTimeString = null;
                        // A missing or unparsable real-time value leaves realTimeDate null and
                        // does not mark the trip as having errors.
                        try {
                            if (isArrivalTime) {
                                realTimeString = stop.getString("realArrivalTimeWithSeconds");
                            } else {
                                realTimeString = stop.getString("realDepartureTimeWithSeconds");
                            }
                            if (realTimeString != null && !realTimeString.equals("null")) {
                                realTimeDate = IsoDateUtils.parseDate(realTimeString, IsoDateUtils.FORMAT_EVVARIA_RT_WITH_SECONDS);
                            }
                        } catch (RuntimeException e) {
                            // ignored
                        } catch (JSONException e) {
                            // ignored
                        }
                    }

                    // Stops with neither a scheduled nor a real time are left out entirely and do
                    // not advance index.
                    if(scheduledDate != null || realTimeDate != null) {
                        long scheduledInMillis = 0;
                        if (scheduledDate != null) {
                            scheduledInMillis = scheduledDate.getTime();
                        }
                        long realTimeInMillis = 0;
                        if (realTimeDate != null) {
                            realTimeInMillis = realTimeDate.getTime();
                        }
                        int timeDeltaSeconds = 0;
                        // Zero stands for "absent" here, so a delay is computed only when both
                        // instants are known.
                        if (scheduledInMillis > 0 && realTimeInMillis > 0) {
                            timeDeltaSeconds = (int) (realTimeInMillis - scheduledInMillis)/1000;
                        }
                        int time;
                        // When only the real time is known it becomes the shown time, and the
                        // delay is forced to zero since there is nothing to compare against.
                        if (scheduledInMillis > 0) {
                            time = TimeUtils.getSecondsSinceMidnightFromTimestamp(scheduledInMillis);
                        } else {
                            time = TimeUtils.getSecondsSinceMidnightFromTimestamp(realTimeInMillis);
                            timeDeltaSeconds = 0;
                        }

                        JSONObject station = stop.getJSONObject("station");
                        String referenceId = station.getString("referenceId");
                        String name = station.getString("name");
                        String place = null;
                        try {
                            place = station.getString("place");
                        } catch (JSONException e) {
                            // ignored
                        }
                        // optional place: a JSON null read as the text "null" is turned back into
                        // null.
                        if((place != null && "null".equals(place))) {
                            place = null;
                        }

                        // Station match is by reference id only. The time check below narrows it
                        // to the right visit when a trip passes the same station more than once.
                        if (stationReferenceId.equals(referenceId)) {
                            // station found
                            if(!foundStation) {
                                firstStationSelectedIndex = index;
                            }
                            foundStation = true;
                            // within two minutes of the requested stop time
                            if (Math.abs(time - stopTimeInSeconds) <= 120) {
                                stationSelectedIndex = index;
                            }
                            if(stopTimeInSeconds == -1) {
                                // special case: unknown time of stop, select first we found
                                // arrivalTime is set to some default 00:00, but we dont want to show it.
                                time = 0;
                            }
                        }

                        items.add(new PearlChainListItem(name, place, time, -1, 0, 0, true, null, referenceId, timeDeltaSeconds, realTime));
                        // Advanced only together with items.add, so the stored indices stay valid
                        // positions in items.
                        index++;
                    }

                } catch (RuntimeException e) {
                    Log.e(LOG_TAG, "Error parsing RT trip", e);
                    hasErrors = true;
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "Error parsing RT trip", e);
                    hasErrors = true;
                }
            }
            // A stop matching both station and time wins. Otherwise the first stop matching the
            // station is marked. With no station match, no stop is marked.
            PearlChainListItem selected = null;
            if(stationSelectedIndex >= 0) {
                // both station and time matches
                selected = items.get(stationSelectedIndex);
            } else if (firstStationSelectedIndex >= 0) {
                // time does not match, but station matches
                selected = items.get(firstStationSelectedIndex);
            }
            if (selected != null) {
                // mark as the selected station
                selected.setStationType(PearlChainListItem.STATION_TYPE_CURRENT);
            }
            // hasErrors is autoboxed to Boolean in the returned array.
            return new Object[] {items.toArray(new PearlChainListItem[items.size()]), hasErrors};
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Error parsing RT trip", e);
            return new Object[] {null, true};
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error parsing RT trip", e);
            return new Object[] {null, true};
        }
    }

    /**
     * Collects the text between a quote and each following `":` in the raw string, i.e. the JSON
     * key names, in order of appearance. The search resumes one character past each hit and stops
     * after at most twelve keys.
     */
    private static List<String> getAgencyNames(String msgsJson) {
        char[]jsonChars = msgsJson.toCharArray();
        List<String> agencyNames = new ArrayList<String>();
        int searchFrom = 0;
        int iterations = 0;
        int idx = 1;
        while (idx > 0) {
            idx = msgsJson.indexOf("\":", searchFrom);
            if (idx <= 0) {
                break;
            }
            int openQuoteIdx = findCharBackwards(jsonChars, '"', idx-1);
            if (openQuoteIdx>=0) {
                agencyNames.add(msgsJson.substring(openQuoteIdx+1, idx));
            }
            searchFrom = idx+1;
            if (iterations > 10) {
                break;
            }
            iterations++;
        }
        return agencyNames;
    }

    /**
     * Walks the array from index `from` toward the start. It returns the first index holding
     * `what`, or -1 when none does.
     */
    private static int findCharBackwards(char[] array, char what, int from) {
        for (int i = from; i > 0; i--) {
            if (array[i] == what) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps each entry's "locale" to its "text". A later entry with the same locale overwrites the
     * earlier one, and a null array gives an empty map. An entry missing either field throws
     * JSONException to the caller, which then skips the whole message.
     */
    private static Map<String, String> getMultilanguageText(JSONArray jsonArray) throws JSONException {
        Map<String, String> texts = new HashMap<String, String>();
        if(jsonArray != null) {
            final int count = jsonArray.length();
            for(int i = 0; i < count; i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                texts.put(item.getString("locale"), item.getString("text"));
            }
        }
        return texts;
    }

}
