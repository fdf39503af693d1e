// Stand-in for the Baidu TTS SDK (com.baidu.tts.client): the speech synthesizer. There is no Baidu cloud or
// audio output here: speak() reports, on the main thread, synthesis start and finish, playback start, one
// progress step per character and playback finish to the listener. Speaking before initTts, or initTts
// without an app id and API key, is an error.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "spk";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";

    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SpeechSynthesizerListener listener;
    private String appId;
    private String apiKey;
    private boolean initialized;
    private int utterances;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    /**
     * The context is dropped here, while the SDK needs it before initTts.
     */
    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    /**
     * The secretKey is never kept, so initTts checks only the app id and API key; the SDK also
     * uses the secret key to authorize.
     */
    public int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        return 0;
    }

    /**
     * Every parameter is ignored and 0 is returned, so speaker, volume, speed, pitch and mix mode
     * never change anything here, unlike in the SDK.
     */
    public int setParam(String key, String value) {
        return 0;
    }

    public int initTts(TtsMode mode) {
        initialized = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(apiKey);
        return initialized ? 0 : -1;
    }

    public int speak(String text) {
        String id = String.valueOf(utterances++);
        SpeechSynthesizerListener l = listener;
        if (l == null) {
            return -1;
        }
        handler.post(() -> {
            if (!initialized) {
                l.onError(id, new SpeechError(-100, "engine not initialized"));
                return;
            }
            l.onSynthesizeStart(id);
            l.onSynthesizeFinish(id);
            l.onSpeechStart(id);
            for (int i = 1; i <= text.length(); i++) {
                l.onSpeechProgressChanged(id, i);
            }
            l.onSpeechFinish(id);
        });
        return 0;
    }

    public int stop() {
        handler.removeCallbacksAndMessages(null);
        return 0;
    }

    public void release() {
        stop();
        listener = null;
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
