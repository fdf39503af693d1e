/*
 * Moves the callbacks off the main thread onto OkHttp's worker thread, where they may block but
 * must not touch views directly. It also decides whether a 401 raises the shared session alert.
 */
package com.rentedex.cmp.lib_http.handler;

/** An answer handler whose callbacks run on the request's worker thread; it keeps the answer's headers. */
public abstract class CMPThreadStringHttpResponseHandler extends CMPStringHttpResponseHandler {
    private final boolean handleSessionError;

    /**
     * The default form reports expired sessions.
     */
    public CMPThreadStringHttpResponseHandler() {
        this(true, true);
    }

    /**
     * @param handleSessionError an expired session (401) also goes to HandlerCommonErrorUtile
     * @param unused kept for the callers' form
     */
    public CMPThreadStringHttpResponseHandler(boolean handleSessionError, boolean unused) {
        this.handleSessionError = handleSessionError;
    }

    public boolean isHandleSessionError() {
        return handleSessionError;
    }

    @Override
    public boolean callOnMainThread() {
        return false;
    }
}
