package com.rentedex.cmp.lib_http.utile;

import android.content.Context;

import org.json.JSONObject;

/** Errors every request shares: the last session error (401, kicked out by another device) is kept until cleared. */
public class HandlerCommonErrorUtile {
    private static JSONObject cachedErrorInfo;

    public static void handlerHttpRequestError(int code, String message, Context context, boolean show) {
        try {
            cachedErrorInfo = new JSONObject().put("code", code).put("message", message);
        } catch (Exception ignored) {
        }
    }

    public static JSONObject getCachedErrorInfo() {
        return cachedErrorInfo;
    }

    public static void clearCachedErrorInfo() {
        cachedErrorInfo = null;
    }
}
