/*
 * Sends one asynchronous GET to the current server's push configuration endpoint. The response's
 * data object is saved as raw JSON through PushUtile and read back as a PushConfigParm. The
 * callback then gets either setDoNotDisturb or quiet hours. It is never called when there is no
 * server, the request fails or parsing throws.
 */
package com.rentedex.push;

import android.content.Context;

import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.push.entity.PushConfigParm;
import com.rentedex.push.utiles.PushUtile;

import org.json.JSONObject;

/**
 * Fetches the user's push settings from the OA server, keeps them (PushUtile) and applies them to
 * the IM: no receiving at all, or quiet outside the receiving window.
 */
public class CmpPushManager {
    private static final String TAG = "CmpPushManager";

    /**
     * The IM side implements this; the manager only decides which of the two methods to call.
     */
    public interface RongCallback {
        void setDoNotDisturb();

        void setNotiQuietHours(String start, String end);
    }

    public static void getRemotePushConfig(Context context, RongCallback callback) {
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo == null) {
            return;
        }
        // The application context is kept instead of the passed one, so the pending request holds
        // no activity.
        final Context appContext = context.getApplicationContext();
        OkHttpRequestUtil.getAsync(serverInfo.getServerurlForRentedex() + "/rest/m3/individual/pushConfig",
                new CMPStringHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // Only the data object is stored; a body without it throws and goes to
                            // the catch.
                            String data = new JSONObject(response).getJSONObject("data").toString();
                            PushUtile.savePushTipParm(appContext, data);
                            // Reads back what was just saved, so the callback sees exactly the
                            // stored settings.
                            PushConfigParm parm = PushUtile.getPushTipParm(appContext);
                            // endReceiveTime starts the quiet hours and startReceiveTime ends them.
                            if (!parm.isUseReceive()) {
                                callback.setDoNotDisturb();
                            } else {
                                // With startReceiveTime 08:00 and endReceiveTime 22:00 the call is
                                // setNotiQuietHours("22:00", "08:00"), which keeps the IM quiet
                                // overnight.
                                callback.setNotiQuietHours(parm.getEndReceiveTime(), parm.getStartReceiveTime());
                            }
                        } catch (Exception e) {
                            // Errors only reach the log; if the failure comes after the save, the
                            // stored settings have already been replaced.
                            LogUtils.e(TAG, "推送配置解析失败" + e);
                        }
                    }

                    @Override
                    public void onError(JSONObject error) {
                        LogUtils.e(TAG, "获取推送配置失败" + error);
                    }
                });
    }
}
