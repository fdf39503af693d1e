// Stand-in for RongCloud IMKit's io.rong.imkit.widget.EllipsizeTextView (ellipsis that keeps the
// text's tail): the app's EllipsizeStartTextView is a copy of it, so it hands on to that, Range included.
package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.rentedex.cmp.speech.ui.view.EllipsizeStartTextView;

public class EllipsizeTextView extends EllipsizeStartTextView {

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
