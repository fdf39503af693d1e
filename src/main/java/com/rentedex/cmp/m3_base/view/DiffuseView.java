/*
 * Draws a solid blue core circle with three fading rings around it. Once start() runs, the view
 * redraws itself every 50 ms so the rings move outward in an endless loop.
 */
package com.rentedex.cmp.m3_base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扩散（水波纹）动画按钮：start() 后由中心圆向外不断扩散圆环
 */
public class DiffuseView extends View {
    private static final int FRAME_MS = 50;
    private static final int RINGS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color = Color.rgb(0x29, 0x7F, 0xFB);
    private float phase;
    private boolean running;

    public DiffuseView(Context context) {
        this(context, null);
    }

    public DiffuseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        running = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float max = Math.min(cx, cy);
        // The core's radius is half the smaller half-side, and the rings grow from it out to the
        // view's edge.
        float core = max / 2;
        for (int i = 0; i < RINGS; i++) {
            // The rings are a third of a cycle apart: at phase 0.5 they sit at t = 0.5, 0.83 and
            // 0.17.
            float t = (phase + i / (float) RINGS) % 1f;
            paint.setColor(color);
            // Alpha drops from 127 at the core to 0 at the edge, so each ring fades out as it
            // reaches max.
            paint.setAlpha((int) (255 * (1 - t) * 0.5f));
            canvas.drawCircle(cx, cy, core + (max - core) * t, paint);
        }
        paint.setAlpha(255);
        canvas.drawCircle(cx, cy, core, paint);
        if (running) {
            // Phase grows 0.02 per frame, so one ring takes 50 frames, about 2.5 s, to sweep
            // outward.
            phase = (phase + 0.02f) % 1f;
            postInvalidateDelayed(FRAME_MS);
        }
    }
}
