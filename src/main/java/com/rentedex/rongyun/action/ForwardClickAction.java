/*
 * Each instance fixes a label, colour and mode. A click packs the checked messages and the mode
 * into the fragment's forward intent and starts the chooser for a result.
 */
package com.rentedex.rongyun.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.fragment.ConversationFragment;

/**
 * 转发：选择转发对象后由 ContactForwardActivity 按 mode（0 逐条，1 合并）发送选中的消息
 */
class ForwardClickAction implements IClickActions {
    private final String label, color;
    private final int mode;

    ForwardClickAction(String label, String color, int mode) {
        this.label = label;
        this.color = color;
        this.mode = mode;
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return ActionIcons.icon(context, label, color);
    }

    @Override
    public void onClick(Fragment curFragment) {
        ConversationFragment fragment = (ConversationFragment) curFragment;
        Intent intent = fragment.getSelectIntentForForward();
        // Without a forward intent or checked messages, nothing starts.
        if (intent == null || fragment.getCheckedMessages().isEmpty()) {
            return;
        }
        com.rentedex.rongyun.activity.ContactForwardActivity.putMessages(intent, fragment, mode);
        // The result comes back to the fragment under request code 104.
        fragment.startActivityForResult(intent, 104);
    }
}
