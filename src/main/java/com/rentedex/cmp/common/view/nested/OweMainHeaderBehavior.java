/*
 * A CoordinatorLayout behaviour with no callbacks of its own, plus a static screen-height helper.
 */
package com.rentedex.cmp.common.view.nested;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/** Behaviour of the pull-down screen's main header. */
public class OweMainHeaderBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * This signature lets CoordinatorLayout create the behaviour from a layout attribute.
     */
    public OweMainHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int getScreenHeight(Context context) {
        // Returns pixels as the resources' display metrics report them.
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
