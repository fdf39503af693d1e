package com.rentedex.rongyun;

import static com.rentedex.rongyun.PicturePagerTest.history;
import static com.rentedex.rongyun.PicturePagerTest.loggedInWithPeer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentedex.cmp.m3_base.db.object.ConversationInfo;
import com.rentedex.cmp.ui.UnreadMemberListActivity;
import com.rentedex.cmp.ui.UnreadMemberListFragment;
import com.rentedex.cmp.ui.main.conversation.dao.Rongtest;
import com.rentedex.cmp.ui.main.conversation.utile.ConversationRealmUtile;
import com.rentedex.rongyun.activity.ContactForwardActivity;
import com.rentedex.rongyun.activity.ConversationActivity;
import com.rentedex.rongyun.apdapter.CMPMessageAdapter;
import com.rentedex.rongyun.apdapter.CMPMoreClickAdapter;
import com.rentedex.rongyun.event.CMPReeditEvent;
import com.rentedex.rongyun.fragment.RongConversationFragment;
import com.rentedex.rongyun.message.RecallEditMessage;
import com.rentedex.rongyun.provider.CMPReferenceMessageItemProvider;

import io.realm.Realm;
import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.message.CMPReferenceMessage;
import io.rong.imkit.message.QuoteMessage;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The chat page (RongConversationFragment) as RongyunManager opens it, on the IM relay. */
@RunWith(RobolectricTestRunner.class)
public class ImScreensTest {
    /** Leaves the IM client signed out, as the next test's login expects. */
    @After
    public void signOut() {
        RongIMClient.getInstance().logout();
    }
    private ActivityController<ConversationActivity> controller;

    /** 1001 logged in with the renderers the app registers; 1002 on a second client. */
    private RongIMClient peer() throws Exception {
        RongIMClient peer = loggedInWithPeer();
        RongIM.registerMessageType(QuoteMessage.class);
        RongIM.registerMessageType(CMPReferenceMessage.class);
        RongIM.registerMessageType(RecallEditMessage.class);
        RongIM.registerMessageTemplate(new CMPReferenceMessageItemProvider());
        return peer;
    }

    /** The chat page as the IM kit opens it for RongyunManager's chat openers. */
    private RongConversationFragment open(Conversation.ConversationType type, String targetId) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RongIM.getInstance().startConversation(home, type, targetId, "会话");
        Intent intent = shadowOf(home).getNextStartedActivity();
        controller = Robolectric.buildActivity(ConversationActivity.class, intent).setup();
        return (RongConversationFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
    }

    private static Message send(RongIMClient client, MessageContent content) {
        Message message = Message.obtain("1001", Conversation.ConversationType.PRIVATE, content);
        client.sendMessage(message, null, null, (IRongCallback.ISendMessageCallback) null);
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private static MessageListAdapter adapter(RongConversationFragment page) {
        return (MessageListAdapter) ((ListView) page.getView().findViewById(R.id.rc_list)).getAdapter();
    }

    private static UIMessage last(RongConversationFragment page) {
        MessageListAdapter adapter = adapter(page);
        return adapter.getItem(adapter.getCount() - 1);
    }

    private static void type(RongConversationFragment page, String text) {
        ((EditText) page.getView().findViewById(R.id.rc_edit_text)).setText(text);
        page.getView().findViewById(R.id.rc_send_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageHasWatermarkAppAdapterAndMoreBar() throws Exception {
        peer();
        RongConversationFragment page = open(Conversation.ConversationType.PRIVATE, "1002");
        assertTrue(page.getView().findViewById(R.id.rc_layout_msg_list).getBackground() instanceof BitmapDrawable);
        assertTrue(adapter(page) instanceof CMPMessageAdapter);
        Field field = RongExtension.class.getDeclaredField("moreClickAdapter");
        field.setAccessible(true);
        assertTrue(field.get(page.getRongExtension()) instanceof CMPMoreClickAdapter);
    }

    @Test
    public void sendGoesOutAsQuoteMessageWithMentions() throws Exception {
        peer();
        RongConversationFragment page = open(Conversation.ConversationType.GROUP, "g1");
        EditText input = page.getView().findViewById(R.id.rc_edit_text);
        input.setText("@");
        input.setSelection(1);
        io.rong.imkit.mention.RongMentionManager.getInstance().mentionMember(new io.rong.imlib.model.UserInfo("1002", "李四", null));
        input.getText().append("开会");
        page.getView().findViewById(R.id.rc_send_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Message sent = history(Conversation.ConversationType.GROUP, "g1").get(0);
        QuoteMessage content = (QuoteMessage) sent.getContent();
        assertEquals("@李四 开会", content.getContent());
        assertTrue(new JSONObject(content.getExtra()).has("mentionedInfo"));
        assertEquals("1002", content.getMentionedInfo().getMentionedUserIdList().get(0));
        assertTrue(last(page).getContent() instanceof QuoteMessage);
    }

    @Test
    public void replyFromTheMenuSendsAReference() throws Exception {
        RongIMClient peer = peer();
        RongConversationFragment page = open(Conversation.ConversationType.PRIVATE, "1002");
        Message original = send(peer, TextMessage.obtain("原文"));
        shadowOf(Looper.getMainLooper()).idle();

        View row = adapter(page).getView(adapter(page).getCount() - 1, null, page.getView().findViewById(R.id.rc_list));
        ((android.view.ViewGroup) row.findViewById(R.id.rc_content)).getChildAt(0).performLongClick();
        android.widget.ListView menu = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(null, 0, 0);
        type(page, "收到");

        CMPReferenceMessage reference = (CMPReferenceMessage) history(Conversation.ConversationType.PRIVATE, "1002").get(0).getContent();
        assertEquals("收到", reference.getEditSendText());
        assertEquals(original.getUId(), reference.getReferMsgUId());
    }

    @Test
    public void ownRecallBecomesEditableAndReeditPutsTheTextBack() throws Exception {
        peer();
        RongConversationFragment page = open(Conversation.ConversationType.PRIVATE, "1002");
        type(page, "说错了");
        RongIM.getInstance().recallMessage(last(page).getMessage(), null);
        shadowOf(Looper.getMainLooper()).idle();

        RecallEditMessage edit = (RecallEditMessage) last(page).getContent();
        assertEquals("说错了", edit.getRecallContent());
        JSONObject extra = new JSONObject(edit.getmExtra());
        assertEquals("QuoteMessage", extra.getString("type"));

        RongContext.getInstance().getEventBus().post(new CMPReeditEvent(edit.getRecallContent(), edit.getmExtra()));
        assertEquals("说错了 ", ((EditText) page.getView().findViewById(R.id.rc_edit_text)).getText().toString());

        // reopened within 60 s the recalled row is still editable
        controller.pause().stop().destroy();
        RongConversationFragment again = open(Conversation.ConversationType.PRIVATE, "1002");
        assertTrue(last(again).getContent() instanceof RecallEditMessage);
    }

    @Test
    public void remoteRecallReplacesTheRow() throws Exception {
        RongIMClient peer = peer();
        RongConversationFragment page = open(Conversation.ConversationType.PRIVATE, "1002");
        Message sent = send(peer, TextMessage.obtain("撤回我"));
        shadowOf(Looper.getMainLooper()).idle();
        peer.recallMessage(sent, null, new RongIMClient.ResultCallback<RecallNotificationMessage>() {
            @Override
            public void onSuccess(RecallNotificationMessage notice) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(last(page).getContent() instanceof RecallNotificationMessage);
    }

    @Test
    public void moreMenuDeletesAndForwardResultClearsSelection() throws Exception {
        peer();
        RongConversationFragment page = open(Conversation.ConversationType.PRIVATE, "1002");
        type(page, "一");
        type(page, "二");
        assertEquals(4, page.getMoreClickActions().size());
        page.showMoreActionLayout(last(page));
        android.view.ViewGroup bar = page.getView().findViewById(R.id.rc_more_action_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter(page).getCount());
        assertEquals(1, history(Conversation.ConversationType.PRIVATE, "1002").size());

        page.showMoreActionLayout(last(page));
        bar.getChildAt(0).performClick();
        Intent forward = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ContactForwardActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(104, forward.getIntExtra("cmpLifecycleRequestCode", -1));
        page.onActivityResult(104, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(last(page).isChecked());
    }

    @Test
    public void unreadMembersOpenAndConversationIsSavedOnDestroy() throws Exception {
        peer();
        RongConversationFragment page = open(Conversation.ConversationType.GROUP, "g1");
        type(page, "请看");
        page.onReadReceiptStateClick(last(page).getMessage(), true);
        assertEquals(last(page).getMessage().getSentTime(), UnreadMemberListFragment.msgTime);
        assertEquals(UnreadMemberListActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        ConversationInfo info = new ConversationInfo();
        info.setcId("g1");
        info.setIsvisible(true);
        Realm realm = Realm.getInstance(ConversationRealmUtile.getConversationRealmConfiguration());
        realm.insertOrUpdate(info);
        controller.pause().stop().destroy();
        assertEquals("g1", Rongtest.getSavedConversation("g1").getTargetId());
    }

    private View referenceRow(RongConversationFragment page) {
        View row = adapter(page).getView(adapter(page).getCount() - 1, null, page.getView().findViewById(R.id.rc_list));
        return ((android.view.ViewGroup) row.findViewById(R.id.rc_content)).getChildAt(0);
    }

    @Test
    public void quoteBubbleShowsQuotedTextAndOpensQuotedPictures() throws Exception {
        RongIMClient peer = peer();
        RongConversationFragment page = open(Conversation.ConversationType.PRIVATE, "1002");
        Message original = send(peer, TextMessage.obtain("原文 http://a.example"));
        send(peer, CMPReferenceMessage.obtainMessage("1002", original.getUId(), original.getContent()).buildSendText("回复内容"));
        shadowOf(Looper.getMainLooper()).idle();
        View bubble = referenceRow(page);
        assertEquals("原文 http://a.example", ((TextView) bubble.findViewById(com.rentedex.cmp.R.id.rc_msg_tv_reference_content)).getText().toString());
        assertEquals("回复内容", ((TextView) bubble.findViewById(com.rentedex.cmp.R.id.rc_msg_tv_reference_send_content)).getText().toString());

        Message picture = PicturePagerTest.sendPicture(peer, "quoted.png");
        shadowOf(Looper.getMainLooper()).idle();
        send(peer, CMPReferenceMessage.obtainMessage("1002", picture.getUId(), picture.getContent()).buildSendText("看图"));
        shadowOf(Looper.getMainLooper()).idle();
        referenceRow(page).findViewById(com.rentedex.cmp.R.id.rc_msg_iv_reference).performClick();
        Intent pager = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("io.rong.imkit.intent.action.picturepagerview2", pager.getAction());
        assertTrue(((Message) pager.getParcelableExtra("message")).getContent() instanceof CMPReferenceMessage);

        send(peer, CMPReferenceMessage.obtainMessage("1002", "x", new LocationMessage("{}".getBytes())).buildSendText("这里"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(controller.get().getString(com.rentedex.cmp.R.string.rc_message_unknown),
                ((TextView) referenceRow(page).findViewById(com.rentedex.cmp.R.id.rc_msg_tv_reference_content)).getText().toString());
    }
}
