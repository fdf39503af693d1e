/*
 * Copies a saved server address over the static LoadActivity.PRESET_SERVER_ADDR; only reads of
 * that field after this call see it.
 */
package com.rentedex.cmp.utiles;

import android.text.TextUtils;

import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.ui.LoadActivity;

/** The preset server address: the setting preset_server_addr (app preferences) replaces the built-in one. */
public class PresetIPUtil {
    public static final String KEY = "preset_server_addr";

    public static void initPresetIp() {
        String preset = SpeechApp.getInstance().getSharedPreferences().getString(KEY, null);
        // A missing or empty setting leaves the built-in value.
        if (!TextUtils.isEmpty(preset)) {
            LoadActivity.PRESET_SERVER_ADDR = preset;
        }
    }
}
