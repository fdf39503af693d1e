/*
 * Reads a video's duration and first frame with one MediaMetadataRetriever, and releases the
 * retriever whatever the outcome.
 */
package com.rentedex.cmp.common.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.rentedex.cmp.common.base.BaseApplication;

/** A local video's length (ms) and first frame. */
public class VideoUtil {
    public static class VideoInfo {
        public long duration;
        public Bitmap firstFrame;
    }

    public static VideoInfo getVideoInfo(Uri uri) {
        VideoInfo info = new VideoInfo();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A "file" URI, or a bare path without a scheme, is opened by path. Content and other
            // schemes go through the application context.
            if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
                retriever.setDataSource(uri.getPath());
            } else {
                retriever.setDataSource(BaseApplication.getInstance(), uri);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata is milliseconds as text, so "12500" becomes 12500. A missing value
            // becomes 0.
            info.duration = duration == null ? 0 : Long.parseLong(duration);
            // The time is in microseconds, so 0 asks for the start of the video. The result can be
            // null.
            info.firstFrame = retriever.getFrameAtTime(0);
        } catch (RuntimeException ignored) {
            // not a readable video: 0 and no frame
        } finally {
            try {
                // release is wrapped because it can itself throw.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return info;
    }
}
