/*
 * Static helpers for the assistant: which assistant version is configured, the intent for its
 * screen, starting its service, and the callback of the page that opened the screen. That callback
 * stays in a static field until it is reset.
 */
package com.rentedex.cmp.speech.domain.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.speech.data.manager.SpeechAuthManager;
import com.rentedex.cmp.speech.data.model.XZData;
import com.rentedex.cmp.speech.ui.activity.SpeechActivity;
import com.rentedex.cmp.speech.ui.service.SpeechMyServerOpen;

import org.apache.cordova.CallbackContext;

/**
 * Helpers of the assistant ("Xiaozhi").
 */
public class XiaoZhiUtil {

    /**
     * The page that opened the assistant screen, told when the screen closes.
     */
    public static CallbackContext openXiaozCallbackContext;

    /**
     * The new assistant is the one whose UNIT app names a version.
     */
    public static boolean isNewXiaozi() {
        XZData data = SpeechAuthManager.xzServiceDada.getXzData();
        // Each link of the chain is null-checked, so a missing data or config object reads as
        // false, and so does a null or empty version.
        return data != null && data.getxZconfig() != null && !TextUtils.isEmpty(data.getxZconfig().getXiaozVersion());
    }

    public static void resetOpenXiaozCallbackContext() {
        openXiaozCallbackContext = null;
    }

    public static Intent getIntentToSpeech(Context context) {
        return new Intent(context, SpeechActivity.class);
    }

    /**
     * Starts the assistant's service when the assistant may run (code 1000) and the AI assistant
     * has not replaced it.
     */
    public static void startWeakUp(Context context) {
        // Both conditions must hold: the code is 1000, and the "keyOpenAI" value is not exactly
        // "true", so a missing value still starts the service.
        if (SpeechAuthManager.xzServiceDada.getCode() == 1000
                && !"true".equals(LocalDataUtile.getDataForKey("keyOpenAI", true, true))) {
            context.startService(new Intent(context, SpeechMyServerOpen.class));
        }
    }
}
