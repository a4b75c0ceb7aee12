package com.torrotix.libs.net.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;

/**
 * Entry point for all the parsers
 * <p>
 */
public class Parser {

    /** Lazily created shared Gson instance used to do the parser job. */
    private static Gson sGson;
    private static JsonParser sJsonParser;

    /**
     * Get the current singleton Gson instance.
     * @return Current singleton Gson instance.
     */
    public static Gson getGson(){
        if (sGson == null){
            // Built on first call and reused afterwards. With serializeNulls, null fields are
            // written as JSON null instead of being left out.
            sGson = new GsonBuilder()
                    .serializeNulls()
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
        }
        return sGson;
    }

    public static JsonParser getJsonParser(){
        if (sJsonParser == null){
            sJsonParser = new JsonParser();
        }
        return sJsonParser;
    }

    //region Converters

    /**
     * Parse a JsonArray into <T> ArrayList
     * @param jsonArray
     * @param clz
     * @param <T>
     * @return ArrayList<T>
     */
    public static <T> ArrayList<T> parseArray(JsonArray jsonArray, Class<T> clz){
        // Capacity matches the element count, so an empty array yields an empty list.
        ArrayList<T> arrayResponse = new ArrayList<>
                (jsonArray.size());

        for ( JsonElement jO : jsonArray){
            // Every element must be a JSON object; a primitive, nested array or JSON null element
            // makes getAsJsonObject throw, so no partial list is returned.
            T currentObj = parseObject(jO.getAsJsonObject(), clz);
            arrayResponse.add(currentObj);
        }
        return arrayResponse;
    }

    /**
     * Parse a JsonString into a <T> ArrayList.
     * @param jsonString: Json string that represents an array
     * @param clz: Class type
     * @param <T>: ArrayList<T> to return
     * @return ArrayList<T>
     */
    public static <T> ArrayList<T> parseArray(String jsonString, Class<T> clz){
        // The top-level value must be an array; an object or primitive makes getAsJsonArray throw.
        return parseArray(getJsonParser().parse(jsonString).getAsJsonArray(), clz);
    }

    /**
     * Parse a Json Object into a <T> object.
     * @param jsonObject
     * @param clz
     * @param <T>
     * @return <T> object
     */
    public static <T> T parseObject(JsonObject jsonObject, Class<T> clz){
        T object = getGson().fromJson(jsonObject, clz);
        return object;
    }

    /**
     * Parse a Json string into a <T> object
     * @param jsonString
     * @param clz
     * @param <T>
     * @return <T> object or null if none
     */
    public static <T> T parseObject(String jsonString, Class<T> clz){
        T object = getGson().fromJson(jsonString, clz);
        return object;
    }

    public static JsonElement parse(String jsonString){
        return getJsonParser().parse(jsonString);
    }
    //endregion
}
