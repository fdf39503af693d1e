// Stand-in for the IM kit (RongCloud IMKit): the renderers of the stock types the kit draws itself,
// registered by RongIM.init (the app's own ones may replace them): a plain text, a picture (its
// thumbnail; a tap opens the app's picture pager), a file (name and size; a tap opens the file page)
// and a recall notice.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.activity.FilePreviewActivity;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

public class StockMessageProviders {

    /** A row that is one line of text. */
    abstract static class Line<T extends MessageContent> extends IContainerItemProvider.MessageProvider<T> {
        abstract CharSequence text(Context context, T content);

        @Override
        public View newView(Context context, ViewGroup group) {
            TextView view = new TextView(context);
            view.setPadding(24, 16, 24, 16);
            return view;
        }

        @Override
        public void bindView(View v, int position, T content, UIMessage message) {
            ((TextView) v).setText(text(v.getContext(), content));
        }

        @Override
        public Spannable getContentSummary(T content) {
            return new SpannableString(text(RongContext.getInstance(), content));
        }

        @Override
        public void onItemClick(View view, int position, T content, UIMessage message) {
        }
    }

    @ProviderTag(messageContent = TextMessage.class)
    public static class Text extends Line<TextMessage> {
        @Override
        CharSequence text(Context context, TextMessage content) {
            // Shows the raw text; the kit's own text provider also turns emoji and links into
            // spans.
            return content.getContent();
        }
    }

    @ProviderTag(messageContent = FileMessage.class)
    public static class File extends Line<FileMessage> {
        @Override
        CharSequence text(Context context, FileMessage content) {
            return content.getName() + "  " + Formatter.formatFileSize(context, content.getSize());
        }

        @Override
        public void onItemClick(View view, int position, FileMessage content, UIMessage message) {
            view.getContext().startActivity(new Intent(view.getContext(), FilePreviewActivity.class)
                    .putExtra("FileMessage", content).putExtra("Message", message.getMessage()));
        }
    }

    @ProviderTag(messageContent = RecallNotificationMessage.class)
    public static class Recall extends Line<RecallNotificationMessage> {
        @Override
        CharSequence text(Context context, RecallNotificationMessage content) {
            if (content.getOperatorId() != null && content.getOperatorId().equals(RongIM.getInstance().getCurrentUserId())) {
                return context.getString(R.string.rc_you_recalled_a_message);
            }
            UserInfo operator = RongUserInfoManager.getInstance().getUserInfo(content.getOperatorId());
            return context.getString(R.string.rc_recalled_a_message, operator != null ? operator.getName() : content.getOperatorId());
        }
    }

    @ProviderTag(messageContent = ImageMessage.class)
    public static class Image extends IContainerItemProvider.MessageProvider<ImageMessage> {
        @Override
        public View newView(Context context, ViewGroup group) {
            ImageView view = new ImageView(context);
            view.setAdjustViewBounds(true);
            view.setMaxWidth(360);
            view.setMaxHeight(360);
            return view;
        }

        @Override
        public void bindView(View v, int position, ImageMessage content, UIMessage message) {
            Uri thumb = content.getThumUri();
            ((ImageView) v).setImageBitmap(thumb == null ? null : BitmapFactory.decodeFile(thumb.getPath()));
        }

        @Override
        public Spannable getContentSummary(ImageMessage data) {
            return new SpannableString(RongContext.getInstance().getString(R.string.rc_message_content_image));
        }

        @Override
        public void onItemClick(View view, int position, ImageMessage content, UIMessage message) {
            Intent intent = new Intent("io.rong.imkit.intent.action.picturepagerview2");
            intent.setPackage(view.getContext().getPackageName());
            intent.putExtra("message", message.getMessage());
            view.getContext().startActivity(intent);
        }
    }
}
