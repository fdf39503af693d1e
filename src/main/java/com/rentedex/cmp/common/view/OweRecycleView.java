/*
 * A RecyclerView that adds no behaviour of its own. It has one constructor for code and one for
 * layout inflation.
 */
package com.rentedex.cmp.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** The list of the pull-down header screen; OweTitleBehavior moves the header after its translation. */
public class OweRecycleView extends RecyclerView {

    public OweRecycleView(Context context) {
        super(context);
    }

    public OweRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
