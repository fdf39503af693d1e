/*
 * Lets the user pick a private or group conversation and forwards the messages from the launching
 * intent to it. putMessages fills the intent, and onCreate checks permission for the chosen mode,
 * lists the conversations and routes clicks to forward. One-by-one mode re-sends each message's
 * content. Combine mode first gets a record id from ChatHistoryUtil over HTTP and then sends one
 * merged card. Success ends the page with RESULT_OK.
 */
package com.rentedex.rongyun.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.rongyun.utile.ChatHistoryUtil;
import com.rentedex.rongyun.utile.RongUtile;
import com.rentedex.rongyun.utile.UcPermissionUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.message.MergeTransmitMessage;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * 转发对象选择：列出最近会话，选中后把多选的消息逐条或合并转发过去，再以 RESULT_OK 返回
 */
public class ContactForwardActivity extends Activity {
    /**
     * These intent keys are shared by putMessages and the reads in onCreate and forward; renaming
     * one side breaks the hand-off.
     */
    public static final String EXTRA_MESSAGES = "messages";
    public static final String EXTRA_FORWARD_TYPE = "forwardType";
    public static final String EXTRA_SOURCE_TYPE = "sourceType";
    public static final String EXTRA_SOURCE_ID = "sourceId";
    /**
     * 逐条转发
     */
    public static final int FORWARD_ONE_BY_ONE = 0;
    /**
     * 合并转发
     */
    public static final int FORWARD_COMBINE = 1;

    /**
     * Filled when the conversation query succeeds. Its order matches the names given to the list
     * adapter, so a clicked position indexes straight into it.
     */
    private final List<Conversation> conversations = new ArrayList<>();

    /**
     * 把会话页面中选中的消息和转发方式放进启动本页面的 intent
     */
    public static void putMessages(Intent intent, ConversationFragment fragment, int forwardType) {
        // Copies the checked list into an ArrayList for the parcelable extra. The conversation
        // type goes in as a Serializable enum and is read back with getSerializableExtra.
        intent.putParcelableArrayListExtra(EXTRA_MESSAGES, new ArrayList<>(fragment.getCheckedMessages()));
        intent.putExtra(EXTRA_FORWARD_TYPE, forwardType);
        intent.putExtra(EXTRA_SOURCE_TYPE, fragment.getConversationType());
        intent.putExtra(EXTRA_SOURCE_ID, fragment.getTargetId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 转发从这里开始：所选消息须符合转发方式的权限
        List<Message> messages = getIntent().getParcelableArrayListExtra(EXTRA_MESSAGES);
        boolean combine = getIntent().getIntExtra(EXTRA_FORWARD_TYPE, FORWARD_ONE_BY_ONE) == FORWARD_COMBINE;
        // A missing messages extra skips the check and still shows the list, and forward then
        // closes at once. A failed check shows the reason for that mode and closes before any UI
        // is built.
        if (messages != null && !(combine ? UcPermissionUtil.hasConbimeForwardPermission(messages)
                : UcPermissionUtil.hasSingleForwardPermission(messages))) {
            ToastCommonUtil.showToast(combine ? "所选消息不支持合并转发" : "所选消息不支持逐条转发");
            finish();
            return;
        }
        setTitle("选择转发对象");
        final ListView listView = new ListView(this);
        setContentView(listView);
        // Requests page 0 with up to 100 conversations, private and group only; on error the list
        // stays empty.
        RongIMClient.getInstance().getConversationListByPage(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> list) {
                conversations.addAll(list);
                List<String> names = new ArrayList<>();
                for (Conversation c : list) {
                    names.add(TextUtils.isEmpty(c.getConversationTitle()) ? c.getTargetId() : c.getConversationTitle());
                }
                listView.setAdapter(new ArrayAdapter<>(ContactForwardActivity.this, android.R.layout.simple_list_item_1, names));
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        }, 0, 100, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);
        listView.setOnItemClickListener((parent, view, position, id) -> forward(conversations.get(position)));
    }

    private void forward(final Conversation target) {
        final List<Message> messages = getIntent().getParcelableArrayListExtra(EXTRA_MESSAGES);
        // A null or empty selection closes without calling setResult, so the caller does not see
        // RESULT_OK.
        if (messages == null || messages.isEmpty()) {
            finish();
            return;
        }
        // Each copy is a new Message addressed to the target with the original content. No
        // callback is passed, so done runs without waiting for any send.
        if (getIntent().getIntExtra(EXTRA_FORWARD_TYPE, FORWARD_ONE_BY_ONE) == FORWARD_ONE_BY_ONE) {
            for (Message message : messages) {
                send(target, Message.obtain(target.getTargetId(), target.getConversationType(), message.getContent()));
            }
            done();
            return;
        }
        final Conversation.ConversationType sourceType = (Conversation.ConversationType) getIntent().getSerializableExtra(EXTRA_SOURCE_TYPE);
        final String sourceId = getIntent().getStringExtra(EXTRA_SOURCE_ID);
        ChatHistoryUtil.generalChatHistory(messages, sourceId, sourceType, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String responseText) {
                String recordId;
                try {
                    JSONObject json = new JSONObject(responseText);
                    JSONObject data = json.optJSONObject("data");
                    // Both response shapes are accepted: {"data":{"id":"r1"}} and {"data":"r1"}
                    // each give r1. A missing id gives the empty string from optString and
                    // unparsable text gives null; both end in the failure toast.
                    recordId = data != null ? data.optString("id") : json.optString("data");
                } catch (Exception e) {
                    recordId = null;
                }
                // On failure the page stays open, so the user can pick another target and retry.
                if (TextUtils.isEmpty(recordId)) {
                    ToastCommonUtil.showToast("转发失败");
                    return;
                }
                String title = ChatHistoryUtil.getConbimeMessageTitle(messages, sourceId, sourceType, ContactForwardActivity.this);
                MergeTransmitMessage merged = MergeTransmitMessage.obtain(title, summary(messages), recordId, null);
                send(target, Message.obtain(target.getTargetId(), target.getConversationType(), merged));
                done();
            }

            @Override
            public void onError(JSONObject error) {
                // Uses the error's message field when present, otherwise a generic failure text;
                // the page is not closed.
                ToastCommonUtil.showToast(error == null ? "转发失败" : error.optString("message", "转发失败"));
            }
        });
    }

    /**
     * 合并转发卡片上显示的前几条文本，以发送人的名字开头
     */
    private static String summary(List<Message> messages) {
        StringBuilder builder = new StringBuilder();
        // Produces at most four lines. With six selected messages only the first four appear, e.g.
        // "u1: hi\nu2: [消息]" when the second is not text. trim drops the final newline.
        for (int i = 0; i < messages.size() && i < 4; i++) {
            Message message = messages.get(i);
            String text = message.getContent() instanceof TextMessage ? ((TextMessage) message.getContent()).getContent() : "[消息]";
            UserInfo sender = RongUtile.getUserInfo(message.getSenderUserId());
            builder.append(sender == null ? message.getSenderUserId() : sender.getName()).append(": ").append(text).append('\n');
        }
        return builder.toString().trim();
    }

    private void send(Conversation target, Message message) {
        // The message already carries its target from Message.obtain. Push content and push data
        // are null, and the send result is not observed.
        RongIM.getInstance().sendMessage(message, null, null, (IRongCallback.ISendMessageCallback) null);
    }

    private void done() {
        setResult(RESULT_OK);
        finish();
    }
}
