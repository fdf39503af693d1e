/*
 * Lets web pages drive the native bottom tab bar and related main-screen state. Most actions are
 * turned into broadcasts with the action "CMP.ShowNavBroadReciever" and a "type" extra, usually
 * one of ShowNavBroadReciever's constants, and they answer success as soon as the broadcast is
 * sent. Other actions read or change portal and default-tab settings through NavBarUtile, restart
 * the main activity, pass a parsed colour through cordova.onMessage, report whether the current
 * FragmentWeb is on its root page, or show a popup menu. That popup menu answers only when an item
 * is chosen.
 */
package com.rentedex.cmp.plugins.apps;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.Gravity;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.ui.broadcast.ShowNavBroadReciever;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.PadMainActivity;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;
import com.rentedex.cmp.ui.main.utile.NavBarUtile;
import com.rentedex.cmp.utiles.dialog.CMPMenuPopupWindow;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底部菜单
 */
public class CMPTabBarPlugin extends CordovaPlugin {

    private static String ACTION_TABBARSHOW = "show";        // 显示底部菜单

    private static String ACTION_TABBARSHOW_OLD = "tabBarShow";        // 显示底部菜单

    private static String ACTION_Badge = "setBadge";        // 设置底部菜单角标

    private static String ACTION_Defaul = "setDefaultIndex";        // 设置底部菜单的默认选中

    private static String ACTION_getDefaul = "getDefaultIndex";        // 获取底部菜单的默认选中

    private static String ACTION_AddMask = "addMask";        // 给tab设置遮罩层

    private static String ACTION_RemoveMask = "removeMask";        // 删除tab的遮罩层

    private static String ACTION_IS_ON_NAVBAR = "isOnNavbar"; //是否在根页面

    private static String  ACTION_SHOW_MENU = "showMenu";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Both names share one path; the "appIDs" string goes unparsed into "hideIds", and an
        // empty string is sent when the key is missing.
        if (action.equals(ACTION_TABBARSHOW)||action.equals(ACTION_TABBARSHOW_OLD)) {
            Intent intent_show = new Intent(
                    "CMP.ShowNavBroadReciever");
            intent_show.putExtra("type",
                    "CMP.ShowNavBroadReciever_show");
            intent_show.putExtra("hideIds",
                    args.optJSONObject(0).optString("appIDs"));
            cordova.getActivity().sendBroadcast(intent_show);
            callbackContext.success();
            return true;
        }else if(action.equals(ACTION_Defaul)){
            //设置默认选中底部tab
            Intent intent_show = new Intent("CMP.ShowNavBroadReciever");
            intent_show.putExtra("type",ShowNavBroadReciever.C_sShowNavBroadReciever_Type_DefaulIndex);
            // "appKey" wins whenever the key is present, even with an empty value; "appID" is read
            // only when it is absent.
            if (args.optJSONObject(0).has("appKey")) {
                intent_show.putExtra("appID",args.optJSONObject(0).optString("appKey"));
            } else {
                intent_show.putExtra("appID",args.optJSONObject(0).optString("appID"));
            }
            cordova.getActivity().sendBroadcast(intent_show);
            callbackContext.success();
            return true;
        }else if(action.equals(ACTION_Badge)){
            String appid = args.optJSONObject(0).optString("appID");
            // For appID "55" the request is acknowledged without sending any broadcast.
            if ("55".equals(appid)) {
                callbackContext.success();
                return true;
            }
            // For appID "58" the broadcast is also skipped, but only when versionCompare(V_8_0)
            // returns true.
            if ("58".equals(appid) && ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0)) {
                callbackContext.success();
                return true;
            }
            //设置底部角标
            Intent intent_show = new Intent("CMP.ShowNavBroadReciever");
            intent_show.putExtra("type",ShowNavBroadReciever.C_sShowNavBroadReciever_Type_Badge);
            intent_show.putExtra("appID",args.optJSONObject(0).optString("appID"));
            // optBoolean defaults to false, so a call without "show" sends false.
            intent_show.putExtra("show",args.optJSONObject(0).optBoolean("show"));
            cordova.getActivity().sendBroadcast(intent_show);
            callbackContext.success();
            return true;
        }else if(ACTION_AddMask.equals(action)){
            //增加底部tab背景色
            Intent intent_show = new Intent("CMP.ShowNavBroadReciever");
            intent_show.putExtra("type",ShowNavBroadReciever.C_sShowNavBroadReciever_Type_AddMask);
            // The colour string is forwarded exactly as given, without parsing here.
            intent_show.putExtra("color",args.optJSONObject(0).optString("color"));
            cordova.getActivity().sendBroadcast(intent_show);
            callbackContext.success();
            return true;
        }else if(ACTION_RemoveMask.equals(action)){
            //删除底部tab背景色
            Intent intent_show = new Intent("CMP.ShowNavBroadReciever");
            intent_show.putExtra("type",ShowNavBroadReciever.C_sShowNavBroadReciever_Type_RemoveMask);
            cordova.getActivity().sendBroadcast(intent_show);
            callbackContext.success();
            return true;
        }else if(ACTION_getDefaul.equals(action)){
            getDefaultIndex(callbackContext);
            return true;
        }else if ("getPortalConfig".equals(action)){
            //获取portal传参数
            callbackContext.success(NavBarUtile.getPortal());
            return true;
        }else if ("updatePortalConfig".equals(action)){
            //更改portal传参数
            NavBarUtile.setPortal(args.optString(0));
            // The reply is sent before the main activity is restarted below.
            callbackContext.success();
            Intent intent = new Intent();
            // Tablet layouts restart into PadMainActivity, and all others into MainActivity.
            if(FeatureSupportControl.isPadLayout(cordova.getActivity())){
                intent.setClass(cordova.getActivity(), PadMainActivity.class);
            }else{
                intent.setClass(cordova.getActivity(), MainActivity.class);
            }
            // 清空Stack
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK, so
            // the main activity becomes the root of a fresh task.
            cordova.startActivity(this, intent);
            return true;
        }else if ("isShowCommonAPP".equals(action)){
            // Answers "1" only when a tab setting exists and isShowApps() is true; a null setting
            // gives "0".
            String isShow = NavBarUtile.staticTabSetting == null?"0":NavBarUtile.staticTabSetting.isShowApps()?"1":"0";
            callbackContext.success(isShow);
            return true;
        }else if("setCommonAPPColor".equals(action)){
            //设置固定应用Icon颜色
            JSONObject object = (JSONObject)args.get(0);
            String color = object.optString("color");
            try{
                // parseColor accepts forms such as "#FF0000", which gives 0xFFFF0000; an
                // unparsable colour throws, and its message becomes the error reply.
                int result = Color.parseColor(color);
                // The colour int is handed to cordova.onMessage under the id "setCommonAPPColor".
                cordova.onMessage("setCommonAPPColor", result);
                callbackContext.success();
            }catch (Exception e){
                callbackContext.error(e.getMessage());
            }
            return true;
        }else if (ACTION_IS_ON_NAVBAR.equals(action)) {
                //判断是否在根页面
            boolean isOnNavbar = cordova.getFragment() instanceof FragmentWeb && ((FragmentWeb) cordova.getFragment()).isCurRootPage();
            callbackContext.success(isOnNavbar ? "1" : "0");
            return true;
        }else if (ACTION_SHOW_MENU.equals(action)) {
            // Unlike the opt calls above, getJSONObject and getJSONArray throw when "list" is
            // missing, and the JSONException propagates out of execute.
            showMenuPopup(args.getJSONObject(0).getJSONArray("list"), callbackContext);
            return true;
        }
        return false;
    }

    private  void getDefaultIndex(CallbackContext callbackContext){
        // The reply is JSON text, not an object: {"appKey":"…"}. If the stored key is null, put
        // drops the key and the text becomes "{}".
        String appkey = NavBarUtile.getLocalDefaultIndex();
        try {
            JSONObject json = new JSONObject();
            json.put("appKey",appkey);
            callbackContext.success(json.toString());
        } catch (Exception e) {
            // Any failure while building the reply becomes error 50002.
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(50002,"转化数据错误","转化数据错误"));
        }
    }

    private void showMenuPopup(JSONArray arr, CallbackContext callbackContext) {
        // The callback fires only when the popup reports a choice, so the JavaScript call stays
        // open until then.
        CMPMenuPopupWindow popup = new CMPMenuPopupWindow(cordova.getActivity(), arr, new CMPMenuPopupWindow.MenuCallback() {
            @Override
            public void call(String data) {
                callbackContext.success(data);
            }
        });
        Fragment fragment = cordova.getFragment();
        if (fragment != null && fragment instanceof FragmentWeb) {
            // In a FragmentWeb the menu drops down under the right-hand area of its title bar;
            // otherwise it is placed on the window's decor view at Gravity.TOP with offsets 500
            // and 300.
            popup.showAsDropDown(((FragmentWeb) fragment).getTitledLL().getRightLL());
        } else {
            popup.showAtLocation(cordova.getActivity().getWindow().getDecorView(), Gravity.TOP, 500, 300);
        }
    }

}
