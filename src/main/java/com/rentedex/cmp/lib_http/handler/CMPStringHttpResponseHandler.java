/*
 * Base of every callback given to OkHttpRequestUtil. The utility stores the answer's headers here,
 * then calls handleResponse for a 2xx answer or onError otherwise, on the thread that
 * callOnMainThread picks.
 */
package com.rentedex.cmp.lib_http.handler;

import org.json.JSONObject;

import okhttp3.Headers;

/**
 * Answer of an OkHttpRequestUtil request: the body, or an error object {code, message, detail}.
 * Called on the main thread unless a subclass says otherwise.
 */
public abstract class CMPStringHttpResponseHandler {
    /**
     * OkHttpRequestUtil sets this before any callback of an answer. A request that gets no answer
     * leaves it as it was, which is null if it was never set.
     */
    private Headers responseHeaders;

    public abstract void onSuccess(String responseText);

    public abstract void onError(JSONObject error);

    /** True when the callbacks run on the main thread. */
    public boolean callOnMainThread() {
        return true;
    }

    /** Called with the body of a 2xx answer; a subclass may reject it as an error. */
    public void handleResponse(String body) {
        onSuccess(body);
    }

    public Headers getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Headers responseHeaders) {
        this.responseHeaders = responseHeaders;
    }
}
