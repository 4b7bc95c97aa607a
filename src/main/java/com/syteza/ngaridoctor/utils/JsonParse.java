/*
 * Wraps one lazily created, shared Jackson ObjectMapper and uses it to turn JSON text into
 * objects, lists of a given class or single field values, and objects back into text. The mapper
 * ignores unknown properties, writes beans that have no properties instead of failing, and leaves
 * out null fields. Each helper catches any exception, prints its stack trace and returns null, so
 * a null result may mean the input could not be handled.
 */
package com.syteza.ngaridoctor.utils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * The app's one Jackson mapper and JSON helpers. Text that cannot be read or written gives null.
 */
public class JsonParse {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static JsonParse instance;
    private final ObjectMapper mapper;

    private JsonParse() {
        mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    /**
     * Synchronized so two threads that call it first at the same time cannot each build their own
     * mapper.
     */
    public static synchronized JsonParse getInstance() {
        if (instance == null) {
            instance = new JsonParse();
        }
        return instance;
    }

    public ObjectMapper jsonMapper() {
        return mapper;
    }

    public JsonFactory getJsonFactory() {
        return mapper.getFactory();
    }

    public <T> T getObjectFromJson(String json, Class<T> cls) {
        try {
            return mapper.readValue(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getJsonFromObject(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the List-of-cls type so the elements come back as cls instances, not as generic maps.
     */
    public <T> List<T> parseList(String json, Class<T> cls) {
        try {
            return mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(List.class, cls));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The node under key of the JSON object text, or null. */
    public JsonNode getNodeValue(String json, String key) {
        try {
            return mapper.readTree(json).get(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The text of the value under key of the JSON object text, or null. */
    public String getValue(String json, String key) {
        JsonNode node = getNodeValue(json, key);
        // asText turns non-text values into text, e.g. {"age":5} with key "age" gives "5"; a
        // missing key gives null.
        return node == null ? null : node.asText();
    }
}
