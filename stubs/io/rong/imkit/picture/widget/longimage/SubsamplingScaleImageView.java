// Stand-in for the IM kit's large-image viewer (SubsamplingScaleImageView): shows the whole picture
// read from its source, fitted inside the view and turned by the given orientation; pictures are
// not split into tiles here.
package io.rong.imkit.picture.widget.longimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

public class SubsamplingScaleImageView extends ImageView {
    public static final int SCALE_TYPE_CENTER_INSIDE = 1;
    private float minScale = 0.1f;
    private float maxScale = 2f;

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Decodes the full picture at once; the library subsamples large pictures into tiles.
     */
    public void setImage(ImageSource source) {
        Bitmap bitmap = null;
        try (InputStream in = getContext().getContentResolver().openInputStream(source.getUri())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // an unreadable source shows nothing
        }
        setImageBitmap(bitmap);
    }

    /**
     * Turns the whole view; the library turns only the picture.
     */
    public void setOrientation(int degrees) {
        setRotation(degrees);
    }

    public void setMinimumScaleType(int scaleType) {
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void recycle() {
        setImageBitmap(null);
    }
}
