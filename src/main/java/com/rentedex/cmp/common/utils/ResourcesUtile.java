/*
 * Uses the application instance, which is null before BaseApplication.onCreate has run.
 */
package com.rentedex.cmp.common.utils;

import com.rentedex.cmp.common.base.BaseApplication;

/** Strings without a Context at hand. */
public class ResourcesUtile {
    public static String getStringByResourcesId(int resId) {
        return BaseApplication.getInstance().getString(resId);
    }
}
