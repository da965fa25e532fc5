package com.albedor.android.girders.core.serialization.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class with helper methods for reading values from JSON structures.
 */
public final class JsonUtils {

    private static final Logger logger = LoggerFactory.getLogger(JsonUtils.class);

    /**
     * Hidden constructor.
     */
    private JsonUtils() {
        // NOOP
    }

    /**
     * Returns a possible present JSONArray for the given field. If the key does not exist or the value is not an
     * JSONArray, null is returned instead.
     * 
     * @param jsonObject the json object
     * @param key the key under which the JSONArray is stored
     * @return the JSONArray if it was found under the key, otherwiese null
     */
    public static JSONArray getOptionalArray(final JSONObject jsonObject, final String key) {
        JSONArray optionalObject = null;
        if (jsonObject.has(key)) {
            try {
                optionalObject = jsonObject.getJSONArray(key);
            } catch (JSONException e) {
                logger.error(key + " was found, but can not be parsed. (It might not be an array).", e);
            }
        }
        return optionalObject;
    }

    /**
     * Returns a possible present String for a given field. If the key does not exist or the value is not a valid
     * String, null is returned instead.
     * 
     * @param jsonObject the json object
     * @param key the key under which the JSONArray is stored
     * @return the string value for the given key or null
     */
    public static String getOptionalString(final JSONObject jsonObject, final String key) {
        String optionalField = null;
        if (!jsonObject.isNull(key)) {
            try {
                optionalField = jsonObject.getString(key);
            } catch (JSONException e) {
                logger.error(key + " was found, but failed to be parsed.", e);
            }
        }
        return optionalField;
    }

    /**
     * Returns a possible present integer value for a given field If the key does not exist or the value is not a valid
     * integer, the default value is returned instead.
     * 
     * @param jsonObject the json object
     * @param key the key under which the value should be stored
     * @param defaultValue Value returned if field was not defined
     * @return the integer value for the given key or defaultValue
     */
    public static int getOptionalInteger(final JSONObject jsonObject, final String key, final int defaultValue) {
        int optionalIntegerField = defaultValue;
        Integer optionalField = null;

        final String fieldData = getOptionalString(jsonObject, key);

        if (fieldData != null) {
            try {
                optionalField = Integer.parseInt(fieldData);
            } catch (final NumberFormatException e) {
                logger.debug(key + " can not be converted to integer.", e);
            }
        }

        if (optionalField != null) {
            optionalIntegerField = optionalField;
        }
        return optionalIntegerField;

    }

    /**
     * Returns a possible present boolean value for a given field If the key does not exist or the value is not a valid
     * boolean, the default value is returned instead.
     * 
     * @param jsonObject the json object
     * @param key the key under which the value should be stored
     * @param defaultValue Value returned if field was not defined
     * @return the boolean value for the given key or defaultValue
     */
    public static boolean getOptionalBoolean(final JSONObject jsonObject, final String key, final boolean defaultValue) {
        boolean optionalBoolean = defaultValue;
        if (jsonObject.has(key)) {
            try {
                optionalBoolean = jsonObject.getBoolean(key);
            } catch (final JSONException e) {
                // try to retrieve the value as a String
                optionalBoolean = getOptionalBooleanFromString(jsonObject, key, defaultValue);
            }
        }

        return optionalBoolean;

    }

    /**
     * Returns a possible present List<String> for a given field If the key does not exist or the value is not a List,
     * null is returned instead.
     * 
     * @param jsonObject the json object
     * @param key the key under which the JSONArray is stored
     * @return the list with the strings(can be null)
     */
    public static List<String> getOptionalStringList(final JSONObject jsonObject, final String key) {
        List<String> result = null;
        if (jsonObject.has(key)) {
            try {
                final JSONArray stringArray = jsonObject.getJSONArray(key);

                final int numberOfElements = stringArray.length();
                if (numberOfElements > 0) {
                    result = new ArrayList<String>();
                    for (int i = 0; i < numberOfElements; i++) {
                        result.add(stringArray.getString(i));
                    }
                }

            } catch (final JSONException e) {
                logger.error(key + " can not be parsed to List<String>", e);
            }
        }

        return result;
    }

    /**
     * Searches in the JSONArray for the object that has the expected value for the given key. null is returned if
     * nothing matches.
     * 
     * @param searchable the array in which should be searched
     * @param queryKey the key that should be checked for the expected value
     * @param queryValue the expected value for for the key
     * @return the JSONObject that holds the expected value, otherwise null
     */
    public static JSONObject searchObjectInArray(final JSONArray searchable, final String queryKey,
            final String queryValue) {

        JSONObject result = null;

        final int length = searchable.length();
        for (int i = 0; i < length; i++) {
            try {
                final JSONObject entry = (JSONObject) searchable.get(i);
                final String fieldData = entry.getString(queryKey);
                if (queryValue.equals(fieldData)) {
                    result = entry;
                    break;
                }
            } catch (RuntimeException e) {
                // the entry might not be a JSONObject
                logger.debug("Could not find: " + queryValue, e);
            } catch (JSONException e) {
                logger.debug("Could not find: " + queryValue, e);
            }
        }

        return result;
    }

    /**
     * Searches in the JSONArray for the object that has the expected value for the given key. null is returned if
     * nothing matches.
     * 
     * @param searchable the array in which should be searched
     * @param queryKey the key that should be checked for the expected value
     * @param queryValue the expected value for for the key
     * @param returnKey the key for which the value should be returned
     * @return the value for the return key
     */
    public static String searchStringInArray(final JSONArray searchable, final String queryKey,
            final String queryValue, final String returnKey) {

        JSONObject jsonObject = searchObjectInArray(searchable, queryKey, queryValue);

        if (jsonObject != null && !jsonObject.isNull(returnKey)) {
            try {
                return jsonObject.getString(returnKey);
            } catch (RuntimeException e) {
                logger.debug("Could not find: " + returnKey, e);
            } catch (JSONException e) {
                logger.debug("Could not find: " + returnKey, e);
            }
        }
        return null;
    }

    /**
     * Searches in the JSONArray of the object that has the expected array for the given key. null is returned if
     * nothing matches.
     * 
     * @param searchable the array in which should be searched
     * @param key the key for which a nested array is stored
     * @return the nested JSON Array
     */
    public static JSONArray searchArrayInArray(final JSONArray searchable, final String key) {

        JSONArray result = null;

        final int length = searchable.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject jsonObject = (JSONObject) searchable.get(i);
                result = jsonObject.getJSONArray(key);
            } catch (RuntimeException e) {
                // the entry might not be a JSONObject
                logger.debug("Could not find: " + key, e);
            } catch (JSONException e) {
                logger.debug("Could not find: " + key, e);
            }
        }

        return result;

    }

    /**
     * Searches in the JSONArray for the object that has the expected value for the given key. null is returned if
     * nothing matches.
     * 
     * @param searchable the array in which should be searched
     * @param queryKey the key that should be checked for the expected value
     * @param queryValue the expected value for for the key
     * @param returnKey the key referencing a nested json array that should be returned
     * @return the nested array
     */
    public static JSONArray searchArrayInArray(final JSONArray searchable, final String queryKey,
            final String queryValue, final String returnKey) {

        JSONArray jsonArrayToReturn = null;
        JSONObject jsonObject = searchObjectInArray(searchable, queryKey, queryValue);

        if (jsonObject != null) {
            try {
                jsonArrayToReturn = jsonObject.getJSONArray(returnKey);
            } catch (RuntimeException e) {
                logger.debug("Could not find: " + queryValue, e);
            } catch (JSONException e) {
                logger.debug("Could not find: " + queryValue, e);
            }
        }

        return jsonArrayToReturn;
    }

    /**
     * Returns a possible present boolean value for a given field in string format If the key does not exist or the
     * value is not a valid boolean, the default value is returned instead.
     * 
     * @param jsonObject the json object
     * @param key the key under which the value should be stored
     * @param defaultValue Value returned if field was not defined
     * @return the boolean value for the given key or defaultValue
     */
    public static boolean getOptionalBooleanFromString(final JSONObject jsonObject, final String key,
            final boolean defaultValue) {
        Boolean optionalBoolean = defaultValue;

        final String fieldData = getOptionalString(jsonObject, key);

        if ("true".equalsIgnoreCase(fieldData) || "false".equalsIgnoreCase(fieldData)) {
            optionalBoolean = Boolean.parseBoolean(fieldData);
        }

        return optionalBoolean;
    }

}
