/*
 * Loads a drawable and, when SkinThemeManager returns a colour, paints it through an SRC_IN
 * filter. That filter keeps the drawable's alpha shape and replaces its colours.
 */
package com.rentedex.cmp.common.utils.skin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.rentedex.cmp.m3_base.skinlibrary.view.SkinThemeManager;

/** Drawables in the colour of the user's skin (the server's uiSkin), when one is set. */
public class ThemeSkinUtil {
    public static Drawable turnDrawable(Context context, int drawableRes) {
        // mutate() keeps the filter off other drawables loaded from the same resource.
        Drawable drawable = context.getResources().getDrawable(drawableRes).mutate();
        Integer color = SkinThemeManager.getThemeColor();
        if (color != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }
}
