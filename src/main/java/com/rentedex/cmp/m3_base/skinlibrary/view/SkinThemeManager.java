/*
 * Stores the skin JSON and its server id in the "skin" preferences, and caches the parsed theme
 * color in memory. refreshTheme writes the skin. initTheme must run before getThemeColor returns
 * anything, and with apply set to false a new skin takes effect only at the next initTheme.
 */
package com.rentedex.cmp.m3_base.skinlibrary.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.rentedex.cmp.common.base.BaseApplication;

import org.json.JSONObject;

/** The UI skin the server sends with the login ({"themeColor":"#rrggbb",...}), kept per server. */
public class SkinThemeManager {
    private static final String PREFS = "skin";
    /**
     * Null means no color: the skin is not loaded yet, or its color is absent or unparsable.
     */
    private static Integer themeColor;

    public static void refreshTheme(String skinJson, String serverId, boolean apply) {
        BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("skin", skinJson).putString("serverId", serverId).apply();
        if (apply) {
            initTheme();
        }
    }

    /** Loads the stored skin. */
    public static void initTheme() {
        // Cleared first so that a skin without a valid color does not leave the previous color in
        // place.
        themeColor = null;
        String skin = BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("skin", "");
        try {
            String color = TextUtils.isEmpty(skin) ? "" : new JSONObject(skin).optString("themeColor");
            if (!TextUtils.isEmpty(color)) {
                // Color.parseColor takes forms like #RRGGBB and throws on anything else. Malformed
                // JSON also throws, and the catch turns both into no color.
                themeColor = Color.parseColor(color);
            }
        } catch (Exception ignored) {
        }
    }

    public static Integer getThemeColor() {
        return themeColor;
    }
}
