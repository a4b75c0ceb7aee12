/*
 * Parses JSON text into typed objects through one shared Gson and one shared JsonParser, each
 * built lazily. The Gson handles Date fields with the DateDeserializer set by setDateFormats or
 * setDateDeserializer before the first getGson call, or a default one otherwise. The string
 * overloads parse text into a tree first and then map it, so parseArray expects a JSON array of
 * objects and parseObject a JSON object.
 */
package com.torrotix.libs.net.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;

public class Parser {
    private static JsonParser sJsonParser;
    private static Gson sGson;
    private static DateDeserializer sDateDeserializer;

    /**
     * Takes effect only if called before the first getGson. Once sGson exists it is reused, and a
     * later deserializer is ignored.
     */
    public static void setDateFormats(String[] formats) {
        sDateDeserializer = new DateDeserializer(formats);
    }

    public static void setDateDeserializer(DateDeserializer dateDeserializer) {
        sDateDeserializer = dateDeserializer;
    }

    public static Gson getGson() {
        if (sGson == null) {
            DateDeserializer dateDeserializer = sDateDeserializer != null? sDateDeserializer : new DateDeserializer();
            // serializeNulls makes toJson write null fields instead of leaving them out.
            sGson = new GsonBuilder().serializeNulls().registerTypeAdapter(Date.class, dateDeserializer).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        }

        return sGson;
    }

    public static JsonParser getJsonParser() {
        if (sJsonParser == null) {
            sJsonParser = new JsonParser();
        }

        return sJsonParser;
    }

    public static <T> ArrayList<T> parseArray(JsonArray jsonArray, Class<T> clz) {
        ArrayList<T> arrayResponse = new ArrayList<>(jsonArray.size());
        for (JsonElement jsonElement : jsonArray) {
            // Every element must be a JSON object; a primitive or a nested array makes
            // getAsJsonObject throw. An empty array yields an empty list.
            T currentObj = parseObject(jsonElement.getAsJsonObject(), clz);
            arrayResponse.add(currentObj);
        }

        return arrayResponse;
    }

    public static <T> ArrayList<T> parseArray(String jsonString, Class<T> clz) {
        return parseArray(getJsonParser().parse(jsonString).getAsJsonArray(), clz);
    }

    public static <T> T parseObject(JsonObject jsonObject, Class<T> clz) {
        return getGson().fromJson(jsonObject, clz);
    }

    public static <T> T parseObject(String jsonString, Class<T> clz) {
        return parseObject(getJsonParser().parse(jsonString).getAsJsonObject(), clz);
    }

    public static JsonElement parse(String text) {

        return getJsonParser().parse(text);
    }
}
