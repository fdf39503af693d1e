/*
 * Reports dark mode from the application's current night-mode configuration.
 */
package com.rentedex.cmp.m3_base.skinlibrary.skins;

import android.content.res.Configuration;

import com.rentedex.cmp.common.base.BaseApplication;

/** The skin's resource state: dark mode follows the system's night mode. */
public class SkinResource {
    /**
     * Masks uiMode down to its night bits, so only UI_MODE_NIGHT_YES counts; NIGHT_NO and
     * NIGHT_UNDEFINED both give false.
     */
    public static boolean isDarkMode() {
        return (BaseApplication.getInstance().getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
