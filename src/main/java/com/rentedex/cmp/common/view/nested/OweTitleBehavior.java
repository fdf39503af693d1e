/*
 * Moves a header layout placed above an OweRecycleView in a CoordinatorLayout and switches its
 * look between a lower and an upper state as the list moves. Each time the list's translation
 * changes, onDependentViewChanged computes the header's Y from flowerHeight minus the list's
 * upward offset. The first callback with Y below the 40 dp threshold only captures the message,
 * title and icon views by child index. Later callbacks restyle and move the header. All
 * backgrounds share one GradientDrawable, and the theme read at construction decides whether the
 * title and icons are recolored.
 */
package com.rentedex.cmp.common.view.nested;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.cmp.common.R;
import com.rentedex.cmp.common.utils.DensityUtil;
import com.rentedex.cmp.common.utils.SharedPreferencesUtils;
import com.rentedex.cmp.common.view.OweRecycleView;

/**
 * 自定义Behavior实现下拉切换效果
 */
public class OweTitleBehavior extends CoordinatorLayout.Behavior<View> {
    private final int radius;
    private View mChild;
    private TextView tvTitle;
    private ImageView ivApps;
    private ImageView ivSearch;
    private ImageView ivAdd;
    private Context mContext;
    private TextView tvMsg;
    /**
     * Screen height (from OweMainHeaderBehavior) minus 60 dp; outCloseHeader replaces it when
     * given a positive height.
     */
    private float flowerHeight;
    /**
     * While true, callbacks neither move nor restyle the header.
     */
    private boolean isFirst = true;
    private boolean isShowText;
    private float hideHeight;
    /**
     * A list offset below this value (40 dp) counts as the lower region, and the first capture
     * waits for Y below it.
     */
    private int padding;
    private boolean isDarkMode = true;
    /**
     * Both getBackgroundDrawable overloads change this single instance, so the last call sets the
     * color and corners.
     */
    private GradientDrawable drawable;
    private int darkBgColor = Color.parseColor("#000000");
    private int whiteBgColor = Color.parseColor("#ffffff");

    public OweTitleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        hideHeight = DensityUtil.dip2px(60);
        radius = DensityUtil.dip2px(18);
        padding = DensityUtil.dip2px(40);
        mContext = context;
        flowerHeight = getScreenHeight(context);
        initBackgroundDrawable();
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    //此方法相当于设置依赖，如果不依赖谁，就不会拦截事件了
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return isDependOn(dependency);
    }

    //执行位移动画的核心方法
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Negated so that moving the list up gives a positive offset; Y falls by one pixel for
        // each pixel the list rises.
        float translationY = -dependency.getTranslationY();
        float y = (flowerHeight - translationY - hideHeight);
        LinearLayout linearLayout = (LinearLayout) child;
        ViewGroup bgView = (ViewGroup) linearLayout.getChildAt(1);
        if (!isFirst) {
            boolean isCollapse = translationY < padding;
            bgView.setBackground(getBackgroundDrawable(isCollapse));
            if (translationY < padding) {//下半区
                tvMsg.setText(mContext.getString(R.string.flower_bottom_msg));
                tvMsg.setTextColor(mContext.getResources().getColor(R.color.flower_header_top_text_bottom));
                tvMsg.setVisibility(isShowText ? View.VISIBLE : View.INVISIBLE);
                // The gap grows as the list nears its rest position. Example: with padding 120 px
                // and offset 40, gap is 80, top padding is 20, bottom padding is 60 and the header
                // moves up 40 px.
                int gap = (int) (padding - translationY);
                int gapAbove = gap / 4;
                bgView.setPadding(0, gapAbove, 0, gap - gapAbove);
                y -= gap / 2;
                // The collapsed background is light gray, so in the dark theme the title and icons
                // turn black. The null checks cover views that the capture step did not find.
                if (isDarkMode) {
                    if (tvTitle != null)
                        tvTitle.setTextColor(Color.parseColor("#000000"));
                    if (ivApps != null)
                        ivApps.setColorFilter(darkBgColor);
                    if (ivSearch != null)
                        ivSearch.setColorFilter(darkBgColor);
                    if (ivAdd != null)
                        ivAdd.setColorFilter(darkBgColor);
                }
            } else {//上半区
                if (isDarkMode) {
                    if (tvTitle != null)
                        tvTitle.setTextColor(Color.parseColor("#ffffff"));
                    if (ivApps != null)
                        ivApps.setColorFilter(whiteBgColor);
                    if (ivSearch != null)
                        ivSearch.setColorFilter(whiteBgColor);
                    if (ivAdd != null)
                        ivAdd.setColorFilter(whiteBgColor);
                }
                tvMsg.setTextColor(mContext.getResources().getColor(R.color.flower_header_top_text_top));
                tvMsg.setText(mContext.getString(R.string.flower_top_msg));
                tvMsg.setVisibility(View.VISIBLE);
                // When the header is more than hideHeight minus 20 px above the top, the
                // square-cornered background replaces the rounded one and Y drops 6 px more.
                if (y < -hideHeight + 20) {
                    bgView.setBackground(getBackgroundDrawable());
                    y = y - 6;
                }
                bgView.setPadding(0, 0, 0, 0);
            }
            child.setY(y);
        } else if (y < padding) {
            mChild = child;
            isFirst = false;
            // Layout expected: message at index 0, background group at index 1; its first child
            // holds the title at index 2 and three icons at index 3. A failed cast or lookup
            // leaves the later fields null.
            tvMsg = (TextView) linearLayout.getChildAt(0);
            try {
                ViewGroup titleGroupView = (ViewGroup) bgView.getChildAt(0);
                tvTitle = (TextView) titleGroupView.getChildAt(2);
                ViewGroup rightView = (ViewGroup) titleGroupView.getChildAt(3);
                ivApps = (ImageView) rightView.getChildAt(0);
                ivSearch = (ImageView) rightView.getChildAt(1);
                ivAdd = (ImageView) rightView.getChildAt(2);
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * The radii run clockwise from top-left with two values per corner, so only the top corners
     * are rounded. The collapsed color is the same in both themes.
     */
    private Drawable getBackgroundDrawable(boolean isCollapse) {
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        if (isDarkMode) {
            if (isCollapse)
                drawable.setColor(Color.parseColor("#D4D4D4"));
            else
                drawable.setColor(Color.parseColor("#191919"));
        } else {
            if (isCollapse)
                drawable.setColor(Color.parseColor("#D4D4D4"));
            else
                drawable.setColor(Color.parseColor("#ffffff"));
        }
        return drawable;
    }

    private Drawable getBackgroundDrawable() {
        drawable.setCornerRadius(0);
        if (isDarkMode)
            drawable.setColor(Color.parseColor("#191919"));
        else
            drawable.setColor(Color.parseColor("#ffffff"));
        return drawable;
    }

    /**
     * Needs mContext, which the constructor sets first. Only a stored theme of "black" turns dark
     * mode on.
     */
    private void initBackgroundDrawable() {
        SharedPreferencesUtils sp = new SharedPreferencesUtils(mContext);
        String theme = sp.getStringValue("theme", "");
        isDarkMode = "black".equals(theme);
        drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        darkBgColor = Color.parseColor("#000000");
    }

    /**
     * A positive height sets flowerHeight for later callbacks. Zero or less moves the captured
     * header 61 dp above the top, and does nothing before the capture.
     */
    public void outCloseHeader(int screenHeight) {
        if (screenHeight > 0) {
            flowerHeight = screenHeight - DensityUtil.dip2px(60);
        } else {
            if (mChild != null)
                mChild.setY(DensityUtil.dip2px(-61));
        }
    }

    /**
     * The lower region applies this flag on every change, while the upper region always shows the
     * message.
     */
    public void setListSize(int size) {
        isShowText = size == 0;
        if (tvMsg != null)
            tvMsg.setVisibility(isShowText ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Only OweRecycleView siblings trigger onDependentViewChanged.
     */
    private boolean isDependOn(View dependency) {
        return dependency != null && dependency instanceof OweRecycleView;
    }

    /* 获取屏幕的高度 */
    private int getScreenHeight(Context context) {
        return OweMainHeaderBehavior.getScreenHeight(context) - DensityUtil.dip2px(60);
    }
}
