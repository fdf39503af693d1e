/*
 * Shows a four-column grid of the image and GIF messages from the conversation given by the
 * mConversationType and mTargetId extras, and opens the picture pager for a tapped cell. The
 * history query fills pictures and only then attaches PictureAdapter, which loads thumbnails
 * through thumb with Glide. The click listener and the adapter both index into that same list.
 */
package com.rentedex.rongyun.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.rong.imlib.RongCommonDefine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;

/**
 * 会话中的全部图片，最新的在前；点开进入图片浏览
 */
public class MultiPictureActivity extends Activity {
    private final List<Message> pictures = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final GridView grid = new GridView(this);
        // Four columns here must match the division by 4 in getView, or cells stop being square.
        grid.setNumColumns(4);
        setContentView(grid);
        Conversation.ConversationType type = (Conversation.ConversationType) getIntent().getSerializableExtra("mConversationType");
        String targetId = getIntent().getStringExtra("mTargetId");
        // Filtering on the image and GIF object names is what lets thumb handle only those two
        // content types. The query asks for up to 500 messages, and on error the grid stays empty.
        RongIMClient.getInstance().getHistoryMessages(type, targetId, Arrays.asList("RC:ImgMsg", "RC:GIFMsg"), 0, 500,
                RongCommonDefine.GetMessageDirection.FRONT, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        pictures.addAll(messages);
                        grid.setAdapter(new PictureAdapter());
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // setPackage keeps the implicit intent inside this app; the tapped Message is passed
            // whole as a parcelable.
            Intent intent = new Intent("io.rong.imkit.intent.action.picturepagerview2");
            intent.setPackage(getPackageName());
            intent.putExtra("message", pictures.get(position));
            startActivity(intent);
        });
    }

    /**
     * Images prefer the thumbnail and fall back to the remote uri. Any other content is cast to
     * GIFMessage, which holds because of the query filter, and GIFs prefer the local file over the
     * remote one.
     */
    private static Uri thumb(Message message) {
        if (message.getContent() instanceof ImageMessage) {
            ImageMessage image = (ImageMessage) message.getContent();
            return image.getThumUri() != null ? image.getThumUri() : image.getRemoteUri();
        }
        GIFMessage gif = (GIFMessage) message.getContent();
        return gif.getLocalUri() != null ? gif.getLocalUri() : gif.getRemoteUri();
    }

    private class PictureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Message getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return pictures.get(position).getMessageId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(MultiPictureActivity.this);
            // Each cell is a quarter of the grid width, e.g. a grid 1080 px wide gives 270 by 270
            // squares, cropped to fill.
            int size = parent.getWidth() / 4;
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(MultiPictureActivity.this).load(thumb(getItem(position))).into(view);
            return view;
        }
    }
}
