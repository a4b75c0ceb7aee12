package com.torrotix.libs.net.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads a Date from a JSON string, trying each format in order. With no formats given it reads
 * the one Parser sets on its Gson, "yyyy-MM-dd HH:mm:ss".
 */
public class DateDeserializer implements JsonDeserializer<Date> {
    private final String[] mFormats;

    public DateDeserializer() {
        this(new String[]{"yyyy-MM-dd HH:mm:ss"});
    }

    public DateDeserializer(String[] formats) {
        mFormats = formats;
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        String text = json.getAsString();
        for (String format : mFormats) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(text);
            } catch (ParseException e) {
                // Try the next format
            }
        }
        throw new JsonParseException("Unparseable date: " + text);
    }
}
