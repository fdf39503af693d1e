package com.rentedex.cmp.speech.baiduasr.control;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.speech.asr.SpeechConstant;
import com.rentedex.cmp.speech.baiduasr.recognization.IRecogListener;
import com.rentedex.cmp.speech.baiduasr.recognization.RecogResult;

import org.json.JSONObject;

import java.util.Map;

/**
 * One Baidu ASR event manager and the listener its events are translated for.
 */
public class MyRecognizer {

    private final EventManager asr;
    private final IRecogListener listener;
    private final EventListener eventListener = this::onEvent;

    public MyRecognizer(Context context, IRecogListener recogListener) {
        listener = recogListener;
        asr = EventManagerFactory.create(context, "asr");
        asr.registerListener(eventListener);
    }

    public IRecogListener getListener() {
        return listener;
    }

    public void start(Map<String, Object> params) {
        asr.send(SpeechConstant.ASR_START, new JSONObject(params).toString(), null, 0, 0);
    }

    /**
     * Stops listening; the results of what was heard still arrive.
     */
    public void stop() {
        asr.send(SpeechConstant.ASR_STOP, null, null, 0, 0);
    }

    /**
     * Stops listening; nothing more arrives.
     */
    public void cancel() {
        asr.send(SpeechConstant.ASR_CANCEL, null, null, 0, 0);
    }

    public void release() {
        cancel();
        asr.unregisterListener(eventListener);
    }

    private void onEvent(String name, String params, byte[] data, int offset, int length) {
        if (SpeechConstant.CALLBACK_EVENT_ASR_BEGIN.equals(name)) {
            listener.onAsrBegin();
        } else if (SpeechConstant.CALLBACK_EVENT_ASR_END.equals(name)) {
            listener.onAsrEnd();
        } else if (SpeechConstant.CALLBACK_EVENT_ASR_VOLUME.equals(name)) {
            JSONObject json = parse(params);
            listener.onAsrVolume(json.optInt("volume-percent"), json.optInt("volume"));
        } else if (SpeechConstant.CALLBACK_EVENT_ASR_PARTIAL.equals(name)) {
            RecogResult result = RecogResult.parseJson(params);
            if (result.isFinalResult()) {
                listener.onAsrFinalResult(result.getResultsRecognition(), result);
            } else {
                listener.onAsrPartialResult(result.getResultsRecognition(), result);
            }
        } else if (SpeechConstant.CALLBACK_EVENT_ASR_FINISH.equals(name)) {
            RecogResult result = RecogResult.parseJson(params);
            if (result.hasError()) {
                listener.onAsrFinishError(result.getError(), result.getSubError(), result.getDesc(), null, result);
            }
        } else if (SpeechConstant.CALLBACK_EVENT_ASR_LONG_SPEECH.equals(name)) {
            listener.onAsrLongFinish();
        }
    }

    private static JSONObject parse(String params) {
        try {
            return new JSONObject(params);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
