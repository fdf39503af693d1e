/*
 * Gives each message type one text row: newView inflates a single layout and bindView fills its
 * TextView. Subclasses implement only getText, and taps do nothing unless a subclass overrides
 * onItemClick.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentedex.cmp.R;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

/**
 * The renderers of the app's message types that show a line of text: the row and the
 * conversation-list summary both show getText.
 */
public abstract class BaseTextItemProvider<T extends MessageContent> extends IContainerItemProvider.MessageProvider<T> {

    /**
     * May return null, which bindView shows as an empty row and the summary turns into an empty
     * string.
     */
    protected abstract CharSequence getText(Context context, T content);

    @Override
    public View newView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.cmp_rc_item_text, group, false);
    }

    /**
     * Expects a view made by newView, because it looks up that layout's text id.
     */
    @Override
    public void bindView(View view, int position, T content, UIMessage message) {
        ((TextView) view.findViewById(R.id.cmp_rc_item_text)).setText(getText(view.getContext(), content));
    }

    @Override
    public Spannable getContentSummary(T content) {
        // The summary has no row view, so the kit's global context resolves strings; a null
        // content skips getText entirely.
        CharSequence text = content == null ? null : getText(RongContext.getInstance(), content);
        return new SpannableString(text == null ? "" : text);
    }

    @Override
    public void onItemClick(View view, int position, T content, UIMessage message) {
    }
}
