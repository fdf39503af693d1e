/*
 * Plays one video full screen in a VideoView with standard controls and closes itself when
 * playback completes.
 */
package com.rentedex.rongyun.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import io.rong.imlib.model.Message;
import io.rong.message.MediaMessageContent;

/**
 * 播放聊天中的视频：消息里的视频（com.rentedex.cmp.message.videoplayer，extra "message"）
 * 或文件（com.rentedex.cmp.cmpvideoplayer，extra "uri"），播完关闭
 */
public class VideoPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        setContentView(video);
        Message message = getIntent().getParcelableExtra("message");
        // A media message in the message extra supplies its local path. Any other case falls back
        // to the uri extra, which is null when that extra is absent.
        Uri uri = message != null && message.getContent() instanceof MediaMessageContent
                ? ((MediaMessageContent) message.getContent()).getLocalPath() : getIntent().getParcelableExtra("uri");
        video.setMediaController(new MediaController(this));
        video.setOnCompletionListener(player -> finish());
        video.setVideoURI(uri);
        video.start();
    }
}
