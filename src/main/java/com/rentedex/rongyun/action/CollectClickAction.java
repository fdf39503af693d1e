/*
 * Uploads the checked messages as a chat record with isSaveDoc true. Once an id comes back, it
 * confirms with a toast and leaves multi-select.
 */
package com.rentedex.rongyun.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.rentedex.cmp.common.utils.ToastCommonUtil;

import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.fragment.ConversationFragment;

/**
 * 收藏：选中的消息作为聊天记录保存到文档
 */
public class CollectClickAction implements IClickActions {

    @Override
    public Drawable obtainDrawable(Context context) {
        return ActionIcons.icon(context, "收藏", "#F29900");
    }

    @Override
    public void onClick(Fragment curFragment) {
        final ConversationFragment fragment = (ConversationFragment) curFragment;
        // With nothing checked, no request is sent.
        if (fragment.getCheckedMessages().isEmpty()) {
            return;
        }
        ChatRecords.upload(fragment, fragment.getCheckedMessages(), true, id -> {
            // A null id shows nothing and keeps the selection.
            if (id != null) {
                ToastCommonUtil.showToast("收藏成功");
                fragment.resetMoreActionState();
            }
        });
    }
}
