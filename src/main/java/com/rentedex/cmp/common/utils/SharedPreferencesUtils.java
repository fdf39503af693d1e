/*
 * Wraps one SharedPreferences store, fixed at construction: either the package default or a
 * private named file. A read gives the supplied default when the key is absent. A write uses
 * apply, so memory changes at once and the disk is written later.
 */
package com.rentedex.cmp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** A named preferences file, or the app's default one. */
public class SharedPreferencesUtils {
    private final SharedPreferences sp;

    public SharedPreferencesUtils(Context context) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferencesUtils(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getStringValue(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putBooleanValue(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
