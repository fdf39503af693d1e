package com.rentedex.cmp.speech.baiduasr.recognization;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Start parameters of the recognizer, taken from the stored preferences under their ASR names.
 */
public class CommonRecogParams {

    private static final String[] KEYS = {"pid", "vad.endpoint-timeout", "accept-audio-volume"};

    public CommonRecogParams(Context context) {
    }

    public Map<String, Object> fetch(SharedPreferences sp) {
        Map<String, Object> map = new HashMap<>();
        Map<String, ?> stored = sp.getAll();
        for (String key : KEYS) {
            if (stored.get(key) != null) {
                map.put(key, stored.get(key));
            }
        }
        return map;
    }
}
