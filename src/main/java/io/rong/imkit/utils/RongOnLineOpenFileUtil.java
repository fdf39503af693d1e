/*
 * Opens a chat file online. onLineUsed asks the server for a viewer URL for office-type extensions
 * and reports the result through OfficeCall, or null. The caller can then build download data with
 * getDownloadParams and open the page with openOfficePage, or use showDialog when access is
 * refused. removeFileByReCall works separately: it drops the local copy of a recalled file
 * message. The class holds no state besides the fixed type list.
 */
package io.rong.imkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import io.rong.imkit.R;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.tools.RongWebviewActivity;
import io.rong.message.FileMessage;

/**
 * 会话中的文件在线查看/编辑：向 OA 服务器取文件的在线地址，在网页中打开
 */
public class RongOnLineOpenFileUtil {
    /**
     * Matched against the lower-cased extension with no dot, so "DOCX" qualifies but ".docx" and
     * "png" do not.
     */
    private static final List<String> OFFICE_TYPES = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "wps", "et");

    /**
     * Receives the outcome of onLineUsed: a URL when the server supplied one, otherwise null.
     */
    public interface OfficeCall {
        /**
         * @param url 在线地址，不能在线打开时为 null
         */
        void call(String url);
    }

    /**
     * 被撤回的文件消息：删除已下载到本地的文件
     */
    public static void removeFileByReCall(FileMessage fileMessage, UIMessage uiMessage) {
        // Acts only when the message has a local path. It deletes the file if it exists and then
        // clears the path, so the message no longer points at a removed file.
        if (fileMessage != null && fileMessage.getLocalPath() != null) {
            File file = new File(fileMessage.getLocalPath().getPath());
            if (file.exists()) {
                file.delete();
            }
            fileMessage.setLocalPath(null);
        }
    }

    /**
     * 办公文档向服务器 /rest/attachment/online/url 取在线地址（回复 {"data":{"url":...}}）；其他类型或失败时回调 null
     */
    public static void onLineUsed(Context context, String ext, String mediaUrl, final OfficeCall call) {
        // An unsupported or missing extension, or no stored server info, answers null at once on
        // the caller's thread, before any request is sent.
        if (ext == null || !OFFICE_TYPES.contains(ext.toLowerCase()) || ServerInfoManager.getServerInfo() == null) {
            call.call(null);
            return;
        }
        // The fileId parameter takes mediaUrl exactly as given, and ext keeps the caller's
        // original case.
        String url = ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/rest/attachment/online/url?fileId="
                + mediaUrl + "&ext=" + ext;
        OkHttpRequestUtil.getAsync(url, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String responseText) {
                String onLineUrl = null;
                // A reply without a "data" object, or with no "url" inside it, yields null. For
                // example, {"data":{}} gives null, and a body that is not JSON throws
                // JSONException, which also gives null.
                try {
                    JSONObject data = new JSONObject(responseText).optJSONObject("data");
                    onLineUrl = data == null ? null : data.optString("url", null);
                } catch (JSONException e) {
                    onLineUrl = null;
                }
                call.call(onLineUrl);
            }

            // A failed request ends the same way as an unusable reply: the callback receives null.
            @Override
            public void onError(JSONObject error) {
                call.call(null);
            }
        });
    }

    /**
     * 在线页面用到的下载参数
     */
    public static JSONArray getDownloadParams(String mainUrl, String fileUrl, String name, String title) {
        // Returns a one-element array holding an object with url, fileId, name and title. If
        // filling the object throws, the array comes back empty rather than holding a partial
        // entry.
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            object.put("url", mainUrl);
            object.put("fileId", fileUrl);
            object.put("name", name);
            object.put("title", title);
        } catch (JSONException e) {
            return array;
        }
        array.put(object);
        return array;
    }

    /**
     * 打开在线查看页面；canOpen 为 false 时页面不提供下载
     */
    public static void openOfficePage(Context context, String url, String name, boolean canOpen, JSONArray downloadParams) {
        // The page always receives url and title. downloadParams is read only when canOpen is
        // true, so it must be non-null in that case.
        Intent intent = new Intent(context, RongWebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", name);
        if (canOpen) {
            intent.putExtra("downloadParams", downloadParams.toString());
        }
        // Android refuses to start an activity from a non-Activity context unless it has
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 没有权限查看文件的提示
     */
    public static void showDialog(Activity activity) {
        // The support-library AlertDialog needs an activity using an AppCompat theme. The OK
        // button has no listener and only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.zx_no_promiss)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
