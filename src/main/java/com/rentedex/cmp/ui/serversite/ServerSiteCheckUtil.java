/*
 * Tries a list of server addresses one at a time with an asynchronous GET of the info path, and
 * stores the first one whose answer contains a data object. verifyServer checks the network and
 * expands the addresses. probe then recurses through them from its HTTP callbacks, and save writes
 * the server record through ServerInfoManager. params.verifyResult hears once: onSuccess with the
 * stored object, or onError with the most telling failure.
 */
package com.rentedex.cmp.ui.serversite;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.rentedex.cmp.R;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.uc.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器地址校验：依次探测地址，第一个应答的有效服务器被保存（或更新）
 */
public class ServerSiteCheckUtil {
    /** The server did not answer (refused, timed out). */
    public static final int ERROR_SERVER = -1001;
    /** The device has no network. */
    public static final int ERROR_NET = -1009;
    /** Something answered, but not an office server. */
    public static final int ERROR_INVALID = -1002;
    private static final String PROBE_PATH = "/api/server/info";
    private static final int TIMEOUT = 15000;

    public static class Params {
        public Context context;
        public String hint;
        /** The id of the stored server this check replaces, if any. */
        public String updateServerKey;
        public String addType;
        public String[] urls;
        public String contextPath;
        /** The verified server becomes the current one. */
        public boolean presetSwitchIfExists;
        public VerifyResult verifyResult;
    }

    public interface VerifyResult {
        void onSuccess(ServerInfoRealmObject serverInfo);

        void onError(int code, String msg);
    }

    public static void verifyServer(Params params) {
        // Falls back to the application context when none is given.
        Context context = params.context != null ? params.context : AppContext.getInstance();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        // With no connected network, the check ends with ERROR_NET before any address is tried.
        if (network == null || !network.isConnected()) {
            params.verifyResult.onError(ERROR_NET, context.getString(R.string.common_net_error));
            return;
        }
        // an address without a scheme (a scanned PM code's host:port) is tried over http, then https
        java.util.List<String> urls = new java.util.ArrayList<>();
        for (String url : params.urls != null ? params.urls : new String[0]) {
            urls.addAll(url.contains("://") ? java.util.Collections.singletonList(url) : java.util.Arrays.asList("http://" + url, "https://" + url));
        }
        // params.urls is replaced, so probe sees the expanded list.
        params.urls = urls.toArray(new String[0]);
        probe(params, context, 0, ERROR_SERVER, null);
    }

    private static void probe(Params params, Context context, int index, int code, String msg) {
        // code and msg hold the failure chosen so far and are reported when the list runs out.
        if (params.urls == null || index >= params.urls.length) {
            params.verifyResult.onError(code, msg);
            return;
        }
        String url = params.urls[index].trim().replaceAll("/+$", "");
        OkHttpRequestUtil.getAsync(url + M3UrlUtile.getVersionedUrlPath(null, PROBE_PATH), TIMEOUT, null, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String responseText) {
                ServerInfoRealmObject server;
                try {
                    // A reply that is not JSON or has no data object counts as an invalid server,
                    // and the next address is tried.
                    server = save(params, url, new JSONObject(responseText).getJSONObject("data"));
                } catch (JSONException e) {
                    probe(params, context, index + 1, ERROR_INVALID, context.getString(R.string.server_check_invalid) + " " + url);
                    return;
                }
                params.verifyResult.onSuccess(server);
            }

            @Override
            public void onError(JSONObject error) {
                // An error coded OkHttpRequestUtil.ERROR_NETWORK means no answer; any other error
                // code means the address answered.
                boolean answered = error.optInt("code") != OkHttpRequestUtil.ERROR_NETWORK;
                if (!answered && code == ERROR_INVALID) {
                    // an earlier address answered, but as no office server: that tells more than no answer
                    probe(params, context, index + 1, code, msg);
                    return;
                }
                // Otherwise the newest failure wins: an unreachable first address followed by an
                // answering second reports ERROR_INVALID with the second url.
                probe(params, context, index + 1, answered ? ERROR_INVALID : ERROR_SERVER,
                        context.getString(answered ? R.string.server_check_invalid : R.string.server_check_unreachable) + " " + url);
            }
        });
    }

    /** Stores the server that answered at url, replacing the one named by updateServerKey. */
    private static ServerInfoRealmObject save(Params params, String url, JSONObject data) throws JSONException {
        Uri uri = Uri.parse(url);
        // The id joins the server's identifier with the url, so the http and https forms of one
        // server become separate records.
        String serverId = data.getString("identifier") + "_" + url;
        ServerInfo old = ServerInfoManager.getServerInfo(serverId);
        JSONObject json = new JSONObject();
        json.put("serverID", serverId);
        json.put("serverurl", url);
        json.put("scheme", uri.getScheme());
        json.put("host", uri.getHost());
        // Without an explicit port, https gets 443 and any other scheme 80.
        json.put("port", uri.getPort() != -1 ? String.valueOf(uri.getPort()) : "https".equals(uri.getScheme()) ? "443" : "80");
        // A contextPath given in params wins over the server's.
        json.put("contextPath", !TextUtils.isEmpty(params.contextPath) ? params.contextPath : data.optString("contextPath"));
        // A given hint wins; otherwise a record with the same id keeps its stored hint.
        json.put("hint", params.hint != null ? params.hint : old != null ? old.getHint() : null);
        json.put("serverVersion", data.optString("version"));
        json.put("addType", params.addType);
        // the app-update service and its i18n flag (CMPShellPlugin's version check, LanguageUtil)
        json.put("updateServer", data.optJSONObject("updateServer"));
        ServerInfoRealmObject object = new ServerInfoRealmObject();
        object.setServerID(serverId);
        object.setJsonString(json.toString());
        // The replaced record is deleted only when it exists under a different id, so re-verifying
        // the same server just overwrites it.
        if (params.updateServerKey != null && !params.updateServerKey.equals(serverId)
                && ServerInfoManager.getServerInfo(params.updateServerKey) != null) {
            ServerInfoManager.deleteServerInfo(params.updateServerKey);
        }
        ServerInfoManager.setServerInfoByRealm(object, params.presetSwitchIfExists);
        return object;
    }
}
