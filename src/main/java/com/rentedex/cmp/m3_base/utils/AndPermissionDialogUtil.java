/*
 * Shows a short explanation of why permissions are needed. For an Activity it appears as a popup
 * at the top of the window, and for a plain Context it appears as a toast. Permission arrays are
 * first turned into text by turnMessageByPermission. Activity callers go through preOpenPopup,
 * which finds an anchor view before openPopupWindow inflates the layout. One static popupWindow is
 * shared by every call, so opening a new popup dismisses the previous one, and dismissDialog
 * closes whichever popup is current.
 */
package com.rentedex.cmp.m3_base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.m3_base.R;

public class AndPermissionDialogUtil {
    /**
     * Holds only the most recently created popup. It is replaced on each open and never set back
     * to null, so isShowing is checked before dismissing.
     */
    private static PopupWindow popupWindow;

    public static void showPrePermissionDialog(Activity activity, String[] permissions){
        // A null activity falls back to the application's top activity. A destroyed activity, or
        // one still missing after the fallback, makes the call a no-op, so no window is attached
        // to a finished activity. The other overloads do not make this check.
        if(activity == null){
            activity = BaseApplication.getInstance().getTopActivity();
        }
        if(activity == null || activity.isDestroyed()){
            return;
        }
        showPrePermissionDialog(activity, "权限使用说明", turnMessageByPermission(permissions));
    }

    public static void showPrePermissionDialog(Activity activity, String title,String message){
        preOpenPopup(activity, title, message);
    }

    public static void showPrePermissionDialog(Fragment fragment, String title,String message){
        preOpenPopup(fragment.getActivity(), title, message);
    }

    /**
     * A plain Context has no window to anchor a popup to, so the text is shown as a toast instead.
     */
    public static void showPrePermissionDialog(Context context , String title,String message){
        openPopupWindow(context, title, message);
    }

    private static void preOpenPopup(Activity activity, String title,String message) {
        // The first child of the content frame is the anchor passed to showAtLocation. If no
        // content view has been set yet, there is nothing to anchor to and the call returns
        // without showing anything.
        ViewGroup decorView = activity.findViewById(android.R.id.content);
        if (decorView == null || decorView.getChildAt(0) == null) {
            return;
        }
        openPopupWindow(activity,decorView.getChildAt(0),title,message);
    }

    public static void preOpenPopup(Activity activity,View view,String[] permissions) {
        openPopupWindow(activity,view,"权限使用说明",turnMessageByPermission(permissions));
    }

    private static void openPopupWindow(Activity activity,View view,String title,String message){
        if (popupWindow != null && popupWindow.isShowing()) {//保证只显示一个window
            popupWindow.dismiss();
        }
        View permStableLayout = LayoutInflater.from(activity).inflate(
                R.layout.window_top_permission, null);
        ((TextView)permStableLayout.findViewById(R.id.tv_window_top_title))
                .setText(title);//设置标题
        ((TextView)permStableLayout.findViewById(R.id.tv_window_top_message))
                .setText(message);//设置说明文本
        // The last argument makes the popup focusable, so it takes input focus while shown.
        // WRAP_CONTENT sizes it to the inflated layout.
        popupWindow = new PopupWindow(permStableLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Gravity.TOP with zero offsets places the popup at the top of the anchor's window. The
        // anchor supplies the window, not a position.
        popupWindow.showAtLocation(view, Gravity.TOP, 0,0 );
    }

    private static void openPopupWindow(Context context, String title, String message){
        // Title and message are joined with a newline into a single toast text.
        ToastCommonUtil.showToast(context , title + "\n" + message);
    }

    public static String turnMessageByPermission(String[] permissions) {
        // permission collects one marker digit for each recognised permission, and grouped
        // permissions share a digit. Repeated digits do no harm because each digit is only tested
        // with contains. Null or empty input returns an empty string.
        String permission = "";
        String message = "";
        if (permissions == null || permissions.length == 0){
            return message;
        }
        for (int i = 0; i < permissions.length; i++) {
            switch (permissions[i]) {
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    permission += "1";
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    permission += "2";
                    break;
                case Manifest.permission.CAMERA:
                    permission += "3";
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    permission += "5";
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                case Manifest.permission.READ_CONTACTS:
                case Manifest.permission.READ_CALL_LOG:
                case Manifest.permission.CALL_PHONE:
                    permission += "4";
                    break;

                default:
                    break;
            }
        }
        // Paragraphs are appended in the fixed order 1, 2, 3, 4, 5, whatever order the input has.
        // For example, {CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE} gives the markers
        // "311", which produce the storage paragraph and then the camera paragraph.
        if (permission.contains("1")) {
            message += "\n提供读取手机储存空间内数据的功能，用于帮助您发布信息、上传图片、文件、在本地记录崩溃日志信息等相关功能。";
        }
        if (permission.contains("2")) {
            message += "\n通过全球定位系统或网络位置信息获取精准地理位置信息，用于考勤定位、位置获取等相关功能。";
        }
        if (permission.contains("3")) {
            message += "\n使用拍摄照片和视频、完成扫描二维码，用于帮助您拍摄上传、完成扫描二维码等需要使用该权限的相关功能。";
        }
        if (permission.contains("4")){
            message += "\n获取手机通话、网络状态，通讯录来电信息显示";
        }
        if (permission.contains("5")){
            message += "\n录制音频实现语音聊天、语音通话、视频及声音文件录制等功能";
        }
        // Every paragraph begins with a newline, so the first one is stripped to avoid a blank
        // first line. If only unrecognised permissions were passed, message stays empty and this
        // step is skipped.
        if(!TextUtils.isEmpty(message)){
            message = message.replaceFirst("\n","");
        }
        return message;
    }


    /**
     * Does nothing when no popup has been created or the current one is already hidden.
     */
    public static void dismissDialog(){
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

}
