/*
 * Builds, in code, a vertical layout whose first two children are fixed. The first is a spacer of
 * status-bar height, wrapped in a FakeStatusHolder. The second is a 48dp bar with a back area on
 * the left, a centred title and an empty right area. The getters hand out these views so callers
 * can set text, click handlers and right-hand content; the layout itself attaches no listeners.
 */
package com.rentedex.cmp.libCommonTitle;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.LifecycleFragment;

/**
 * 带标题栏的纵向布局：顶部依次为占位状态栏、返回按钮与标题，布局中的子View排在其后
 */
public class TitledLinearLayout extends LinearLayout {
    private final LifecycleFragment.FakeStatusHolder fakeStatusBar;
    private final LinearLayout backLL;
    private final TextView titleTv;
    private final View titleBar;
    private final LinearLayout rightLL;

    public TitledLinearLayout(Context context) {
        // Goes through the two-argument constructor, so creation in code and from XML build the
        // same bar.
        this(context, null);
    }

    public TitledLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        View status = new View(context);
        // The platform dimen is looked up by name, and if it is not found the spacer gets height
        // 0.
        int statusId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        addView(status, new LayoutParams(LayoutParams.MATCH_PARENT, statusId > 0 ? getResources().getDimensionPixelSize(statusId) : 0));
        fakeStatusBar = new LifecycleFragment.FakeStatusHolder(status);

        // At density 3, 48dp is 144px. That gives the back area 36px of padding on each side and a
        // 72px square icon.
        int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        RelativeLayout bar = new RelativeLayout(context);
        backLL = new LinearLayout(context);
        backLL.setGravity(Gravity.CENTER);
        backLL.setPadding(barHeight / 4, 0, barHeight / 4, 0);
        ImageView back = new ImageView(context);
        back.setImageResource(R.drawable.ic_banner_return_def);
        // The cancel string serves as the back icon's spoken label.
        back.setContentDescription(context.getString(R.string.common_cancel));
        backLL.addView(back, new LayoutParams(barHeight / 2, barHeight / 2));
        bar.addView(backLL, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        titleTv = new TextView(context);
        titleTv.setTextColor(getResources().getColor(R.color.cont_fc));
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is centred in the whole bar, so the widths of the side areas do not shift it.
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.addView(titleTv, titleParams);
        rightLL = new LinearLayout(context);
        rightLL.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Stays empty until a caller adds views through getRightLL.
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bar.addView(rightLL, rightParams);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
        titleBar = bar;
    }

    /** The bar under the status bar: back, title and the right-hand area. */
    public View getTitleBar() {
        return titleBar;
    }

    /** The right-hand area of the title bar. */
    public View getRightLL() {
        return rightLL;
    }

    public LifecycleFragment.FakeStatusHolder getFakeStatusBar() {
        return fakeStatusBar;
    }

    public View getBackLL() {
        return backLL;
    }

    public TextView getTitleTv() {
        return titleTv;
    }
}
