/*
 * Multi-select action that uploads the checked messages as a chat record through ChatRecords and,
 * once a record id comes back, opens an app web view with that id and the source conversation. Its
 * icon comes from ActionIcons.
 */
package com.rentedex.rongyun.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.rentedex.cmp.utiles.intent.CMPIntentUtil;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.fragment.ConversationFragment;

/**
 * 转发到协同：选中的消息作为聊天记录上传后，在协同应用中以该记录新建协同
 */
public class TransferOpinionClickAction implements IClickActions {

    @Override
    public Drawable obtainDrawable(Context context) {
        return ActionIcons.icon(context, "转发到协同", "#7B61FF");
    }

    @Override
    public void onClick(Fragment curFragment) {
        final ConversationFragment fragment = (ConversationFragment) curFragment;
        // With nothing checked, nothing is uploaded and no page opens.
        if (fragment.getCheckedMessages().isEmpty()) {
            return;
        }
        final Context context = fragment.getContext();
        ChatRecords.upload(fragment, fragment.getCheckedMessages(), false, id -> {
            // The context was read before the upload, so it is null if the fragment had no host at
            // click time; a null id means there is no record to open.
            if (id == null || context == null) {
                return;
            }
            JSONObject params = new JSONObject();
            try {
                params.put("messageid", id);
                JSONObject targetInfo = new JSONObject();
                targetInfo.put("targetType", fragment.getConversationType().getName());
                targetInfo.put("targetId", fragment.getTargetId());
                params.put("targetInfo", targetInfo);
            } catch (JSONException e) {
                return;
            }
            // The JSON sent is {messageid, targetInfo:{targetType, targetId}}. Multi-select is
            // reset only after the launch, so an upload that returns no id keeps the selection.
            CMPIntentUtil.startAppWebview(context, "1", params.toString(), "im-transfer");
            fragment.resetMoreActionState();
        });
    }
}
