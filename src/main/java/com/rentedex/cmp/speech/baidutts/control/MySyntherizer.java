package com.rentedex.cmp.speech.baidutts.control;

import android.content.Context;
import android.os.Handler;

import com.baidu.tts.client.SpeechSynthesizer;

import java.util.Map;

/**
 * One Baidu speech synthesizer set up from an InitConfig. The handler may be null.
 */
public class MySyntherizer {

    private final SpeechSynthesizer mSpeechSynthesizer;

    public MySyntherizer(Context context, InitConfig config, Handler mainHandler) {
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(context);
        mSpeechSynthesizer.setSpeechSynthesizerListener(config.getListener());
        mSpeechSynthesizer.setAppId(config.getAppId());
        mSpeechSynthesizer.setApiKey(config.getAppKey(), config.getSecretKey());
        for (Map.Entry<String, String> param : config.getParams().entrySet()) {
            mSpeechSynthesizer.setParam(param.getKey(), param.getValue());
        }
        mSpeechSynthesizer.initTts(config.getTtsMode());
    }

    public int speak(String text) {
        return mSpeechSynthesizer.speak(text);
    }

    public void release() {
        mSpeechSynthesizer.stop();
        mSpeechSynthesizer.release();
    }
}
