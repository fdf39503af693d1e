/*
 * Shows a video as a localized summary string with the video's name filled in. Tapping the row
 * does nothing here.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;

import com.rentedex.cmp.R;

import io.rong.imkit.message.VideoMessage;
import io.rong.imkit.model.ProviderTag;

/**
 * Draws videos.
 */
@ProviderTag(messageContent = VideoMessage.class)
public class VideoMessageProvider extends BaseTextItemProvider<VideoMessage> {

    @Override
    protected CharSequence getText(Context context, VideoMessage content) {
        return context.getString(R.string.cmp_rc_video_summary, content.getName());
    }
}
