/*
 * Checks a server for a newer cloud-built app version and asks the user to update. checkUpdate
 * fetches the latest version record and filters it through isShowVersionUpdate. It then uses
 * versionCompare against the fixed current version "4.7.4", and only when the remote version is
 * higher does it post showUpdateDialog to the UI thread; otherwise it answers through the Cordova
 * CallbackContext. Cancelling an optional update stores SHOW_UPDATE_<version> as false in shared
 * preferences, which later main-path checks read to stay silent. gotoH5ShowUpdate packs the same
 * kind of response into an UpdateInfo and returns it to the web page as JSON instead of showing a
 * dialog.
 */
package com.rentedex.cmp.utiles;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.GravityEnum;
import com.google.gson.Gson;
import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.BuildChannelUtil;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.common.view.ordereddialog.OrderedMaterialDialog;
import com.rentedex.cmp.lib_http.handler.CMPThreadStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class OtherCheckUtil {

    /**
     * isMain marks the main-screen path, the only one that honours a stored dismissal;
     * callbackContext may be null. The callback gets no answer at all when this is not a cloud
     * build or no server info is stored.
     */
    public static void checkUpdate(Activity activity,boolean isMain,CallbackContext callbackContext){
        if(!BuildChannelUtil.isCloudBuild()){
            return;
        }
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if(serverInfo==null){
            return;
        }

        // The request is asynchronous, so this method returns before any result and all further
        // work happens in the handler.
        OkHttpRequestUtil.getAsync(serverInfo.getServerurlForRentedex() + "/rest/cloudBuild/version/latest?type=1", 30001L,null, new CMPThreadStringHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any code other than 0 is reported as "检测失败" (check failed); a missing or
                    // non-object data field throws and reaches the catch with the same error.
                    if(jsonObject.optInt("code")==0){
                        JSONObject data = jsonObject.getJSONObject("data");
                        int upgradeStrategy = data.optInt("upgradeStrategy");
                        String version = data.optString("version");
                        String downloadPageUrl = data.optString("downloadPageUrl");
                        //校验是否已取消过该版本的提示
                        if(isShowVersionUpdate(version,1 == upgradeStrategy,isMain)){
                            //比较版本号 旧的低，新的高才弹升级提示
                            int compare = versionCompare("4.7.4", version);
                            // Example: remote "4.8.0" compares 4=4, then 7<8, giving -1, so the
                            // dialog is shown; "4.7.4" gives 0 and a malformed "4.8" gives 1, both
                            // skipping the prompt.
                            if(compare<0){
                                String downloadUrl = serverInfo.getServerurlForRentedex()+downloadPageUrl;
                                // Building the dialog touches views, so it is posted to the
                                // activity's UI thread.
                                activity.runOnUiThread(() -> {
                                    showUpdateDialog(activity,isMain,1 == upgradeStrategy,version,downloadUrl,callbackContext);
                                });
                                // Returning here leaves the callback unanswered by this method;
                                // the dialog buttons decide what follows.
                                return;
                            }
                        }
                        //无需弹出升级提示
                        if(callbackContext!=null){
                            // Reached when the version was dismissed before or is not newer;
                            // success with no payload means no prompt is needed.
                            callbackContext.success();
                        }
                    }else if(callbackContext!=null){
                        callbackContext.error("检测失败");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if(callbackContext!=null){
                        callbackContext.error("检测失败");
                    }
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                if(callbackContext!=null){
                    callbackContext.error("检测失败");
                }
            }
        });
    }

    /**
     * The dialog can't be cancelled by back or outside taps, so the user must pick a button;
     * isForce changes both the wording (cancelling exits the app) and the cancel action.
     */
    private static void showUpdateDialog(Activity activity,boolean isMain,boolean isForce,String version,String downloadUrl,CallbackContext callbackContext){
        OrderedMaterialDialog.Builder builder = new OrderedMaterialDialog.Builder(activity)
                .title(activity.getResources().getString(R.string.update_title))
                .titleGravity(GravityEnum.CENTER)
                .canceledOnTouchOutside(false)
                .cancelable(false);
        builder.content(isForce?"发现新版本"+version+", 请更新后使用APP。\n取消将退出APP":"发现新版本"+version+"，是否现在更新")
                .positiveText("确定")
                .onPositive((dialog, which) -> {
                    try {
                        Intent intentUpdate = new Intent(Intent.ACTION_VIEW);
                        intentUpdate.setData(Uri.parse(downloadUrl));
                        activity.startActivity(intentUpdate);
                    } catch (Exception e) {
                        // If no activity can handle the VIEW intent, the URL is shown in a toast
                        // for manual download.
                        ToastCommonUtil.showToast("无法跳转浏览器，请前往" + downloadUrl + "下载最新版本");
                    }
                    // Every stacked activity is finished after the browser attempt, whether or not
                    // it launched.
                    for (Activity stacked : BaseApplication.getInstance().getActivityStack()) {
                        stacked.finish();
                    }
                })
                .negativeText("取消")
                .onNegative((dialog, which) -> {
                    if (isForce) {
                        for (Activity stacked : BaseApplication.getInstance().getActivityStack()) {
                            stacked.finish();
                        }
                    }else{
                        // For non-main callers the web page is refreshed, then the version is
                        // marked dismissed so main-path checks skip it.
                        if(!isMain && callbackContext!=null){
                            callbackContext.refreshCurrentHtml();
                        }
                        saveVersionUpdateCancel(version,isForce);
                    }
                });
        builder.build().show();
    }

    /**
     * Takes the forced flag from data.type rather than upgradeStrategy and shows no dialog.
     * msgcode is "3" for a newer forced version, "4" for a newer optional one and "2" otherwise.
     * Parse errors propagate to the caller; a null callback returns before parsing.
     */
    private static void gotoH5ShowUpdate(String str, CallbackContext callbackContext) throws Exception {
        if(callbackContext==null){
            return;
        }
        JSONObject jsonObject = new JSONObject(str);
        if(jsonObject.optInt("code")==0){
            JSONObject data = jsonObject.getJSONObject("data");
            int type = data.optInt("type");
            String version = data.optString("version");
            String downloadPageUrl = data.optString("downloadPageUrl");
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            String downloadUrl = serverInfo.getServerurlForRentedex()+downloadPageUrl;
            boolean isForce = ( 1 == type);
            UpdateInfo updateInfo = new UpdateInfo();
            updateInfo.setMessage(isForce?"发现新版本"+version+", 请更新后使用APP。\n取消将退出APP":"发现新版本"+version+"，是否现在更新");
            updateInfo.setLastversion(version);
            updateInfo.setDownloadurl(downloadUrl);

            //比较版本号 旧的低，新的高才弹升级提示
            int compare = versionCompare("4.7.4", version);
            if(compare<0){
                updateInfo.setMsgcode(isForce?"3":"4");
            }else {
                updateInfo.setMsgcode("2");
            }
            updateInfo.setUpdatestrategy("");
            updateInfo.setTypeName("com.rentedex.m1.update.server.services.ValidateResult");

            Gson gson = new Gson();
            callbackContext.success(new JSONObject(gson.toJson(updateInfo)));
        }else {
            // A non-zero code answers with an empty success, not an error.
            callbackContext.success();
        }
    }

    /**
     * 是否显示升级提示框
     * @param version
     * @param isForce
     * @param isMain
     * @return
     */
    private static boolean isShowVersionUpdate(String version,boolean isForce,boolean isMain){
        // Example: after cancelling optional 4.8.0, SHOW_UPDATE_4.8.0 is false and the main check
        // stays silent for it, while 4.8.1 prompts again because its key is absent and defaults to
        // true.
        if(isForce || !isMain){
            return true;
        }
        return SpeechApp.getInstance().getSharedPreferences().getBoolean("SHOW_UPDATE_"+version,true);
    }

    /**
     * 保存当前版本升级提示框显示记录
     * @param version 升级版本号
     * @param isForce 是否是强制升级  true强制升级  false非强制升级
     */
    private static void saveVersionUpdateCancel(String version,boolean isForce){
        // Forced updates are never recorded, so they keep prompting.
        if(isForce){
            return;
        }
        SpeechApp.getInstance().getSharedPreferences().edit().putBoolean("SHOW_UPDATE_"+version,false).apply();
    }

    /**
     * 版本号比较
     * @param curVersion
     * @param remoteVersion
     * @return 0:版本号相同; 1:curVersion大于remoteVersion; -1:curVersion小于remoteVersion; 为了代码规范，版本号格式需要满足x.y.z模式.当格式不满足时;返回一个比较大的版本
     */
    private static int versionCompare(String curVersion,String remoteVersion){
        // A null or blank current version counts as older (-1); a null or blank remote counts as
        // older than current (1), so no prompt.
        if(curVersion == null || "".equals(curVersion.trim())){
            return -1;
        }
        if(remoteVersion == null || "".equals(remoteVersion.trim())){
            return 1;
        }

        String[] remoteVersionArr = remoteVersion.split("\\.");
        String[] curVersionArr = curVersion.split("\\.");
        // Exactly three dot-separated parts are required; a wrong count on the remote side returns
        // 1, on the current side -1.
        if(remoteVersionArr.length != 3){
            //版本号格式错误 模式应该为x.y.z
            return 1;
        }
        if(curVersionArr.length != 3){
            //版本号格式错误
            return -1;
        }

        // Parts are compared as integers, so "4.10.0" is newer than "4.9.0"; the first differing
        // part decides, and a non-numeric part returns the same code as a bad count.
        for (int i=0; i < curVersionArr.length; i++) {
            int ancientVersionNum;
            int newVersionNum;

            try {
                ancientVersionNum = Integer.parseInt(curVersionArr[i]);
            } catch (Exception e) {
                //版本号格式错误
                return -1;
            }
            try {
                newVersionNum = Integer.parseInt(remoteVersionArr[i]);
            } catch (Exception e) {
                //版本号格式错误 模式应该为x.y.z
                return 1;
            }

            if (ancientVersionNum > newVersionNum) {
                return 1;
            } else if(ancientVersionNum < newVersionNum) {
                return -1;
            }

        }
        return 0;
    }



    /**
     * Serialized by Gson for the web page, with field names as the JSON keys, so renaming one
     * changes what the page receives. usable and version are never set here; Gson omits null
     * strings by default, while version is sent as 0.
     */
    public static class UpdateInfo{
        private String message;
        private String usable;
        private String downloadurl;//下载地址
        private String updatestrategy;//升级策略
        private String msgcode;
        private String lastversion;//最新版本
        private String typeName; //com.rentedex.m1.update.server.services.ValidateResult
        private int version;//版本号

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getUsable() {
            return usable;
        }

        public void setUsable(String usable) {
            this.usable = usable;
        }

        public String getLastversion() {
            return lastversion;
        }

        public void setLastversion(String lastversion) {
            this.lastversion = lastversion;
        }

        public String getUpdatestrategy() {
            return updatestrategy;
        }

        public void setUpdatestrategy(String updatestrategy) {
            this.updatestrategy = updatestrategy;
        }

        public String getDownloadurl() {
            return downloadurl;
        }

        public void setDownloadurl(String downloadurl) {
            this.downloadurl = downloadurl;
        }

        public String getMsgcode() {
            return msgcode;
        }

        public void setMsgcode(String msgcode) {
            this.msgcode = msgcode;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }
}
