/*
 * Draws the label in white, centred on a rounded rectangle of the given colour, into a new bitmap
 * wrapped as a drawable. Sizes are in dp scaled by the screen density.
 */
package com.rentedex.rongyun.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 多选操作栏按钮图标：带文字的圆角色块
 */
class ActionIcons {
    static Drawable icon(Context context, String label, String color) {
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2 the icon is 144 by 72 pixels, with 12 pixel corners and 26 pixel text.
        int w = (int) (72 * density), h = (int) (36 * density);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The colour must be a string Color.parseColor accepts, such as "#F29900"; other strings
        // throw.
        paint.setColor(Color.parseColor(color));
        canvas.drawRoundRect(0, 0, w, h, 6 * density, 6 * density, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(13 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // to centre the glyphs vertically.
        canvas.drawText(label, w / 2f, h / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
