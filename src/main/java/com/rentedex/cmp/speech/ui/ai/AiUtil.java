/*
 * Checks with the server whether the assistant feature is on, stores the answer and the
 * voice-recognition credentials locally, and offers entry points for opening the assistant page,
 * the listening popup and the shared VoiceEngine. initAIInfo is the starting call: it stores
 * "keyOpenAI" as "true" or "false" and, only when the answer is true, chains getBaiDuAIInfo and
 * sends a SPEECH_OFF broadcast carrying isOpenAI. getBaiDuAIInfo stores the credentials under
 * "baiduKey", and setBaiDuKeyData later copies them into an XZconfig, so that copy finds data only
 * after a fetch has succeeded. Both network calls are skipped when no server info is stored or
 * versionCompare(V_9_0_730) returns false.
 */
package com.rentedex.cmp.speech.ui.ai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.permission.AndPermission;
import com.permission.PermissionListener;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.lib_http.handler.CMPThreadStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.entity.StackPageInfo;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.m3_base.xiaozi.receiver.SpeechOffTimeBrodcast;
import com.rentedex.cmp.speech.data.model.XZconfig;
import com.rentedex.cmp.speech.domain.engine.VoiceEngine;
import com.rentedex.cmp.speech.domain.myinterface.AISpeechListener;

import io.rong.imkit.R;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class AiUtil {

    /**
     * Runs asynchronously and returns nothing; callers read the outcome from the stored
     * "keyOpenAI" value. Only a status-0 reply whose content flag is true stores "true". Every
     * other path stores "false": a non-zero status, a false flag, a parse error or an HTTP error.
     */
    public static void initAIInfo() {
        if (ServerInfoManager.getServerInfo() !=null && ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_9_0_730)) {
            String url = ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/rest/rentedex-ai/aiAssistant/status";
            OkHttpRequestUtil.getAsync(url, new CMPThreadStringHttpResponseHandler() {
                @Override
                public void onSuccess(String responseBody) {
                    try {
                        JSONObject obj = new JSONObject(responseBody);
                        int status = obj.optInt("status");
                        // optInt gives 0 when "status" is absent, so such a body counts as success
                        // here. It then fails at getJSONObject("data") and ends in the catch,
                        // which stores "false".
                        if (status == 0) {
                            JSONObject data = obj.getJSONObject("data");
                            boolean content = data.getBoolean("content");
                            LocalDataUtile.saveDataForKey("keyOpenAI", String.valueOf(content), true, true, true);
                            // Credentials are fetched and the broadcast is sent only on enabling;
                            // turning the feature off sends no broadcast.
                            if (content) {
                                getBaiDuAIInfo();

                                Intent intent = new Intent(SpeechOffTimeBrodcast.SPEECH_OFF);
                                intent.putExtra("isOpenAI", true);
                                BaseApplication.getInstance().sendBroadcast(intent);
                            }
                        } else {
                            LocalDataUtile.saveDataForKey("keyOpenAI", String.valueOf(false), true, true, true);
                        }
                    } catch (JSONException e) {
                        LocalDataUtile.saveDataForKey("keyOpenAI", String.valueOf(false), true, true, true);
                    }
                }

                @Override
                public void onError(JSONObject error) {
                    LocalDataUtile.saveDataForKey("keyOpenAI", String.valueOf(false), true, true, true);
                }
            });
        }
    }

    /**
     * Posts with a null body. Only a status-0 reply overwrites "baiduKey". A non-zero status, any
     * exception or an HTTP error leaves the stored value as it was; errors are only printed or
     * logged.
     */
    public static void getBaiDuAIInfo() {
        if (ServerInfoManager.getServerInfo() !=null && ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_9_0_730)) {
            String cmpServerUrl = ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/rest/rentedex-ai/conf/baiduVoiceConfigs";
            OkHttpRequestUtil.postAsync(cmpServerUrl, null, new CMPThreadStringHttpResponseHandler() {
                @Override
                public void onSuccess(String responseBody) {
                    try {
                        JSONObject obj = new JSONObject(responseBody);
                        int status = obj.optInt("status");
                        if (status == 0) {
                            JSONObject data = obj.getJSONObject("data");
                            JSONObject content = data.getJSONObject("content");
                            String appId = content.getString("androidAppId");
                            String apiKey = content.getString("androidApiKey");
                            String secretKey = content.getString("androidSecretKey");

                            // Each value goes through AndroidDesUtil.decode before it is stored.
                            // If decoding throws, the generic Exception catch prints the error and
                            // nothing is saved.
                            String bdAppId = AndroidDesUtil.decode(appId);
                            String bdApiKey = AndroidDesUtil.decode(apiKey);
                            String bdSecretKey= AndroidDesUtil.decode(secretKey);
                            JSONObject bdObj = new JSONObject();
                            bdObj.put("androidAppId", bdAppId);
                            bdObj.put("androidApiKey", bdApiKey);
                            bdObj.put("androidSecretKey", bdSecretKey);
                            // These key names must match the three that setBaiDuKeyData checks
                            // for.
                            LocalDataUtile.saveDataForKey("baiduKey", bdObj.toString(), true, true, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(JSONObject error) {
                    LogUtils.e("AI信息错误： = " + error.optString("message"));
                }
            });
        }
    }

    /**
     * Fills config only when the stored string is a JSON object holding all three keys. When it is
     * not JSON, the exception is printed; in either case config keeps its previous values.
     */
    public static void setBaiDuKeyData(XZconfig config) {
        String baiduKeyStr = LocalDataUtile.getDataForKey("baiduKey", true, true);
        try {
            JSONObject baiduObj = new JSONObject(baiduKeyStr);
            if (baiduObj.has("androidAppId") && baiduObj.has("androidApiKey") && baiduObj.has("androidSecretKey")) {
                String baiduAppId = baiduObj.optString("androidAppId");
                String baiduApiKey = baiduObj.optString("androidApiKey");
                String baiduSecretKey= baiduObj.optString("androidSecretKey");
                config.setAndroidAppID(baiduAppId);
                config.setAndroidAPIKey(baiduApiKey);
                config.setAndroidSecretKey(baiduSecretKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The page is opened inside the stack web view activity with a native banner off and the
     * status bar hidden; otherInfo is an empty JSON object.
     */
    public static void openAIPage(final Context ctx) {
        JSONObject otherInfo = new JSONObject();
        String url = "http://assistant.v5.cmp/v/htmls/native.html";

        StackPageInfo pageInfo = new StackPageInfo(url, otherInfo.toString(), "", true, true, false);
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("useNativebanner", false);
        intent.putExtra("hideStatusBar", true);
        intent.putExtra("pageInfo", pageInfo);

        try {
            // The activity class is looked up by name at run time, so if it cannot be loaded the
            // page does not open and only a stack trace is printed.
            Class<?> clazz = Class.forName("com.rentedex.cmp.ui.StackWebViewActivity");
            intent.setClass(ctx, clazz);
            ctx.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the microphone permission under request code 113. A grant shows an AIPopupWindow
     * anchored on view and given time and callbackContext. A denial shows the settings dialog and,
     * when callbackContext is not null, reports an error object with code -100 and the
     * permission-failed message.
     */
    public static void startListenInput(final Activity activity, final View view, final int time, final CallbackContext callbackContext) {
        AndPermission.with(activity)
                .requestCode(113)
                .permission("android.permission.RECORD_AUDIO")
                .rationale((requestCode, rationale) -> {
                    AndPermission.rationaleDialog(activity, rationale).show();
                })
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantedPermissions) {
                        // Ignores results that belong to any other request code.
                        if (requestCode == 113) {
                            AIPopupWindow popupWindow = new AIPopupWindow(activity, time, callbackContext);
                            popupWindow.show(view);
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        AndPermission.defaultSettingDialog(activity).setContent(activity.getString(R.string.permission_message_permission_failed)).show();
                        if (callbackContext != null) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("code", -100);
                                // The message comes from the speech module's resources, while the
                                // dialog text above comes from io.rong.imkit.R.
                                json.put("message", activity.getString(com.rentedex.cmp.speech.R.string.permission_message_permission_failed));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callbackContext.error(json);
                        }
                    }

                })
                .start();
    }

    /**
     * stopVoice, startVoice and releaseVoice all forward to the single VoiceEngine instance.
     */
    public static void stopVoice() {
        VoiceEngine.getInstance().stopListening();
    }

    public static void startVoice(Context context, AISpeechListener listener) {
        VoiceEngine.getInstance().startLongListeningAI(listener);
    }

    public static void releaseVoice() {
        VoiceEngine.getInstance().releaseListening();
    }

    /**
     * Passes 110 as the popup time and no callback, so a denial shows only the settings dialog.
     */
    public static void openPopupAi(Activity activity, View rootView) {
        AiUtil.startListenInput(activity, rootView, 110, null);
    }
}
