/*
 * Returns one manifest meta-data value as text and never null: an empty string stands for a
 * missing package, meta-data block or key.
 */
package com.rentedex.cmp.utiles;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Reads the application's manifest meta-data. */
public class MainifestUtile {
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf turns non-string values into text, so an integer meta-data value 5
            // comes back as "5".
            return info.metaData == null || info.metaData.get(key) == null ? "" : String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
