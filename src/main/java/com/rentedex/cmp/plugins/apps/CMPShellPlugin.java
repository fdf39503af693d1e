/*
 * Answers four Cordova actions: app version, update check, opening a download link and reporting
 * the build channel. execute routes each action name to its method and passes along the first
 * argument object. In cloud builds, version and checkVersion move to the UI thread and branch on
 * whether the current page URL contains "my-about.html". Otherwise checkVersion reads the stored
 * ServerInfo and builds a validateversion request to its update server URL. It then returns the
 * server's JSON reply with "downloadurl" decrypted.
 */
package com.rentedex.cmp.plugins.apps;

import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import channel.other.tool.ChannelUtil;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.utils.BuildChannelUtil;
import com.rentedex.cmp.common.utils.EncryptUtils;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.UpdateServer;
import com.rentedex.cmp.m3_base.utils.M3StaticValue;
import com.rentedex.cmp.utiles.MainifestUtile;
import com.rentedex.cmp.utiles.OtherCheckUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本号及更新检查
 **/

public class CMPShellPlugin extends CordovaPlugin {

    private static final int kVerionAlertTag_MustUp   = 23;// 必须更新

    private static final int kVerionAlertTag_Optional = 24; //可选更新

    private static final int kAllowedUpdate           = 4;  //有新的版本 可以更新或者放弃本次更新

    private static final int kMustUpdate             = 3;  //必须更新

    private static final int kDataIncomplete          = 1;  //信息不完整

    private static final int kNocorrespondingVersionInformation = 2;  //没有查到当前版本的合法信息

    private static final int kNoUpdate                = 5;  //没有更新

    private static final String ACTION_CMPVERSION = "version";

    private static final String ACTION_CHECKVERSION = "checkVersion";

    private static final String ACTION_OPENURL = "openDownloadUrl";
    private static final String ACTION_CHANNEL = "channel";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals(ACTION_CHECKVERSION)) {
            this.checkVersion(callbackContext, args.optJSONObject(0));
            return true;
        }else if (action.equals(ACTION_CMPVERSION)) {
            this.version(callbackContext, args.optJSONObject(0));
            return true;
        }else if (action.equals(ACTION_OPENURL)) {
            this.openDownloadUrl(callbackContext, args.optJSONObject(0));
            return true;
        }else if (action.equals(ACTION_CHANNEL)) {
            // The channel action takes no arguments.
            this.getChannel(callbackContext);
            return true;
        }
        return false;
    }

    private void version(final CallbackContext callbackContext, JSONObject jsonObject) {
        if (BuildChannelUtil.isCloudBuild()) {
            // The branch runs inside runOnUiThread, so the reply reaches the callback
            // asynchronously, after execute has already returned true.
            cordova.getActivity().runOnUiThread(() -> {
                // Only the about page gets the fixed version text; every other page falls through
                // to commonVersion.
                if (callbackContext.getCurrentUrl().contains("my-about.html")) {
                    JSONObject job = new JSONObject();
                    try {
                        job.put("value", "4.7.4（定制版）");
                        job.put("build", MainifestUtile.getMetaValue(cordova.getActivity(), "build_time"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callbackContext.success(job);
                } else {
                    commonVersion(callbackContext, jsonObject);
                }
            });
        } else {
            commonVersion(callbackContext, jsonObject);
        }
    }

    private void commonVersion(CallbackContext callbackContext, JSONObject jsonObject) {
        JSONObject job = new JSONObject();
        try {

            // The version constant is turned into a string by concatenating it with "".
            job.put("value", M3StaticValue.CHECK_UPDATE_VERSION+"");
            job.put("build", MainifestUtile.getMetaValue(cordova.getActivity(), "build_time"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackContext.success(job);
    }

    private void checkVersion(final CallbackContext callbackContext, JSONObject jsonObject) {
        if (BuildChannelUtil.isCloudBuild()) {
            cordova.getActivity().runOnUiThread(() -> {
                // On the about page the callback is handed to OtherCheckUtil.checkUpdate; any
                // other page gets an empty success and no check runs.
                if (callbackContext.getCurrentUrl().contains("my-about.html")) {
                    OtherCheckUtil.checkUpdate(cordova.getActivity(), false, callbackContext);
                } else {
                    callbackContext.success();
                }

            });
            // Returning here keeps cloud builds off the server-info path below, so the callback is
            // answered only once.
            return;
        }

        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        // No stored server info means no update address, which gives error -1111, the same as a
        // bad URL.
        if(serverInfo==null){
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(-1111, cordova.getActivity().getString(R.string.update_server_error), "更新地址错误"));
            return;
        }
        UpdateServer updateServer = serverInfo.getUpdateServer();
        String serverversion = String.valueOf(serverInfo.getServerVersion());
        String updateUrl = null;
        // The update server's URL must be present, non-empty and valid, or the call ends with
        // error -1111.
        {
           updateUrl = updateServer == null ? null : updateServer.getUrl();
            if (updateUrl == null || updateUrl.equals("") || !URLUtil.isValidUrl(updateUrl)) {
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(-1111, cordova.getActivity().getString(R.string.update_server_error), "更新地址错误"));
                return;
            }
        }

        String urlString;
        // The request is the update URL followed by
        // "/validateversion?clienttype=androidphone&clientversion=" plus the client version
        // constant and "&serverversion=" plus the server version, e.g. serverversion 8 yields
        // "...&serverversion=8".
        String paramsUrl = "/validateversion?clienttype=androidphone&clientversion=" + M3StaticValue.CHECK_UPDATE_VERSION + "&serverversion=" + serverversion;
        urlString = updateUrl + paramsUrl;
        // The 10000L value is the request's time limit as passed to getAsync; the reply arrives on
        // one of the two handler methods.
        OkHttpRequestUtil.getAsync(urlString, 10000L, null, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject answer = new JSONObject(result);
                    String oldDownloadurl = answer.optString("downloadurl");
                    try {
                        // The hex string is decrypted with the key from EncryptUtils.getAeskey();
                        // if decryption throws, the value from the reply is kept unchanged.
                        oldDownloadurl = EncryptUtils.decryptHexStr2Str(oldDownloadurl, EncryptUtils.getAeskey());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    answer.remove("downloadurl");
                    // The reply goes back to JavaScript in full, differing only in the decrypted
                    // "downloadurl" value.
                    answer.put("downloadurl", oldDownloadurl);

                    callbackContext.success(answer);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A body that is not valid JSON ends here with error 58001.
                    callbackContext.error(CMPToJsErrorEntityUtile.creatError(58001, cordova.getActivity().getString(R.string.check_update_fail), "检测更新失败"));
                }

            }

            @Override
            public void onError(JSONObject errorCode) {
                // Transport errors are passed to JavaScript as the handler's JSON object, without
                // wrapping.
                callbackContext.error(errorCode);
            }
        });
    }

    private void openDownloadUrl(final CallbackContext callbackContext, JSONObject jsonObject) {
        // A missing "url" key gives an empty string, which openUrlLink rejects.
        String url = jsonObject.optString("url");
        // This action never calls success or error on its callback.
        openUrlLink(url);
    }

    private void openUrlLink(String url){
        // URLUtil.isNetworkUrl accepts only http and https URLs, so any other scheme is dropped
        // silently.
        if (!URLUtil.isNetworkUrl(url)) {
            return;
        }
        // A VIEW intent lets the system choose which installed app opens the link.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        cordova.startActivity(this, intent);
    }


    private void getChannel(CallbackContext callbackContext){

        callbackContext.success(ChannelUtil.getBaseInterface().getM3Channel());

    }
}
