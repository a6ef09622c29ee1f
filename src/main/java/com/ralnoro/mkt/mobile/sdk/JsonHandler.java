/*
 * Wraps one Gson instance with a custom Date adapter: toJson writes an object as JSON text or into
 * a Writer, and fromJson reads it back as the given class. Dates pass through DateAdapter as
 * formatted strings in UTC, so a value written on one device reads back as the same instant on
 * another.
 */
package com.ralnoro.mkt.mobile.sdk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * JSON marshalling for the mid-tier payloads, stored geofences and mobile messages. Dates are
 * written in MobileEventConstants.JSON_DATE_FORMAT in UTC. fromJson returns null for input it
 * cannot parse.
 */
public class JsonHandler {

    /**
     * Built once per handler and shared by all calls; the registered adapter replaces Gson's
     * default Date handling.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateAdapter())
            .create();

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public void toJson(Object object, Writer writer) {
        gson.toJson(object, writer);
    }

    public Object fromJson(String json, Class<?> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            // A malformed string or a date that fails to parse ends here, because DateAdapter
            // wraps ParseException in JsonParseException.
            return null;
        }
    }

    public Object fromJson(Reader reader, Class<?> type) {
        try {
            return gson.fromJson(reader, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        /**
         * A new SimpleDateFormat is made on each call, since that class keeps mutable state and
         * one instance must not be shared across threads.
         */
        private SimpleDateFormat format() {
            SimpleDateFormat format = new SimpleDateFormat(MobileEventConstants.JSON_DATE_FORMAT, Locale.US);
            // Without this the device's default zone would be used, and written times would shift
            // with it.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }

        @Override
        public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(format().format(date));
        }

        @Override
        public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            try {
                return format().parse(json.getAsString());
            } catch (ParseException e) {
                // Rethrown as the Gson exception so that fromJson's catch turns it into a null
                // result.
                throw new JsonParseException(e);
            }
        }
    }
}
