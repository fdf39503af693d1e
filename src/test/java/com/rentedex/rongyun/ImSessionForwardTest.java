package com.rentedex.rongyun;

import static com.rentedex.cmp.ui.LoadActivityTest.nextStarted;
import static com.rentedex.cmp.ui.LoadActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentedex.cmp.common.view.ordereddialog.DialogQueue;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.LoginActivity;
import com.rentedex.cmp.ui.UnreadMemberListActivity;
import com.rentedex.cmp.ui.WebViewActivity;
import com.rentedex.rongyun.activity.ContactForwardActivity;
import com.rentedex.rongyun.activity.ConversationActivity;
import com.rentedex.rongyun.fragment.RongConversationFragment;
import com.rentedex.rongyun.utile.RongUtile;

import io.rong.imkit.R;
import io.rong.imkit.message.BusinessCardMessage;
import io.rong.imkit.message.GroupReadStatusMessage;
import io.rong.imkit.message.MergeTransmitMessage;
import io.rong.imkit.message.OACardMessage;
import io.rong.imkit.utils.CMPGroupMemberUtil;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.IMServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import oa.OaServer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Session-ended alerts, forward rules and the unread member list, from chats opened after a login on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ImSessionForwardTest {
    private static final Conversation.ConversationType GROUP = Conversation.ConversationType.GROUP;
    private OaServer server;
    private RongIMClient peer;

    @Before
    public void login() throws Exception {
        server = OaServer.start();
        DialogQueue.reset();
        peer = PicturePagerTest.loggedInWithPeer(server);
    }

    @After
    public void signOut() {
        RongIMClient.getInstance().logout();
        server.stop();
        LoadActivity.PRESET_SERVER_ADDR = "http://oa.example:19820";
    }

    private static ConversationActivity open(Conversation.ConversationType type, String targetId) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RongyunManager.getInstance().startConversation(home, type, targetId, "", null);
        return Robolectric.buildActivity(ConversationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static RongConversationFragment page(ConversationActivity chat) {
        return (RongConversationFragment) chat.getSupportFragmentManager().getFragments().get(0);
    }

    private static MessageListAdapter adapter(ConversationActivity chat) {
        return (MessageListAdapter) ((ListView) chat.findViewById(R.id.rc_list)).getAdapter();
    }

    /** The last row as the list draws it (drawing asks for the sender's name). */
    private static View lastRow(ConversationActivity chat) {
        return adapter(chat).getView(adapter(chat).getCount() - 1, null, chat.findViewById(R.id.rc_list));
    }

    private static void type(ConversationActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.rc_edit_text)).setText(text);
        chat.findViewById(R.id.rc_send_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MaterialDialog alert() throws InterruptedException {
        return waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (MaterialDialog) ShadowDialog.getLatestDialog() : null);
    }

    /** The alert's button opens the login screen and closes the activity it was shown on. */
    private static void leadsToLogin(MaterialDialog alert, Activity on) throws InterruptedException {
        alert.getActionButton(DialogAction.POSITIVE).performClick();
        nextStarted(LoginActivity.class);
        assertTrue(on.isFinishing());
    }

    /** A page opened from the group chat's OA card; the server has ended the session when the chat's read state is asked again. */
    @Test
    public void refusedRequestUnderAPageShowsItsAlert() throws Exception {
        ConversationActivity chat = open(GROUP, "g1");
        waitFor(CMPGroupMemberUtil::checkInGroup);
        ImTestSupport.send(peer, GROUP, "g1", new OACardMessage(("{messageCard:{messageCategory:'1',mobileOpenEnable:1,"
                + "mobileUrlParam:'id=7',messageContent:'请审批'}}").getBytes("UTF-8")));
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) lastRow(chat).findViewById(R.id.rc_content)).getChildAt(0).performClick();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, nextStarted(WebViewActivity.class)).setup().get();

        server.endSessions();
        ImTestSupport.send(peer, GROUP, "g1", TextMessage.obtain("在吗"));
        MaterialDialog alert = alert();
        assertEquals("session invalid", alert.getContentView().getText().toString());
        leadsToLogin(alert, page);
    }

    /** Kicked by the user's other device: no word then; the next refused request tells why the session ended. */
    @Test
    public void kickByTheOtherDeviceIsToldAtTheNextRefusedRequest() throws Exception {
        open(GROUP, "g1");
        waitFor(CMPGroupMemberUtil::checkInGroup);
        Dialog before = ShadowDialog.getLatestDialog();
        ImTestSupport.client("im-1001", "Android");
        server.endSessions();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, ShadowDialog.getLatestDialog());

        ConversationActivity again = open(GROUP, "g1");
        MaterialDialog alert = alert();
        assertEquals(again.getString(R.string.common_auth_error_1005), alert.getContentView().getText().toString());
        leadsToLogin(alert, again);
    }

    /** The one-by-one forward of a business card is refused; a combined forward's card names the senders. */
    @Test
    public void forwardsKeepTheirRulesAndTheCombinedCardNamesSenders() throws Exception {
        ConversationActivity chat = open(Conversation.ConversationType.PRIVATE, "1002");
        ViewGroup bar = chat.findViewById(R.id.rc_more_action_bar);
        ImTestSupport.send(peer, GROUP, "g1", TextMessage.obtain("群里好"));
        ImTestSupport.send(peer, Conversation.ConversationType.PRIVATE, "1001", BusinessCardMessage.obtain("王五", "研发部", "工程师", "1003", ""));
        shadowOf(Looper.getMainLooper()).idle();
        page(chat).showMoreActionLayout(adapter(chat).getItem(0));
        bar.getChildAt(0).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertTrue(Robolectric.buildActivity(ContactForwardActivity.class, pick).setup().get().isFinishing());
        assertEquals("所选消息不支持逐条转发", ShadowToast.getTextOfLatestToast());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_CANCELED, null);

        ImTestSupport.send(peer, Conversation.ConversationType.PRIVATE, "1001", TextMessage.obtain("你好"));
        shadowOf(Looper.getMainLooper()).idle();
        lastRow(chat);
        waitFor(() -> RongUtile.getUserInfo("1002") != null);
        type(chat, "好的");
        page(chat).showMoreActionLayout(adapter(chat).getItem(1));
        adapter(chat).getItem(2).setChecked(true);
        bar.getChildAt(1).performClick();
        pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        ContactForwardActivity chooser = Robolectric.buildActivity(ContactForwardActivity.class, pick).setup().get();
        ListView list = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("g1".equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, 0);
            }
        }
        waitFor(chooser::isFinishing);
        MergeTransmitMessage card = (MergeTransmitMessage) ImTestSupport.history(GROUP, "g1").get(0).getContent();
        assertEquals("李四: 你好\n张三: 好的", card.getContent());
    }

    /** The first combined forward from a group chat: the chat asked for the group's name when it opened, and the card's title carries it. */
    @Test
    public void firstCombinedForwardFromAGroupChatNamesTheGroup() throws Exception {
        server.data.getJSONArray("groups").put(new JSONObject("{id:'g5',name:'产品组',members:['1001','1002']}"));
        IMServer.joinGroup("g5", "1001");
        IMServer.joinGroup("g5", "1002");
        ConversationActivity chat = open(GROUP, "g5");
        waitFor(CMPGroupMemberUtil::checkInGroup);
        ImTestSupport.send(peer, GROUP, "g5", TextMessage.obtain("新版本已发布"));
        shadowOf(Looper.getMainLooper()).idle();
        type(chat, "收到");
        page(chat).showMoreActionLayout(adapter(chat).getItem(0));
        adapter(chat).getItem(1).setChecked(true);
        ((ViewGroup) chat.findViewById(R.id.rc_more_action_bar)).getChildAt(1).performClick();
        ImTestSupport.forwardTo(chat, "g5");
        MergeTransmitMessage card = (MergeTransmitMessage) ImTestSupport.history(GROUP, "g5").get(0).getContent();
        assertEquals("产品组的聊天记录", card.getTitle());
    }

    /** A member whose read position passes my message leaves the list of those who have not read it. */
    @Test
    public void unreadMembersFollowTheirReadPositions() throws Exception {
        ConversationActivity chat = open(GROUP, "g1");
        waitFor(CMPGroupMemberUtil::checkInGroup);
        type(chat, "请看");
        int mine = adapter(chat).getCount() - 1;
        long read = adapter(chat).getItem(mine).getMessage().getSentTime() + 1;
        ImTestSupport.send(peer, GROUP, "g1", new GroupReadStatusMessage(("{groupid:'g1',memid:'1002',memname:'李四',lasttime:'"
                + read + "'}").getBytes("UTF-8")));
        shadowOf(Looper.getMainLooper()).idle();
        adapter(chat).getView(mine, null, chat.findViewById(R.id.rc_list)).findViewById(R.id.rc_read_receipt).performClick();
        UnreadMemberListActivity unread = Robolectric.buildActivity(UnreadMemberListActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        ListView members = (ListView) ((ViewGroup) unread.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, members.getAdapter().getCount());
        assertEquals("王五", members.getAdapter().getItem(0));
    }
}
