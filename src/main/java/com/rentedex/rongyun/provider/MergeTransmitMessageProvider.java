/*
 * Shows a combined forward as a localized line with its title. A tap hands the conversation and
 * the stored record id to an app web page.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;
import android.view.View;

import com.rentedex.cmp.R;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;

import io.rong.imkit.message.MergeTransmitMessage;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Draws combined forwards.
 */
@ProviderTag(messageContent = MergeTransmitMessage.class)
public class MergeTransmitMessageProvider extends BaseTextItemProvider<MergeTransmitMessage> {

    @Override
    protected CharSequence getText(Context context, MergeTransmitMessage content) {
        return context.getString(R.string.cmp_rc_merge_summary, content.getTitle());
    }

    /** Opens the forwarded records in the message-record page, as a quoted record does. */
    @Override
    public void onItemClick(View view, int position, MergeTransmitMessage content, UIMessage message) {
        try {
            // targetInfo identifies the conversation by the type's kit name plus the target id, as
            // {"targetType": type name, "targetId": target id}.
            JSONObject targetInfo = new JSONObject().put("targetType", message.getConversationType().getName())
                    .put("targetId", message.getTargetId());
            // The page receives this JSON as one string. The record is looked up by chatContentId,
            // not by the local message id.
            JSONObject params = new JSONObject().put("messageid", content.getChatContentId()).put("targetInfo", targetInfo);
            CMPIntentUtil.startAppWebview(view.getContext(), "61", params.toString(), "", "messageRecord", "detail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
