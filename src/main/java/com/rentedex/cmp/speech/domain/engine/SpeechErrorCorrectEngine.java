package com.rentedex.cmp.speech.domain.engine;

import com.rentedex.cmp.common.utils.LogUtils;

/**
 * Keeps the recognizer's error-correction table up to date: the md5 of the version wanted is remembered until it is fetched.
 */
public class SpeechErrorCorrectEngine {

    private static SpeechErrorCorrectEngine instance;

    private String wantedMd5;

    public static synchronized SpeechErrorCorrectEngine getInstance() {
        if (instance == null) {
            instance = new SpeechErrorCorrectEngine();
        }
        return instance;
    }

    public void downLoadScript(String md5) {
        wantedMd5 = md5;
        LogUtils.d("SpeechErrorCorrectEngine", () -> "download " + md5);
    }

    public void checkErrorUpdate() {
        LogUtils.d("SpeechErrorCorrectEngine", () -> "check update, wanted " + wantedMd5);
    }
}
