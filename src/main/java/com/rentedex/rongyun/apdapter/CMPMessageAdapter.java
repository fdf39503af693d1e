/*
 * Message list adapter that replaces the default long-press handling with CMPOptionPopupDialog
 * whenever its item handler is a ConversationFragment.
 */
package com.rentedex.rongyun.apdapter;

import android.content.Context;

import com.rentedex.rongyun.widget.CMPOptionPopupDialog;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;

/**
 * 会话页面的消息列表：长按消息弹出应用自己的操作菜单
 */
public class CMPMessageAdapter extends MessageListAdapter {

    public CMPMessageAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean onContentLongClick(UIMessage data) {
        // Returning true consumes the long press; any other handler keeps the default behaviour.
        if (getOnItemHandlerListener() instanceof ConversationFragment) {
            CMPOptionPopupDialog.show((ConversationFragment) getOnItemHandlerListener(), data);
            return true;
        }
        return super.onContentLongClick(data);
    }
}
