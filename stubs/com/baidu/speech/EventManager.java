// Stand-in for the Baidu speech SDK (com.baidu.speech): the speech recognizer behind the "asr" event manager.
// There is no microphone or Baidu cloud here: the "speech" it hears is the text of the system property
// baidu.asr.text (the stand-in setting), cut into one segment per sentence. Events and their JSON come
// on the main thread as the SDK sends them. No RECORD_AUDIO permission gives error 3/3001, no network
// error 2/2100; a short session (vad.endpoint-timeout not 0) with nothing said gives error 6/6001, a
// long one (vad.endpoint-timeout 0) keeps listening until asr.stop.
package com.baidu.speech;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.baidu.speech.asr.SpeechConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManager {
    public static final String TEXT_PROPERTY = "baidu.asr.text";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean waitingForStop;

    EventManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void send(String name, String params, byte[] data, int offset, int length) {
        if (SpeechConstant.ASR_START.equals(name)) {
            handler.removeCallbacksAndMessages(null);
            JSONObject json = parse(params);
            start(json.optInt(SpeechConstant.VAD_ENDPOINT_TIMEOUT, -1) == 0, json.optBoolean("accept-audio-volume", true));
        } else if (SpeechConstant.ASR_STOP.equals(name)) {
            if (waitingForStop) {
                waitingForStop = false;
                post(SpeechConstant.CALLBACK_EVENT_ASR_END, null);
                post(SpeechConstant.CALLBACK_EVENT_ASR_FINISH, finish(0, 0, "Speech Recognize success."));
                post(SpeechConstant.CALLBACK_EVENT_ASR_LONG_SPEECH, null);
            }
        } else if (SpeechConstant.ASR_CANCEL.equals(name)) {
            waitingForStop = false;
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void start(boolean longSpeech, boolean volume) {
        waitingForStop = false;
        if (context.checkPermission(Manifest.permission.RECORD_AUDIO, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            post(SpeechConstant.CALLBACK_EVENT_ASR_FINISH, finish(3, 3001, "Recorder open failed"));
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            post(SpeechConstant.CALLBACK_EVENT_ASR_FINISH, finish(2, 2100, "Network is not available"));
            return;
        }
        List<String> segments = sentences(System.getProperty(TEXT_PROPERTY, ""));
        // The SDK sends asr.ready before asr.begin and ends a session with asr.exit after
        // asr.finish; neither event is ever sent here.
        post(SpeechConstant.CALLBACK_EVENT_ASR_BEGIN, null);
        for (String segment : segments) {
            if (volume) {
                // The volume comes from the segment's length, not from audio. A 3-character
                // segment such as "你好。" gives volume-percent 30 and volume 9000. The percent
                // reaches its cap of 100 at 10 characters, and the volume reaches its cap of 32767
                // at 11.
                post(SpeechConstant.CALLBACK_EVENT_ASR_VOLUME, "{\"volume-percent\":" + Math.min(100, segment.length() * 10)
                        + ",\"volume\":" + Math.min(32767, segment.length() * 3000) + "}");
            }
            if (segment.length() > 1) {
                post(SpeechConstant.CALLBACK_EVENT_ASR_PARTIAL, result(segment.substring(0, segment.length() / 2), "partial_result"));
            }
            post(SpeechConstant.CALLBACK_EVENT_ASR_PARTIAL, result(segment, "final_result"));
        }
        if (longSpeech) {
            waitingForStop = true;
        } else if (segments.isEmpty()) {
            post(SpeechConstant.CALLBACK_EVENT_ASR_FINISH, finish(6, 6001, "No speech detected"));
        } else {
            post(SpeechConstant.CALLBACK_EVENT_ASR_END, null);
            post(SpeechConstant.CALLBACK_EVENT_ASR_FINISH, finish(0, 0, "Speech Recognize success."));
        }
    }

    /** Each sentence, up to and including its closing mark, is one segment. */
    private static List<String> sentences(String text) {
        List<String> segments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (char c : text.toCharArray()) {
            current.append(c);
            if ("。！？!?.".indexOf(c) >= 0) {
                add(segments, current);
            }
        }
        add(segments, current);
        return segments;
    }

    private static void add(List<String> segments, StringBuilder current) {
        String segment = current.toString().trim();
        if (!segment.isEmpty()) {
            segments.add(segment);
        }
        current.setLength(0);
    }

    private static String result(String text, String type) {
        try {
            JSONArray words = new JSONArray().put(text);
            return new JSONObject().put("results_recognition", words).put("result_type", type).put("best_result", text)
                    .put("origin_result", new JSONObject().put("err_no", 0).put("result", new JSONObject().put("word", words)))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String finish(int error, int subError, String desc) {
        try {
            return new JSONObject().put("error", error).put("sub_error", subError).put("desc", desc).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject parse(String params) {
        try {
            return new JSONObject(params == null ? "{}" : params);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private void post(String name, String params) {
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onEvent(name, params, null, 0, 0);
            }
        });
    }
}
