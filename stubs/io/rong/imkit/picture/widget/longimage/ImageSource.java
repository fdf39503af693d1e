// Stand-in for the IM kit's large-image viewer (SubsamplingScaleImageView): where a picture comes from.
package io.rong.imkit.picture.widget.longimage;

import android.net.Uri;

public final class ImageSource {
    private final Uri uri;
    private boolean tile = true;

    private ImageSource(Uri uri) {
        this.uri = uri;
    }

    public static ImageSource uri(Uri uri) {
        return new ImageSource(uri);
    }

    public ImageSource tilingDisabled() {
        tile = false;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean getTile() {
        return tile;
    }
}
