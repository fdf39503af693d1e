/*
 * Deletes the checked messages by their message ids in one call and leaves multi-select once the
 * deletion reports success.
 */
package com.rentedex.rongyun.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongIM;
import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.List;

/**
 * 删除选中的消息
 */
public class DeleteClickAction implements IClickActions {

    @Override
    public Drawable obtainDrawable(Context context) {
        return ActionIcons.icon(context, "删除", "#D93025");
    }

    @Override
    public void onClick(Fragment curFragment) {
        final ConversationFragment fragment = (ConversationFragment) curFragment;
        List<Message> messages = fragment.getCheckedMessages();
        // With nothing checked, no call is made.
        if (messages.isEmpty()) {
            return;
        }
        // The ids array keeps the order of the checked list.
        int[] ids = new int[messages.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = messages.get(i).getMessageId();
        }
        RongIM.getInstance().deleteMessages(ids, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean done) {
                // Runs whatever the Boolean says, so even false ends multi-select.
                fragment.resetMoreActionState();
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
    }
}
