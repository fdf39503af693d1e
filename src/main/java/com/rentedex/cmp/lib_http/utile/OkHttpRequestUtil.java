/*
 * Sends the app's HTTP calls through one shared OkHttpClient. The public get and post forms fill
 * in defaults and reach build, which redirects the cloud directory address and adds headers; then
 * enqueue or a blocking call runs the request. For async calls, enqueue records whether the server
 * was reachable, reads the body once and raises the shared session alert on a 401 for thread
 * handlers. It also keeps the login cookie when asked and hands the result to the handler through
 * run, which picks the thread. Each call gets a client derived from the shared one with its own
 * timeouts.
 */
package com.rentedex.cmp.lib_http.utile;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.handler.CMPThreadStringHttpResponseHandler;
import com.rentedex.cmp.m3_base.manager.ConnectionManager;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The app's HTTP requests (OkHttp): default headers with the session, answers to a handler. */
public class OkHttpRequestUtil {
    /** Error code of a request that got no answer (no network, refused, timed out). */
    public static final int ERROR_NETWORK = -1001;
    /**
     * Milliseconds, used as both the connect and the read timeout.
     */
    private static final int DEFAULT_TIMEOUT = 30000;
    private static final String JSON = "application/json";
    /**
     * refreshIgnore replaces this. Clients built by client(long) derive from whichever instance is
     * current at that moment.
     */
    private static OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The phone-number cloud directory (LoginUtile.getListFromCloud); the setting cloud_directory_url points it elsewhere. */
    private static final String CLOUD_DIRECTORY = "https://cloud-directory.example";

    public static void getAsync(String url, CMPStringHttpResponseHandler handler) {
        getAsync(url, DEFAULT_TIMEOUT, null, handler);
    }

    public static void getAsync(String url, long timeoutMs, Map<String, String> headers, CMPStringHttpResponseHandler handler) {
        // A null body makes build send a GET rather than a POST.
        enqueue("", build(url, null, null, headers), timeoutMs, false, handler);
    }

    public static void postAsync(String url, String body, CMPStringHttpResponseHandler handler) {
        postAsync("", url, body, handler);
    }

    public static void postAsync(String tag, String url, String body, CMPStringHttpResponseHandler handler) {
        postAsync(tag, url, body, DEFAULT_TIMEOUT, JSON, null, false, handler);
    }

    public static void postAsync(String url, String body, int timeoutMs, CMPStringHttpResponseHandler handler) {
        postAsync("", url, body, timeoutMs, JSON, null, false, handler);
    }

    public static void postAsync(String url, String body, long timeoutMs, String contentType, Map<String, String> headers,
                                 CMPStringHttpResponseHandler handler) {
        postAsync("", url, body, (int) timeoutMs, contentType, headers, false, handler);
    }

    /** @param setLoginCookie the answer's Set-Cookie becomes the session's JSESSIONID */
    public static void postAsync(String tag, String url, String body, int timeoutMs, String contentType,
                                 Map<String, String> headers, boolean setLoginCookie, CMPStringHttpResponseHandler handler) {
        // A null body becomes an empty one, so these forms always send a POST, with an empty body
        // when none is given.
        enqueue(tag, build(url, body == null ? "" : body, contentType, headers), timeoutMs, setLoginCookie, handler);
    }

    public static String postSyncString(String url, int timeoutMs, String body) throws IOException {
        // Blocks the calling thread. Try-with-resources closes the response after the body is
        // read, and a non-2xx status becomes an IOException such as "HTTP 500".
        try (Response response = postSyncResponse(false, url, body, timeoutMs, JSON, null, false, false)) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body() == null ? "" : response.body().string();
        }
    }

    public static Response postSyncResponse(boolean withSession, String url, String body, long timeoutMs, String contentType,
                                            Map<String, String> headers, boolean setLoginCookie, boolean unused) throws IOException {
        // Blocking, and without the server-status or session-alert handling that enqueue does. The
        // caller owns the returned Response and must close it. Here the cookie is taken on any
        // status, while enqueue takes it only on success.
        Response response = client(timeoutMs).newCall(build(url, body == null ? "" : body, contentType, headers)).execute();
        if (setLoginCookie) {
            keepLoginCookie(response);
        }
        return response;
    }

    /** Cancels every running request. */
    public static void cancelRequest() {
        // Clients from client(long) share this client's dispatcher, so their calls are cancelled
        // too. A cancelled async call ends in onFailure and reaches the handler as ERROR_NETWORK.
        client.dispatcher().cancelAll();
    }

    /** Starts a new client (after the trusted certificates or the server changed). */
    public static void refreshIgnore() {
        client = new OkHttpClient();
    }

    private static OkHttpClient client(long timeoutMs) {
        // newBuilder keeps the shared connection pool and dispatcher, so a per-call timeout needs
        // no new connections.
        return client.newBuilder().connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS).build();
    }

    private static Request build(String url, String body, String contentType, Map<String, String> headers) {
        String cloud = SpeechApp.getInstance().getSharedPreferences().getString("cloud_directory_url", null);
        if (cloud != null && url.startsWith(CLOUD_DIRECTORY)) {
            url = cloud + url.substring(CLOUD_DIRECTORY.length());
        }
        Request.Builder builder = new Request.Builder().url(url);
        // Caller headers replace the defaults entirely, so a request given its own map carries no
        // session token or cookie unless that map has them. Null values are skipped.
        Map<String, String> all = headers == null ? HeaderUtile.getDefHander() : headers;
        for (Map.Entry<String, String> header : all.entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        // A null body means GET. An empty content type falls back to JSON.
        if (body != null) {
            builder.post(RequestBody.create(MediaType.parse(TextUtils.isEmpty(contentType) ? JSON : contentType), body));
        }
        return builder.build();
    }

    private static void keepLoginCookie(Response response) {
        // Only one Set-Cookie value is read, and whatever follows its first '=' is kept, whatever
        // the cookie's name. Example: "JSESSIONID=abc; Path=/" keeps "abc"; a header with no ';'
        // keeps everything after the '='.
        String cookie = response.header("Set-Cookie");
        if (cookie == null || !cookie.contains("=")) {
            return;
        }
        int end = cookie.indexOf(';');
        String value = cookie.substring(cookie.indexOf('=') + 1, end < 0 ? cookie.length() : end);
        // An existing session is updated in place, keeping its token, and then set again. When
        // there is none, a new session holds only the JSESSIONID.
        SessionInfo session = CookieManager.getSession() == null ? new SessionInfo() : CookieManager.getSession();
        session.setJsessionId(value);
        CookieManager.setSession(session);
    }

    private static void enqueue(String tag, Request request, long timeoutMs, final boolean setLoginCookie,
                                final CMPStringHttpResponseHandler handler) {
        client(timeoutMs).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any failure to get an answer, cancellation included, marks the server
                // unreachable and reaches the handler with ERROR_NETWORK and an empty detail.
                ConnectionManager.setServerStatus(false);
                error(handler, ERROR_NETWORK, e.getMessage(), "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any answer, even a 4xx or 5xx, counts as the server being reachable.
                ConnectionManager.setServerStatus(true);
                // string() consumes the body, so it is read once here and reused by both the error
                // path and the success path.
                String body = response.body() == null ? "" : response.body().string();
                // Set before any callback so that onSuccess or onError can read the headers.
                handler.setResponseHeaders(response.headers());
                if (!response.isSuccessful()) {
                    // Only thread handlers that ask for it raise the shared alert, and every
                    // handler still gets onError below. The message is the body's "message" when
                    // the body is JSON, otherwise the HTTP reason phrase.
                    if (response.code() == 401 && handler instanceof CMPThreadStringHttpResponseHandler
                            && ((CMPThreadStringHttpResponseHandler) handler).isHandleSessionError()) {
                        HandlerCommonErrorUtile.handlerHttpRequestError(401, message(body, response.message()), BaseApplication.getInstance(), true);
                    }
                    error(handler, response.code(), message(body, response.message()), body);
                    return;
                }
                // The cookie is kept only from a successful answer.
                if (setLoginCookie) {
                    keepLoginCookie(response);
                }
                // handleResponse runs on the thread that run picks, so any check a subclass makes,
                // such as a code test, runs there too.
                run(handler, () -> handler.handleResponse(body));
            }
        });
    }

    private static String message(String body, String fallback) {
        try {
            // Example: {"message":"expired"} gives "expired"; an HTML body, or JSON with no
            // message, gives the fallback.
            return new JSONObject(body).optString("message", fallback);
        } catch (Exception e) {
            return fallback;
        }
    }

    private static void error(CMPStringHttpResponseHandler handler, int code, String message, String detail) {
        run(handler, () -> handler.onError(CMPToJsErrorEntityUtile.creatError(code, message, detail)));
    }

    /**
     * A null handler drops the result. Main-thread handlers are posted to the main looper; the
     * others run inline on OkHttp's worker thread.
     */
    private static void run(CMPStringHttpResponseHandler handler, Runnable runnable) {
        if (handler == null) {
            return;
        }
        if (handler.callOnMainThread()) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
