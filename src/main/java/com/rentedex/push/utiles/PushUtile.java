/*
 * Stores the settings as the raw JSON string it is given and parses them with Gson only when read,
 * so saving does not check the JSON.
 */
package com.rentedex.push.utiles;

import android.content.Context;

import com.google.gson.Gson;
import com.rentedex.push.entity.PushConfigParm;

/**
 * The push settings last fetched from the OA server, kept in the "push_config" preferences.
 */
public class PushUtile {
    private static final String PREFS = "push_config";
    private static final String KEY = "push_tip_parm";

    public static PushConfigParm getPushTipParm(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        // Null when nothing has been saved yet; a saved string that is not valid JSON makes Gson
        // throw.
        return json == null ? null : new Gson().fromJson(json, PushConfigParm.class);
    }

    public static void savePushTipParm(Context context, String json) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, json).apply();
    }
}
