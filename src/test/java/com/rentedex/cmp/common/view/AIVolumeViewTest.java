/*
 * Checks AIVolumeView's bars by drawing onto a Canvas that records every rounded rectangle and its
 * paint colour. The view is given a size and a level, and the looper is advanced so any animation
 * settles first.
 */
package com.rentedex.cmp.common.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AIVolumeViewTest {

    @Test
    public void barsFollowTheGivenLevel() {
        AIVolumeView view = new AIVolumeView(RuntimeEnvironment.getApplication());
        // Lays the view out at 300×200, so its vertical middle is at y = 100.
        view.layout(0, 0, 300, 200);
        view.setNewVolume(15);
        // 500 ms of simulated time lets posted updates for the new level run before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<RectF> bars = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        // The rectangles are copied because the view may reuse one RectF for every bar.
        view.onDraw(new Canvas() {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                bars.add(new RectF(rect));
                colors.add(paint.getColor());
            }
        });
        // Bar 0 starts at 70, 30 above the middle, and bar 1 ends at 130, 30 below it. Bars 2 and
        // 4 start lower, at 80 and 90.
        assertEquals(70f, bars.get(0).top, 0.01f);
        assertEquals(130f, bars.get(1).bottom, 0.01f);
        assertEquals(80f, bars.get(2).top, 0.01f);
        assertEquals(90f, bars.get(4).top, 0.01f);
        // The first and seventh bars must carry different colours, so at least seven bars are
        // drawn.
        assertEquals(Color.parseColor("#C994FF"), (int) colors.get(0));
        assertEquals(Color.parseColor("#2A69FE"), (int) colors.get(6));
    }
}
