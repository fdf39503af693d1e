/*
 * Draws a mirrored bar-style volume meter and animates it toward each new level. setNewVolume
 * scales the input and starts a short ObjectAnimator; its "width" property goes through the inner
 * wrapper into refreshView, which stores the level and schedules a redraw. onDraw then draws pairs
 * of bars stepping outward from the center, each pair 10 units lower than the one before. The
 * atomic flag allows one animation at a time, so levels that arrive during an animation are
 * dropped.
 */
package com.rentedex.cmp.common.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.rentedex.cmp.common.utils.DisplayUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class AIVolumeView extends View {

    /**
     * Bars taller than the minimum use this color; bars clamped to the minimum use minColor.
     */
    private int maxColor = Color.parseColor("#C994FF");
    private int minColor = Color.parseColor("#2A69FE");
    private Paint paint;
    private float currVolume = 1;
    /**
     * Set while an animation runs and cleared in onAnimationEnd; while it is set, startAnim does
     * nothing.
     */
    private AtomicBoolean isAnim = new AtomicBoolean(false);

    public AIVolumeView(Context context) {
        super(context);
        init();
    }

    public AIVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AIVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setStrokeWidth(4f);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * postInvalidate queues the redraw, so the animator or another thread can call this.
     */
    public void refreshView(float currValue) {
        this.currVolume = currValue;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float currVolume = this.currVolume;
        float width = getWidth();
        float height = getHeight();
        float centerW = width / 2;
        float centerH = height / 2;
        float barW = DisplayUtil.dip2px(1.5f);
        float spaceW = barW * 2.4f;
        float l = centerW;
        float r = centerW;
        // The first pass draws the same center bar twice, and the loop stops once the left bar
        // would reach the left edge. Example: with height 200 and level 35, half-heights are 35,
        // 25, 15 and 5 px; after that the level goes negative and each later bar is reset to level
        // 1.
        while (l > barW) {
            if (currVolume < 0) {//音量为零画固定样式
                currVolume = 1;
            }
            float h = height / 200f * currVolume;
            float min = h;
            // The half-height never drops below barW, so the smallest bar is a rounded dot.
            if (min < barW) {
                min = barW;
                paint.setColor(minColor);
            } else {
                paint.setColor(maxColor);
            }
            float top = centerH - min;
            float bottom = centerH + min;
            canvas.drawRoundRect(new RectF(l - barW, top, l + barW, bottom), barW, barW, paint);
            canvas.drawRoundRect(new RectF(r - barW, top, r + barW, bottom), barW, barW, paint);
            currVolume -= 10;
            l -= barW * 2 + spaceW;
            r += barW * 2 + spaceW;
        }
    }

    private void startAnim(float currWidth, float endWidth) {
        if (isAnim.compareAndSet(false, true)) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(new ViewWrapper(this), "width", currWidth, endWidth);
            objectAnimator.setInterpolator(new LinearInterpolator());
            objectAnimator.setDuration(199);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnim.set(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            objectAnimator.start();
        }
    }

    /**
     * Quiet input is boosted: 15 becomes 30, and 25 becomes 37.5. The animation starts from the
     * level currently drawn.
     */
    public void setNewVolume(float newVolume) {
        if (newVolume < 20) {
            newVolume = newVolume * 2;
        } else if (newVolume < 30) {
            newVolume = newVolume * 1.5f;
        }
        startAnim(currVolume, newVolume);
    }

    /**
     * Each animated value goes to setWidth and then to refreshView. getWidth is not read, because
     * startAnim gives both the start and the end value.
     */
    private class ViewWrapper {
        private View rView;

        public ViewWrapper(View rView) {
            this.rView = rView;
        }

        public void setWidth(float width) {
            refreshView(width);
        }

        public float getWidth() {
            return 0;
        }
    }
}
