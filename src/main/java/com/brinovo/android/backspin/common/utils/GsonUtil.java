/*
 * Fills an existing instance from JSON: the InstanceCreator hands Gson that object instead of a
 * new one, so the returned result is discarded, and the adapter stays registered on the caller's
 * builder.
 */
package com.brinovo.android.backspin.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class GsonUtil {

    public static <T> void populate(GsonBuilder gsonBuilder, final String data, Class<T> clazz, final T instance) {
        final Gson gson = gsonBuilder.registerTypeAdapter(clazz, new InstanceCreator<T>() {

            @Override
            public T createInstance(Type type) {
                return instance;
            }
        }).create();
        gson.fromJson(data, clazz);
    }
}
