// Stand-in for the IM kit (RongCloud IMKit): the chat list's adapter. Each row shows the sender,
// the content drawn by the renderer registered for its type (RongContext's message templates),
// the multi-select check box, a failed-send mark and, for my group messages, the read state.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the rows in a plain list; findPosition searches it from the end. getView reuses a
 * convertView only when bindView has tagged it. bindView shows the sender's name, or the raw id
 * when the name is unknown. It clears the check box's listener before setChecked, so reusing a row
 * does not change the checked flag of its previous message. Content comes from the renderer
 * RongContext registers for the content class, and is rebuilt only when the row's tagged renderer
 * differs. A type with no renderer shows plain unknown-message text. The failed mark shows only
 * for my failed messages, and the read state only for my sent group messages.
 */
public class MessageListAdapter extends BaseAdapter {
    private final List<UIMessage> list = new ArrayList<>();
    protected final Context mContext;
    private OnItemHandlerListener itemHandlerListener;
    private boolean showCheckbox;

    public MessageListAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemHandlerListener(OnItemHandlerListener listener) {
        itemHandlerListener = listener;
    }

    public OnItemHandlerListener getOnItemHandlerListener() {
        return itemHandlerListener;
    }

    /** A long press on a row's content; the chat page handles it by default. */
    protected boolean onContentLongClick(UIMessage data) {
        return itemHandlerListener != null && itemHandlerListener.onItemLongClick(data);
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    public boolean isShowCheckbox() {
        return showCheckbox;
    }

    public void add(UIMessage message) {
        list.add(message);
    }

    public void add(UIMessage message, int position) {
        list.add(position, message);
    }

    public void remove(int position) {
        list.remove(position);
    }

    public void clear() {
        list.clear();
    }

    public int findPosition(long messageId) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getMessageId() == messageId) {
                return i;
            }
        }
        return -1;
    }

    public List<UIMessage> getCheckedItems() {
        List<UIMessage> checked = new ArrayList<>();
        for (UIMessage m : list) {
            if (m.isChecked()) {
                checked.add(m);
            }
        }
        return checked;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getMessageId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null && convertView.getTag(R.id.rc_content) != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.rc_item_message, parent, false);
        bindView(row, position, getItem(position));
        return row;
    }

    /** Draws one row; the content view is reused when the row last showed the same type. */
    protected void bindView(final View row, final int position, final UIMessage data) {
        final Message message = data.getMessage();
        boolean mine = message.getMessageDirection() == Message.MessageDirection.SEND;
        TextView title = row.findViewById(R.id.rc_title);
        io.rong.imlib.model.UserInfo sender = io.rong.imkit.userInfoCache.RongUserInfoManager.getInstance()
                .getUserInfo(message.getSenderUserId());
        title.setText(sender != null ? sender.getName() : message.getSenderUserId());
        title.setTextAlignment(mine ? View.TEXT_ALIGNMENT_VIEW_END : View.TEXT_ALIGNMENT_VIEW_START);

        CheckBox checkBox = row.findViewById(R.id.rc_checkbox);
        checkBox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(data.isChecked());
        checkBox.setOnCheckedChangeListener((b, checked) -> data.setChecked(checked));

        FrameLayout content = row.findViewById(R.id.rc_content);
        final IContainerItemProvider.MessageProvider provider = data.getContent() == null ? null
                : RongContext.getInstance().getMessageTemplate(data.getContent().getClass());
        View contentView = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        if (provider == null) {
            content.removeAllViews();
            TextView unknown = new TextView(mContext);
            unknown.setText(R.string.rc_message_unknown);
            content.addView(unknown);
        } else {
            if (contentView == null || row.getTag(R.id.rc_content) != provider) {
                content.removeAllViews();
                contentView = provider.newView(mContext, content);
                content.addView(contentView);
            }
            provider.bindView(contentView, position, data);
            final View clicked = contentView;
            contentView.setOnClickListener(v -> provider.onItemClick(clicked, position, data.getContent(), data));
        }
        row.setTag(R.id.rc_content, provider == null ? "" : provider);
        View shown = content.getChildAt(0);
        shown.setOnLongClickListener(v -> onContentLongClick(data));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, mine ? android.view.Gravity.END : android.view.Gravity.START);
        shown.setLayoutParams(params);

        View warning = row.findViewById(R.id.rc_warning);
        warning.setVisibility(mine && message.getSentStatus() == Message.SentStatus.FAILED ? View.VISIBLE : View.GONE);
        warning.setOnClickListener(v -> {
            if (itemHandlerListener != null) {
                itemHandlerListener.onWarningViewClick(message);
            }
        });

        View readState = row.findViewById(R.id.rc_read_receipt);
        boolean group = message.getConversationType() == Conversation.ConversationType.GROUP;
        readState.setVisibility(mine && group && message.getSentStatus() == Message.SentStatus.SENT ? View.VISIBLE : View.GONE);
        readState.setOnClickListener(v -> {
            if (itemHandlerListener != null) {
                itemHandlerListener.onReadReceiptStateClick(message);
            }
        });
    }

    public interface OnItemHandlerListener {
        boolean onItemLongClick(UIMessage message);

        void onWarningViewClick(Message message);

        void onReadReceiptStateClick(Message message);
    }
}
