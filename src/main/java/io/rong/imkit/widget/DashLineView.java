/*
 * Draws one horizontal dashed line across the whole width of the view, at half its height. The
 * default colour is set in the constructor, and setLineColor replaces it and redraws.
 */
package io.rong.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 引用消息中分隔引用内容与回复内容的虚线
 */
public class DashLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DashLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is one density-independent pixel, scaled to real pixels by the display
        // density.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        // Dashes are 8 pixels on and 6 pixels off, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[]{8, 6}, 0));
        paint.setColor(0xFFE4E4E4);
    }

    /**
     * invalidate() is needed because a paint change alone does not trigger onDraw.
     */
    public void setLineColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Halving the height centres the line, so on a 3-pixel-tall view it runs at y = 1.5.
        float y = getHeight() / 2f;
        canvas.drawLine(0, y, getWidth(), y, paint);
    }
}
