/*
 * Keeps one shared session error and raises at most one alert for it. OkHttpRequestUtil calls in
 * with show set on a 401 from a worker thread, so the method is synchronized and the dialog is
 * posted to the UI thread. The kept object, with its "shown" mark, stays until
 * clearCachedErrorInfo runs or a call without show replaces it.
 */
package com.rentedex.cmp.lib_http.utile;

import android.app.Activity;
import android.content.Context;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.ui.LoginActivity;

import java.util.Collections;

import org.json.JSONObject;

/**
 * Errors every request shares: the last session error (401, kicked out by another device) is kept until cleared.
 * With show, the top activity (the login screen aside) tells the user, with the kept message when one is waiting.
 */
public class HandlerCommonErrorUtile {
    private static JSONObject cachedErrorInfo;

    public static synchronized void handlerHttpRequestError(int code, String message, Context context, boolean show) {
        try {
            // A call without show always records the new error, which clears the "shown" mark.
            // With show, an error that is already kept wins, so later 401s reuse its message.
            if (!show || cachedErrorInfo == null) {
                cachedErrorInfo = new JSONObject().put("code", code).put("message", message);
            }
            Activity top = BaseApplication.getInstance().getTopActivity();
            // one alert for the ended session, however many requests are refused
            if (show && !cachedErrorInfo.optBoolean("shown") && top instanceof CMPBaseActivity && !(top instanceof LoginActivity)) {
                cachedErrorInfo.put("shown", true);
                CMPDialogEntity entity = new CMPDialogEntity();
                entity.setTitle(top.getString(R.string.common_tip));
                entity.setMessage(cachedErrorInfo.optString("message"));
                entity.setButtonTitles(Collections.singletonList(top.getString(R.string.common_sure)));
                top.runOnUiThread(() -> ((CMPBaseActivity) top).showSessionInvalidAlert(entity));
            }
        } catch (Exception ignored) {
        }
    }

    public static JSONObject getCachedErrorInfo() {
        return cachedErrorInfo;
    }

    public static void clearCachedErrorInfo() {
        cachedErrorInfo = null;
    }
}
