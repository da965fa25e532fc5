/*
 * Checks the JsonUtils getters for optional values on one sample network object: missing keys,
 * JSON null, numbers and booleans stored as strings, and a value that cannot be converted. It also
 * checks the lookup of array entries by a key and value, and a Java serialization round trip that
 * rejects bytes which are not a serialized object.
 */
package com.albedor.android.girders.core.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.albedor.android.girders.core.serialization.json.JsonUtils;
import com.albedor.android.girders.core.serialization.object.JavaSerializer;
import com.albedor.android.girders.core.serialization.object.ObjectSerializationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SerializationTest {

    @Test
    public void readsOptionalValuesAndSearchesArrays() throws Exception {
        // In the fixture, version and live are strings rather than JSON numbers or booleans, and
        // platform is JSON null both at the top and in the Airport entry.
        JSONObject network = new JSONObject("{\"name\":\"Zone\",\"version\":\"12\",\"live\":\"true\",\"night\":\"yes\","
                + "\"platform\":null,\"lines\":[\"7\",\"12\"],\"stations\":[{\"id\":\"1\",\"name\":\"Central\",\"stops\":[1,2]},"
                + "{\"id\":\"2\",\"name\":\"Airport\",\"stops\":[3],\"platform\":null}]}");
        assertEquals("Zone", JsonUtils.getOptionalString(network, "name"));
        assertNull(JsonUtils.getOptionalString(network, "missing"));
        // JSON null reads as null, not as the text "null".
        assertNull(JsonUtils.getOptionalString(network, "platform"));
        // The string "12" converts to the integer 12, so the default 0 is not used.
        assertEquals(12, JsonUtils.getOptionalInteger(network, "version", 0));
        // "Zone" cannot become an integer, so the default 5 is returned.
        assertEquals(5, JsonUtils.getOptionalInteger(network, "name", 5));
        assertTrue(JsonUtils.getOptionalBoolean(network, "live", false));
        assertTrue(JsonUtils.getOptionalBoolean(network, "night", true));
        // The string array comes back as a list in its original order.
        assertEquals(List.of("7", "12"), JsonUtils.getOptionalStringList(network, "lines"));

        JSONArray stations = JsonUtils.getOptionalArray(network, "stations");
        // Finds the entry whose "id" equals "2" and returns that entry's "name".
        assertEquals("Airport", JsonUtils.searchStringInArray(stations, "id", "2", "name"));
        // The matching entry exists, but its platform is JSON null, which gives null.
        assertNull(JsonUtils.searchStringInArray(stations, "id", "2", "platform"));
        // The entry with id "1" has stops [1,2], so the returned array has length 2.
        assertEquals(2, JsonUtils.searchArrayInArray(stations, "id", "1", "stops").length());
        // No entry has id "3", so the search returns null.
        assertNull(JsonUtils.searchObjectInArray(stations, "id", "3"));
    }

    @Test
    public void javaSerializerRoundTripsObjects() throws Exception {
        Map<String, Object> favourites = new HashMap<String, Object>();
        favourites.put("Central", List.of("7", "12"));
        JavaSerializer serializer = new JavaSerializer();
        // Storing and reading back a HashMap that holds a List must give a map equal by
        // Map.equals.
        assertEquals(favourites, serializer.read(serializer.store(favourites)));
        try {
            // Three arbitrary bytes are not a serialized stream, so read must raise
            // ObjectSerializationException.
            serializer.read(new byte[] {1, 2, 3});
            fail();
        } catch (ObjectSerializationException expected) {
            // not a serialized object
        }
    }
}
