/*
 * Shares one Gson instance for all conversions. fromJson returns Object, so callers cast to the
 * class they passed.
 */
package com.obrovio.utils.serializer;

import com.google.gson.Gson;

public class JsonHelper {
    private static final Gson gson = new Gson();

    public static Object fromJson(String json, Class<?> type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
