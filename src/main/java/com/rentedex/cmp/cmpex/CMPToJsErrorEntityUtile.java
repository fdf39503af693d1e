/*
 * Builds a new JSONObject for each error with the keys code, message and detail, and never returns
 * null.
 */
package com.rentedex.cmp.cmpex;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the error object that plugins hand back to the web page. */
public class CMPToJsErrorEntityUtile {
    public static JSONObject creatError(int code, String message, String detail) {
        JSONObject error = new JSONObject();
        try {
            error.put("code", code);
            // Null becomes "" so the key stays present, because putting a null value would drop
            // the key.
            error.put("message", message == null ? "" : message);
            error.put("detail", detail == null ? "" : detail);
        } catch (JSONException ignored) {
        }
        return error;
    }
}
