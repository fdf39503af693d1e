/*
 * Checks every 2xx body before onSuccess and turns a JSON "code" other than 200 or 0 into onError.
 * Any other body passes through unchanged.
 */
package com.rentedex.cmp.lib_http.handler;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;

import org.json.JSONObject;

/** An answer handler that takes a JSON body with a failing "code" (not 0/200) as an error. */
public abstract class CMPCheckSuccessStringHttpResponseHandler extends CMPStringHttpResponseHandler {
    @Override
    public void handleResponse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // The code is read as a string, so both 200 and "200" match, and a body with no "code"
            // counts as success. Example: {"code":500,"message":"x"} calls onError with 500 and
            // "x"; a non-numeric code is reported as -1.
            String code = json.optString("code", "200");
            if (!"200".equals(code) && !"0".equals(code)) {
                onError(CMPToJsErrorEntityUtile.creatError(json.optInt("code", -1), json.optString("message"), body));
                return;
            }
        } catch (Exception ignored) {
            // not JSON: handed on as it is
        }
        onSuccess(body);
    }
}
