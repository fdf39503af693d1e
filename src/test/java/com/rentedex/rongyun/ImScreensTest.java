/*
 * Robolectric tests of the chat page as RongyunManager opens it, with user 1001 logged in on the
 * login screen and a second client signed in as peer 1002. Each test starts its own OaServer, and
 * signOut resets the IM client, the preset address and any open popup. open() turns the intent
 * from RongyunManager's chat opener into a ConversationActivity and keeps its controller, so tests
 * can pause, resume or destroy that page and read the activities it starts. send() and type() push
 * messages in and idle the main looper so the list has updated. adapter, last, lastRow, menu and
 * referenceRow read and drive the message list.
 */
package com.rentedex.rongyun;

import static com.rentedex.rongyun.ImTestSupport.forwardTo;
import static com.rentedex.rongyun.PicturePagerTest.history;
import static com.rentedex.rongyun.PicturePagerTest.loggedInWithPeer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.rentedex.cmp.common.utils.FileProviderRoots;
import com.rentedex.cmp.m3_base.db.object.ConversationInfo;
import com.rentedex.cmp.m3_base.utils.FilePathUtils;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.LoadActivityTest;
import com.rentedex.cmp.ui.WebViewActivity;
import com.rentedex.cmp.ui.UnreadMemberListActivity;
import com.rentedex.cmp.ui.UnreadMemberListFragment;
import com.rentedex.cmp.ui.main.conversation.dao.Rongtest;
import com.rentedex.cmp.ui.main.conversation.utile.ConversationRealmUtile;
import com.rentedex.rongyun.activity.PicturePagerActivity2;
import com.rentedex.rongyun.activity.ConversationActivity;
import com.rentedex.rongyun.activity.VideoPlayerActivity;
import com.rentedex.rongyun.apdapter.CMPMessageAdapter;
import com.rentedex.rongyun.apdapter.CMPMoreClickAdapter;
import com.rentedex.rongyun.fragment.RongConversationFragment;
import com.rentedex.rongyun.message.RecallEditMessage;
import com.rentedex.rongyun.utile.RongUtile;
import com.rentedex.rongyun.widget.CMPOptionPopupDialog;

import io.realm.Realm;
import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.message.CMPReferenceMessage;
import io.rong.imkit.message.MergeTransmitMessage;
import io.rong.imkit.message.OACardMessage;
import io.rong.imkit.message.VideoMessage;
import io.rong.imkit.message.QuoteMessage;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.tools.RongWebviewActivity;
import io.rong.imkit.utils.CMPGroupMemberUtil;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import oa.OaServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The chat page (RongConversationFragment) as RongyunManager opens it after the login connected the IM. */
@RunWith(RobolectricTestRunner.class)
public class ImScreensTest {
    private OaServer server;
    /**
     * This holds the page from the latest open() call. It is replaced each time a test reopens a
     * chat.
     */
    private ActivityController<ConversationActivity> controller;

    @Before
    public void startServer() throws Exception {
        // FileProviderRoots are cleared so roots registered in an earlier test do not carry over.
        server = OaServer.start();
        FileProviderRoots.clear();
    }

    /** Leaves the IM client signed out and no server preset, as the next test expects. */
    @After
    public void signOut() {
        RongIMClient.getInstance().logout();
        server.stop();
        // The preset address is put back to the fixed default, because some tests repoint it at
        // their own server.
        LoadActivity.PRESET_SERVER_ADDR = "http://oa.example:19820";
        // Closes any option popup a test left open, since the dialog is held outside the page.
        CMPOptionPopupDialog.dismissDialog();
    }

    /** zhangsan (1001) logged in on the login screen, which connects the IM; 1002 on a second client. */
    private RongIMClient peer() throws Exception {
        // Only the peer client is returned. The logged-in user's own activity is not needed by
        // these tests.
        return loggedInWithPeer(server);
    }

    /** The chat page as RongyunManager's chat openers show it. */
    private RongConversationFragment open(Conversation.ConversationType type, String targetId) {
        // A bare Activity serves as the launcher. The intent its chat opener starts is reused, so
        // the page gets exactly the extras RongyunManager puts in.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        if (type == Conversation.ConversationType.GROUP) {
            RongyunManager.getInstance().startGroupChat(home, targetId, "项目组");
        } else {
            RongyunManager.getInstance().startPrivateChat(home, targetId, "李四");
        }
        Intent intent = shadowOf(home).getNextStartedActivity();
        controller = Robolectric.buildActivity(ConversationActivity.class, intent).setup();
        // Fragment 0 of the activity is taken to be the conversation page.
        return (RongConversationFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
    }

    private static Message send(RongIMClient client, MessageContent content) {
        // The message is addressed to 1001 as a private chat, so when the peer client sends it, it
        // lands on this user's page with 1002.
        Message message = Message.obtain("1001", Conversation.ConversationType.PRIVATE, content);
        client.sendMessage(message, null, null, (IRongCallback.ISendMessageCallback) null);
        // Idling the main looper delivers the message to the open page before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private static MessageListAdapter adapter(RongConversationFragment page) {
        return (MessageListAdapter) ((ListView) page.getView().findViewById(R.id.rc_list)).getAdapter();
    }

    private static UIMessage last(RongConversationFragment page) {
        MessageListAdapter adapter = adapter(page);
        // The last adapter item is the newest row. On an empty list the index would be -1.
        return adapter.getItem(adapter.getCount() - 1);
    }

    private static void type(RongConversationFragment page, String text) {
        ((EditText) page.getView().findViewById(R.id.rc_edit_text)).setText(text);
        // After the send button is clicked, idling lets the sent message reach history and the
        // list before checks run.
        page.getView().findViewById(R.id.rc_send_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last row as the list draws it. */
    private static View lastRow(RongConversationFragment page) {
        // A null convertView makes the adapter build a fresh row, so the view reflects the row's
        // current state rather than a recycled one.
        return adapter(page).getView(adapter(page).getCount() - 1, null, page.getView().findViewById(R.id.rc_list));
    }

    /** Long press on the last row's content, then the message menu's item. */
    private static void menu(RongConversationFragment page, int item) {
        ((android.view.ViewGroup) lastRow(page).findViewById(R.id.rc_content)).getChildAt(0).performLongClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, 0);
        // Menu entries are picked by position. Item 0 is the one the tests use to reply.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageHasWatermarkAppAdapterAndMoreBar() throws Exception {
        peer();
        RongConversationFragment page = open(Conversation.ConversationType.PRIVATE, "1002");
        // The watermark is checked as a BitmapDrawable background on the list layout.
        assertTrue(page.getView().findViewById(R.id.rc_layout_msg_list).getBackground() instanceof BitmapDrawable);
        assertTrue(adapter(page) instanceof CMPMessageAdapter);
        // moreClickAdapter is a private field of RongExtension, so reflection is used to confirm
        // the CMP adapter was installed.
        Field field = RongExtension.class.getDeclaredField("moreClickAdapter");
        field.setAccessible(true);
        assertTrue(field.get(page.getRongExtension()) instanceof CMPMoreClickAdapter);
    }

    @Test
    public void sendGoesOutAsQuoteMessageWithMentions() throws Exception {
        peer();
        RongConversationFragment page = open(Conversation.ConversationType.GROUP, "g1");
        EditText input = page.getView().findViewById(R.id.rc_edit_text);
        // The caret is placed after the "@" so mentionMember completes the mention there. The
        // appended text then gives "@name 开会", with the mention recorded both in the extra JSON
        // and in the mentioned-user list.
        input.setText("@");
        input.setSelection(1);
        io.rong.imkit.mention.RongMentionManager.getInstance().mentionMember(new io.rong.imlib.model.UserInfo("1002", "李四", null));
        input.getText().append("开会");
        page.getView().findViewById(R.id.rc_send_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Element 0 of history is taken as the newest message.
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
        // The original arrives from the peer. Menu item 0 puts the page in reply mode, so the next
        // typed text goes out as a CMPReferenceMessage carrying the original's UId.
        Message original = send(peer, TextMessage.obtain("原文"));
        shadowOf(Looper.getMainLooper()).idle();

        menu(page, 0);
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
        // An own recall replaces the row with a RecallEditMessage that keeps the text. Its extra
        // records the recalled message's type, here QuoteMessage.
        RongIM.getInstance().recallMessage(last(page).getMessage(), null);
        shadowOf(Looper.getMainLooper()).idle();

        RecallEditMessage edit = (RecallEditMessage) last(page).getContent();
        assertEquals("说错了", edit.getRecallContent());
        JSONObject extra = new JSONObject(edit.getmExtra());
        assertEquals("QuoteMessage", extra.getString("type"));

        ((android.view.ViewGroup) lastRow(page).findViewById(R.id.rc_content)).getChildAt(0).performClick();
        // A tap on the recalled row puts the text back into the input with one trailing space.
        assertEquals("说错了 ", ((EditText) page.getView().findViewById(R.id.rc_edit_text)).getText().toString());

        // reopened within 60 s the recalled row is still editable
        controller.pause().stop().destroy();
        RongConversationFragment again = open(Conversation.ConversationType.PRIVATE, "1002");
        assertTrue(last(again).getContent() instanceof RecallEditMessage);
    }

    /** J21: the peer recalls a message I am replying to: the row shows the notice and the reply's quote is dropped. */
    @Test
    public void remoteRecallReplacesTheRowAndDropsTheReply() throws Exception {
        RongIMClient peer = peer();
        RongConversationFragment page = open(Conversation.ConversationType.PRIVATE, "1002");
        Message sent = send(peer, TextMessage.obtain("撤回我"));
        // Reply mode is entered on the message before the peer recalls it.
        menu(page, 0);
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
        // The reply typed after the recall goes out as a plain QuoteMessage, without a reference
        // to the recalled message.
        type(page, "好的");
        assertTrue(history(Conversation.ConversationType.PRIVATE, "1002").get(0).getContent() instanceof QuoteMessage);
    }

    /** J13: one by one and combined forwards, collect (doc permission), forward to collaboration, delete; 104 clears the selection. */
    @Test
    public void moreBarForwardsCollectsAndDeletesThroughTheServer() throws Exception {
        // A "doc" app is added to the server data, and the collect action needs it for its
        // permission.
        server.data.getJSONArray("apps").put(new JSONObject("{appId:'doc',appKey:'doc',type:'default',name:'文档',"
                + "version:'1.0.0',iconUrl:'',page:'<html></html>'}"));
        RongIMClient peer = peer();
        ImTestSupport.send(peer, Conversation.ConversationType.GROUP, "g1", TextMessage.obtain("群里好"));
        RongConversationFragment page = open(Conversation.ConversationType.PRIVATE, "1002");
        type(page, "一");
        type(page, "二");
        // The more bar's children are used by index: 0 forwards one by one, 1 forwards combined, 2
        // sends to collaboration, 3 collects and 4 deletes.
        assertEquals(5, page.getMoreClickActions().size());
        android.view.ViewGroup bar = page.getView().findViewById(R.id.rc_more_action_bar);

        page.showMoreActionLayout(last(page));
        bar.getChildAt(0).performClick();
        // peekNextStartedActivity leaves the forward intent in the queue, so forwardTo can still
        // take it. The intent carries request code 104.
        assertEquals(104, shadowOf(controller.get()).peekNextStartedActivity().getIntExtra("cmpLifecycleRequestCode", -1));
        forwardTo(controller.get(), "g1");
        // A one-by-one forward sends the selected text as a QuoteMessage. Afterwards the bar hides
        // and the row is unchecked.
        assertEquals("二", ((QuoteMessage) history(Conversation.ConversationType.GROUP, "g1").get(0).getContent()).getContent());
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(last(page).isChecked());

        page.showMoreActionLayout(last(page));
        bar.getChildAt(1).performClick();
        forwardTo(controller.get(), "g1");
        assertTrue(history(Conversation.ConversationType.GROUP, "g1").get(0).getContent() instanceof MergeTransmitMessage);
        // A combined forward posts the record to chatmessage/create once, then sends a
        // MergeTransmitMessage to the group.
        assertEquals(1, server.posted("/rest/uc/rong/chatmessage/create").size());

        page.showMoreActionLayout(last(page));
        bar.getChildAt(3).performClick();
        // Collect also posts to chatmessage/create, so the count goes from 1 to 2 once the success
        // toast shows.
        LoadActivityTest.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.posted("/rest/uc/rong/chatmessage/create").size());
        assertEquals(View.GONE, bar.getVisibility());

        page.showMoreActionLayout(last(page));
        bar.getChildAt(2).performClick();
        // Forward to collaboration opens a WebViewActivity whose URL carries from=im-transfer.
        assertTrue(LoadActivityTest.nextStarted(WebViewActivity.class).getStringExtra("url").contains("from=im-transfer"));

        page.showMoreActionLayout(last(page));
        bar.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Delete removes the selected row from the page and from history, leaving only "一".
        assertEquals(1, adapter(page).getCount());
        assertEquals("一", ((QuoteMessage) history(Conversation.ConversationType.PRIVATE, "1002").get(0).getContent()).getContent());
    }

    /**
     * J25 and J26: a read-receipt request that comes while the page is hidden is answered when it shows again; my group
     * message's read state opens the members who have not read it; the conversation is saved on destroy.
     */
    @Test
    public void readReceiptsUnreadMembersAndSaveOnDestroy() throws Exception {
        RongIMClient peer = peer();
        RongConversationFragment page = open(Conversation.ConversationType.GROUP, "g1");
        // The test waits until membership of g1 has been checked before any group traffic.
        LoadActivityTest.waitFor(CMPGroupMemberUtil::checkInGroup);
        Message question = ImTestSupport.send(peer, Conversation.ConversationType.GROUP, "g1", TextMessage.obtain("看到请回"));
        shadowOf(Looper.getMainLooper()).idle();
        // While the page is paused the read-receipt request gets no answer. After resume, 1001
        // appears among those who responded.
        controller.pause();
        peer.sendReadReceiptRequest(question, null);
        assertTrue(question.getReadReceiptInfo().getRespondUserIdList().isEmpty());
        controller.resume();
        assertTrue(question.getReadReceiptInfo().getRespondUserIdList().containsKey("1001"));

        type(page, "请看");
        // Tapping the read-receipt mark stores the message's sent time in the static
        // UnreadMemberListFragment.msgTime and starts the unread-member list.
        lastRow(page).findViewById(R.id.rc_read_receipt).performClick();
        assertEquals(last(page).getMessage().getSentTime(), UnreadMemberListFragment.msgTime);
        Intent unread = shadowOf(controller.get()).getNextStartedActivity();
        UnreadMemberListActivity list = Robolectric.buildActivity(UnreadMemberListActivity.class, unread).setup().get();
        // The member list is the first child of the content view. Two members have not read the
        // message, and the peer is listed first.
        ListView members = (ListView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, members.getAdapter().getCount());
        assertEquals("李四", members.getAdapter().getItem(0));

        // A visible ConversationInfo for g1 is written to Realm first, so the save on destroy has
        // a record to work with.
        ConversationInfo info = new ConversationInfo();
        info.setcId("g1");
        info.setIsvisible(true);
        Realm realm = Realm.getInstance(ConversationRealmUtile.getConversationRealmConfiguration());
        realm.insertOrUpdate(info);
        controller.pause().stop().destroy();
        assertEquals("g1", Rongtest.getSavedConversation("g1").getTargetId());
    }

    /**
     * Returns the bubble view inside the last row's content, drawn fresh each call so reloaded
     * user info shows.
     */
    private View referenceRow(RongConversationFragment page) {
        View row = adapter(page).getView(adapter(page).getCount() - 1, null, page.getView().findViewById(R.id.rc_list));
        return ((android.view.ViewGroup) row.findViewById(R.id.rc_content)).getChildAt(0);
    }

    @Test
    public void quoteBubbleShowsQuotedTextAndOpensQuotedPictures() throws Exception {
        RongIMClient peer = peer();
        RongConversationFragment page = open(Conversation.ConversationType.PRIVATE, "1002");
        Message original = send(peer, TextMessage.obtain("原文 http://a.example"));
        Message reply = send(peer, CMPReferenceMessage.obtainMessage("1002", original.getUId(), original.getContent()).buildSendText("回复内容"));
        shadowOf(Looper.getMainLooper()).idle();
        // The first draw happens before the peer's user info is loaded, and the name must not
        // begin with "null". After the load it reads as the name followed by ":".
        View bubble = referenceRow(page);
        assertFalse(((TextView) bubble.findViewById(com.rentedex.cmp.R.id.rc_msg_tv_reference_name)).getText().toString().startsWith("null"));
        LoadActivityTest.waitFor(() -> RongUtile.getUserInfo("1002") != null);
        bubble = referenceRow(page);
        assertEquals("李四:", ((TextView) bubble.findViewById(com.rentedex.cmp.R.id.rc_msg_tv_reference_name)).getText().toString());
        assertEquals("原文 http://a.example", ((TextView) bubble.findViewById(com.rentedex.cmp.R.id.rc_msg_tv_reference_content)).getText().toString());
        assertEquals("回复内容", ((TextView) bubble.findViewById(com.rentedex.cmp.R.id.rc_msg_tv_reference_send_content)).getText().toString());

        // A tap on a quoted picture starts the picture pager action, with the reference message
        // itself as the "message" extra.
        Message picture = PicturePagerTest.sendPicture(peer, "quoted.png");
        shadowOf(Looper.getMainLooper()).idle();
        send(peer, CMPReferenceMessage.obtainMessage("1002", picture.getUId(), picture.getContent()).buildSendText("看图"));
        shadowOf(Looper.getMainLooper()).idle();
        referenceRow(page).findViewById(com.rentedex.cmp.R.id.rc_msg_iv_reference).performClick();
        Intent pager = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("io.rong.imkit.intent.action.picturepagerview2", pager.getAction());
        assertTrue(((Message) pager.getParcelableExtra("message")).getContent() instanceof CMPReferenceMessage);

        // A quoted location is not a supported kind, so the bubble shows the rc_message_unknown
        // string.
        send(peer, CMPReferenceMessage.obtainMessage("1002", "x", new LocationMessage("{}".getBytes())).buildSendText("这里"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(controller.get().getString(com.rentedex.cmp.R.string.rc_message_unknown),
                ((TextView) referenceRow(page).findViewById(com.rentedex.cmp.R.id.rc_msg_tv_reference_content)).getText().toString());

        // a quote of the quote shows the quoted reply's own text
        send(peer, CMPReferenceMessage.obtainMessage("1002", reply.getUId(), reply.getContent()).buildSendText("再回复"));
        // A quote of a reply shows the reply's own typed text, not the text the reply quoted.
        assertEquals("回复内容", ((TextView) referenceRow(page).findViewById(com.rentedex.cmp.R.id.rc_msg_tv_reference_content)).getText().toString());
    }

    /** J16 and J31: pictures and videos picked with the "+" button are sent; a tap on the peer's quote of my video plays it. */
    @Test
    public void pickedPicturesAndVideosAreSentAndAQuotedVideoPlays() throws Exception {
        RongIMClient peer = peer();
        RongConversationFragment page = open(Conversation.ConversationType.PRIVATE, "1002");
        page.getView().findViewById(R.id.rc_plugin_toggle).performClick();
        // The plugin toggle starts a picker for a result. The result returns a clip with the
        // picture first and the video second.
        Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        File picture = PicturePagerTest.picture("pick.png");
        File video = new File(controller.get().getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(picture));
        clip.addItem(new ClipData.Item(Uri.fromFile(video)));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();
        List<Message> sent = history(Conversation.ConversationType.PRIVATE, "1002");
        // History is newest first, so the video picked second sits at index 0 and the picture at
        // index 1. Both are sent as 1001.
        assertTrue(sent.get(0).getContent() instanceof VideoMessage);
        assertTrue(sent.get(1).getContent() instanceof ImageMessage);
        assertEquals("1001", sent.get(1).getSenderUserId());

        // The peer quotes the user's video. The tap starts the videoplayer action, which resolves
        // to VideoPlayerActivity and plays the video's local path.
        send(peer, CMPReferenceMessage.obtainMessage("1001", sent.get(0).getUId(), sent.get(0).getContent()).buildSendText("好看"));
        referenceRow(page).findViewById(com.rentedex.cmp.R.id.rc_msg_iv_reference).performClick();
        Intent play = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.rentedex.cmp.message.videoplayer", play.getAction());
        assertEquals(VideoPlayerActivity.class.getName(), controller.get().getPackageManager().resolveActivity(play, 0).activityInfo.name);
        VideoView player = (VideoView) ((ViewGroup) Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(((VideoMessage) sent.get(0).getContent()).getLocalPath().toString(), shadowOf(player).getVideoURIString());
    }

    /** J3 and J6: the pager fetches a quoted picture from the OA server's attachment and keeps it in the download folder. */
    @Test
    public void quotedPictureIsFetchedFromTheServerAndCached() throws Exception {
        RongIMClient peer = peer();
        RongConversationFragment page = open(Conversation.ConversationType.PRIVATE, "1002");
        Message picture = PicturePagerTest.sendPicture(peer, "cached.png");
        Message quote = send(peer, CMPReferenceMessage.obtainMessage("1002", picture.getUId(), picture.getContent()).buildSendText("看图"));
        referenceRow(page).findViewById(com.rentedex.cmp.R.id.rc_msg_iv_reference).performClick();
        PicturePagerActivity2 pager = Robolectric.buildActivity(PicturePagerActivity2.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        // The cached copy is named from the quote's UId, the picture's media URL and ".png",
        // inside the download folder. The test waits until it has content, then compares its bytes
        // with the source file.
        File cached = new File(FilePathUtils.getDownload(pager), quote.getUId() + ((ImageMessage) picture.getContent()).getMediaUrl() + ".png");
        LoadActivityTest.waitFor(() -> cached.length() > 0);
        assertArrayEquals(Files.readAllBytes(new File(controller.get().getCacheDir(), "cached.png").toPath()), Files.readAllBytes(cached.toPath()));
    }

    /** J31: a quoted video that is not on this device is downloaded from the OA server's attachment, then played. */
    @Test
    public void quotedVideoMissingHereIsDownloadedThenPlayed() throws Exception {
        RongIMClient peer = peer();
        RongConversationFragment page = open(Conversation.ConversationType.PRIVATE, "1002");
        File clip = new File(controller.get().getCacheDir(), "far.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 7});
        // The video is sent to 1003 and its file is deleted afterwards, so the quote's video is
        // not on this device and the tap must download it.
        Message video = Message.obtain("1003", Conversation.ConversationType.PRIVATE, VideoMessage.obtain(Uri.fromFile(clip), 1));
        peer.sendMediaMessage(video, null, null, null);
        clip.delete();
        send(peer, CMPReferenceMessage.obtainMessage("1002", video.getUId(), video.getContent()).buildSendText("看视频"));
        referenceRow(page).findViewById(com.rentedex.cmp.R.id.rc_msg_iv_reference).performClick();
        // the player, among the activities the login started meanwhile
        Intent play = LoadActivityTest.waitFor(() -> {
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            return next != null && "com.rentedex.cmp.cmpvideoplayer".equals(next.getAction()) ? next : null;
        });
        // The player's "uri" extra points at the downloaded file, which must hold the five bytes
        // written before the local copy was deleted.
        assertArrayEquals(new byte[]{0, 0, 0, 24, 7}, Files.readAllBytes(new File(((Uri) play.getParcelableExtra("uri")).getPath()).toPath()));
    }

    /** J17: a text the server refuses shows the failed mark; its resend shows the sensitive-word toast. */
    @Test
    public void resendOfARefusedTextShowsTheSensitiveWordToast() throws Exception {
        peer();
        RongConversationFragment page = open(Conversation.ConversationType.PRIVATE, "1002");
        // The server refuses this text, so the row shows its warning mark. The resend tap gives
        // the rc_intercept_word toast and nothing reaches history.
        type(page, "机密文件");
        View warning = lastRow(page).findViewById(R.id.rc_warning);
        assertEquals(View.VISIBLE, warning.getVisibility());
        warning.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(controller.get().getString(com.rentedex.cmp.R.string.rc_intercept_word), ShadowToast.getTextOfLatestToast());
        assertTrue(history(Conversation.ConversationType.PRIVATE, "1002").isEmpty());
    }

    /** J22: on an 8.1 server a reply to a group text is typed out as 【name:text】, a dashed line and the mention. */
    @Test
    public void replyToAGroupTextPrefillsTheInput() throws Exception {
        // Setting the server version to 8.1 selects the prefilled-input form of reply used in this
        // test.
        server.data.put("version", "8.1");
        RongIMClient peer = peer();
        RongConversationFragment page = open(Conversation.ConversationType.GROUP, "g1");
        ImTestSupport.send(peer, Conversation.ConversationType.GROUP, "g1", TextMessage.obtain("明天开会"));
        shadowOf(Looper.getMainLooper()).idle();
        // The row is drawn once before the test waits for the peer's user info.
        lastRow(page);
        LoadActivityTest.waitFor(() -> RongUtile.getUserInfo("1002") != null);
        menu(page, 0);
        // The prefill is the quoted name and text in 【】, a newline, the dashed line, a newline,
        // then the mention followed by " : ".
        assertEquals("【李四:明天开会】\n- - - - - - - - - - - - - - -\n@李四 : ",
                ((EditText) page.getView().findViewById(R.id.rc_edit_text)).getText().toString());
    }

    /** J32 to J36: taps on a quoted file (online page from the OA server), rich content, OA card and merged record. */
    @Test
    public void quotedFileRichCardAndRecordOpenTheirPages() throws Exception {
        RongIMClient peer = peer();
        RongConversationFragment page = open(Conversation.ConversationType.PRIVATE, "1002");
        File doc = new File(controller.get().getCacheDir(), "周报.docx");
        Files.write(doc.toPath(), "周报".getBytes("UTF-8"));
        // A tap on a quoted file's name opens RongWebviewActivity on the server's office/view
        // page, with the extension in the ext parameter.
        Message file = Message.obtain("1001", Conversation.ConversationType.PRIVATE, FileMessage.obtain(Uri.fromFile(doc)));
        peer.sendMediaMessage(file, null, null, null);
        send(peer, CMPReferenceMessage.obtainMessage("1002", file.getUId(), file.getContent()).buildSendText("看下"));
        referenceRow(page).findViewById(com.rentedex.cmp.R.id.rc_msg_tv_reference_file_name).performClick();
        Intent office = LoadActivityTest.nextStarted(RongWebviewActivity.class);
        assertTrue(office.getStringExtra("url").startsWith(server.url() + "/office/view?fileId="));
        assertTrue(office.getStringExtra("url").endsWith("ext=docx"));

        String notice = server.url() + "/notice/1";
        // A quoted rich content opens its own url in RongWebviewActivity.
        send(peer, CMPReferenceMessage.obtainMessage("1002", "r", new RichContentMessage(
                new JSONObject().put("title", "通知").put("url", notice).toString().getBytes("UTF-8"))).buildSendText("看"));
        referenceRow(page).findViewById(com.rentedex.cmp.R.id.rc_msg_tv_reference_content).performClick();
        assertEquals(notice, LoadActivityTest.nextStarted(RongWebviewActivity.class).getStringExtra("url"));

        // A quoted OA card opens a WebViewActivity whose URL carries from=im-card.
        send(peer, CMPReferenceMessage.obtainMessage("1002", "c", new OACardMessage(("{messageCard:{messageCategory:'1',"
                + "mobileOpenEnable:1,mobileUrlParam:'id=7',messageContent:'请审批'}}").getBytes("UTF-8"))).buildSendText("审"));
        referenceRow(page).findViewById(com.rentedex.cmp.R.id.rc_msg_tv_reference_content).performClick();
        assertTrue(LoadActivityTest.nextStarted(WebViewActivity.class).getStringExtra("url").contains("from=im-card"));

        // A quoted merged record opens layout/messageRecord.html with the record id cm7 in the
        // URL.
        send(peer, CMPReferenceMessage.obtainMessage("1002", "m", MergeTransmitMessage.obtain("聊天记录", "李四: 好", "cm7", null))
                .buildSendText("记录"));
        referenceRow(page).findViewById(com.rentedex.cmp.R.id.rc_msg_tv_reference_content).performClick();
        String record = LoadActivityTest.nextStarted(WebViewActivity.class).getStringExtra("url");
        assertTrue(record.contains("layout/messageRecord.html") && record.contains("cm7"));
    }
}
