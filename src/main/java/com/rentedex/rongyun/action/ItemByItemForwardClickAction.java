package com.rentedex.rongyun.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.fragment.ConversationFragment;

/**
 * 逐条转发：选择转发对象后由 ContactForwardActivity 发送选中的消息
 */
public class ItemByItemForwardClickAction implements IClickActions {

    @Override
    public Drawable obtainDrawable(Context context) {
        return ActionIcons.icon(context, "逐条转发", "#3A8BF0");
    }

    @Override
    public void onClick(Fragment curFragment) {
        ConversationFragment fragment = (ConversationFragment) curFragment;
        Intent intent = fragment.getSelectIntentForForward();
        if (intent == null || fragment.getCheckedMessages().isEmpty()) {
            return;
        }
        com.rentedex.rongyun.activity.ContactForwardActivity.putMessages(intent, fragment, 0);
        fragment.startActivityForResult(intent, 104);
    }
}
