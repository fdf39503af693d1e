/*
 * Shows a centre-cropped thumbnail whose size the caller sets through setLayoutParam. The image is
 * loaded with Glide from a Uri.
 */
package io.rong.imkit.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 引用消息中被引用图片的缩略图，尺寸由调用方给定，图片异步加载
 */
public class ReferAsyncImageView extends ImageView {

    public ReferAsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * Existing params are reused so that their concrete subclass and any margins survive. Plain
     * ViewGroup params are created only when the view has none yet.
     */
    public void setLayoutParam(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    public void setResource(Uri uri) {
        // Glide loads asynchronously, tied to this view's context, and cancels any earlier load
        // into the same view.
        Glide.with(getContext()).load(uri).into(this);
    }
}
