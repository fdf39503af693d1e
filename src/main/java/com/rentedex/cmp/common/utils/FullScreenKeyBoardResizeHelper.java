/*
 * Only for windows without a status bar. A global layout listener, never removed, keeps the root's
 * bottom padding equal to the height the keyboard covers.
 */
package com.rentedex.cmp.common.utils;

import android.graphics.Rect;
import android.view.View;

/** In full screen the window does not resize for the keyboard: the root's bottom padding makes room instead. */
public class FullScreenKeyBoardResizeHelper {
    public static void assistRoot(final View root, boolean hasStatusBar) {
        if (hasStatusBar) {
            return;
        }
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int covered = root.getRootView().getHeight() - visible.bottom;
            // For example, a root of 2000 px with a visible bottom of 1300 gets 700 px of padding,
            // and once the keyboard hides covered is 0, replacing any earlier bottom padding.
            root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), Math.max(covered, 0));
        });
    }
}
