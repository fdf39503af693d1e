/*
 * Builds one bitmap tile filled with the background color, with the logged-in user's name drawn
 * slanted at its center. The drawable repeats that tile in both directions, so any view size is
 * covered.
 */
package com.rentedex.rongyun.utile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;

/**
 * 会话页面水印：当前用户名斜着平铺在背景色上
 */
public class MarkTextBitmapUtil {

    /**
     * @return 水印背景，没有登录用户时为 null
     */
    public static Drawable getMarkTextBitmapDrawable(Context context, int bgColor) {
        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserName())) {
            return null;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp: at density 2.0 the tile is 360×240 px and the text is 28 px.
        int width = (int) (180 * density), height = (int) (120 * density);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bgColor);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // ARGB with alpha 0x1A, roughly 10% opaque black, so the name stays faint over bgColor.
        paint.setColor(0x1A000000);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // Rotating the canvas by -20° around the tile center before drawing slants the text while
        // keeping it centered. The background was filled first, so it stays unaffected.
        canvas.rotate(-20, width / 2f, height / 2f);
        canvas.drawText(userInfo.getUserName(), width / 2f, height / 2f, paint);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return drawable;
    }
}
