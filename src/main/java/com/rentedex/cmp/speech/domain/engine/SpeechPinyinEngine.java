/*
 * A single shared instance, created on the first getInstance call under the class lock, receives
 * checkUpdate calls with MD5 information and writes each one to the debug log under its class tag.
 */
package com.rentedex.cmp.speech.domain.engine;

import com.rentedex.cmp.common.utils.LogUtils;

import org.json.JSONObject;

/**
 * Keeps the pinyin of the contact roster (for matching spoken names) up to date.
 */
public class SpeechPinyinEngine {

    private static SpeechPinyinEngine instance;

    public static synchronized SpeechPinyinEngine getInstance() {
        if (instance == null) {
            instance = new SpeechPinyinEngine();
        }
        return instance;
    }

    public void checkUpdate(JSONObject md5Info) {
        LogUtils.d("SpeechPinyinEngine", () -> "check update " + md5Info);
    }
}
