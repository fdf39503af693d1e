/*
 * One shared Gson instance, which Gson allows across threads, serves all conversions. Every
 * fromJson overload ends in the Type form, which returns null for null text and for any parse or
 * type mismatch.
 */
package com.rentedex.cmp.common.utils;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Type;

/** Gson in one place; bad or missing input gives null. */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return fromJson(json, (Type) type);
    }

    public static <T> T fromJson(String json, Type type) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> T fromJson(JSONObject json, Class<T> type) {
        return json == null ? null : fromJson(json.toString(), type);
    }
}
